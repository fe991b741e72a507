/*
 * Stand-in for afinal's FinalHttp (afinal is not served by a registry): posts the form fields
 * through Apache HttpClient on a worker thread and reports the answer's text on the main thread.
 */
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class FinalHttp {

	public <T> void post(final String url, final AjaxParams params,
			final AjaxCallBack<T> callBack) {
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		callBack.onStart();
		new Thread() {
			@Override
			public void run() {
				int status = 0;
				String body = null;
				Exception error = null;
				try {
					HttpPost post = new HttpPost(url);
					post.setEntity(new UrlEncodedFormEntity(params.getFields(), "UTF-8"));
					HttpResponse response = new DefaultHttpClient().execute(post);
					status = response.getStatusLine().getStatusCode();
					body = EntityUtils.toString(response.getEntity(), "UTF-8");
				} catch (Exception e) {
					error = e;
				}
				final int answerStatus = status;
				final String answerBody = body;
				final Exception answerError = error;
				mainHandler.post(new Runnable() {
					@SuppressWarnings("unchecked")
					@Override
					public void run() {
						// Only status 200 counts as success here; afinal's own handler passes any
						// status below 300 to onSuccess and reports 300 and above through
						// onFailure.
						if (answerStatus == 200) {
							callBack.onSuccess((T) answerBody);
						} else {
							callBack.onFailure(answerError, answerStatus,
									answerError != null ? answerError.getMessage() : answerBody);
						}
					}
				});
			}
		}.start();
	}
}

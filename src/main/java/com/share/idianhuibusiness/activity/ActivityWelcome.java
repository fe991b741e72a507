/*
 * A splash screen that shows the app version, waits two seconds on the UI thread, then opens the
 * login screen when no API token is stored or the main screen otherwise, and closes itself.
 */
package com.share.idianhuibusiness.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.TextView;

import com.share.idianhuibusiness.MyApplication;
import com.share.idianhuibusiness.R;
import com.share.idianhuibusiness.adh.api.ApiClient;
import com.share.idianhuibusiness.adh.helper.PackageUtils;
import com.share.idianhuibusiness.logic.BaseActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_welcome)
public class ActivityWelcome extends BaseActivity {
	@App
	MyApplication myApplication;
	@ViewById(R.id.textView_welcome_versionName)
	TextView versionName;

	@AfterViews
	void onInit() {
		// String.valueOf turns a null version name into the text "null" instead of throwing.
		String version = String.valueOf(PackageUtils.getAppVersionName(myApplication));
		versionName.setText("V" + version);
		// The annotation delays onShowPage by 2000 ms, so this call returns at once and the
		// version label is visible during the wait.
		onShowPage();
	}

	@UiThread(delay = 2000)
	void onShowPage() {
        Intent intent=new Intent();
        //获取api的token
        String headerValue = ApiClient.getHeaderValue(myApplication);
        //token为空，表示未登录，跳转登录页
        //反之跳转首页
        if(TextUtils.isEmpty(headerValue))
            intent.setClass(context,ActivityLogin_.class);
        else
            intent.setClass(context, ActivityMain_.class);
		startActivity(intent);
		finish();
	}
}

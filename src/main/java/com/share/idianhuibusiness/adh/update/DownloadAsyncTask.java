/*
 * Downloads params[0] to the file at params[1]. onPreExecute calls onDownloadPreare on the main
 * thread, doInBackground copies the body in 8 KB chunks and asks onCancel before writing each
 * chunk, and onPostExecute hands the outcome and message to onCompleted. message is set only on
 * failure paths, so a successful download reports null.
 */
package com.share.idianhuibusiness.adh.update;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载文件：execute(url, path). Progress goes to the callback as 0 - 100, and the download stops
 * once the callback reports it cancelled.
 */
public class DownloadAsyncTask extends AsyncTask<String, Integer, Boolean> {
	private DownloadCallback callback;
	private String message;

	public DownloadAsyncTask(DownloadCallback callback) {
		this.callback = callback;
	}

	@Override
	protected void onPreExecute() {
		callback.onDownloadPreare();
	}

	@Override
	protected Boolean doInBackground(String... params) {
		File file = new File(params[1]);
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(params[0]).openConnection();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				message = "下载失败：" + conn.getResponseCode();
				return false;
			}
			long length = conn.getContentLength();
			// Creates any missing parent folders so the FileOutputStream can open the path.
			file.getParentFile().mkdirs();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[8192];
				long done = 0;
				int progress = -1;
				int read;
				while ((read = in.read(buffer)) != -1) {
					// The check falls after a chunk is read but before it is written, so a
					// cancelled file keeps only earlier chunks.
					if (callback.onCancel()) {
						message = "已取消下载。";
						return false;
					}
					out.write(buffer, 0, read);
					done += read;
					// Progress goes out only when the whole percent changes and the server gave a
					// length, e.g. 8192 of 81920 bytes gives 10; with length -1 nothing is
					// published.
					if (length > 0 && done * 100 / length != progress) {
						progress = (int) (done * 100 / length);
						publishProgress(progress);
					}
				}
			} finally {
				in.close();
				out.close();
			}
			return true;
		} catch (IOException e) {
			message = "下载失败：" + e.getMessage();
			return false;
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		callback.onChangeProgress(values[0]);
	}

	@Override
	protected void onPostExecute(Boolean success) {
		callback.onCompleted(success, message);
	}
}

/*
 * Application object shared by every screen: on launch it creates the app's folders and starts
 * push, and afterwards it keeps string properties in one private preferences file, derives a
 * lasting client id from them, reports connectivity, holds the single PrintManager that screens
 * set and read, and closes all screens by broadcast. getAppId relies on getProperty and
 * setProperty using the same file, so the id made on the first call comes back unchanged later.
 */
package com.share.idianhuibusiness;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.baidu.android.pushservice.PushManager;
import com.share.idianhuibusiness.logic.FinishReceiver;
import com.share.idianhuibusiness.print.PrintManager;
import com.share.idianhuibusiness.util.FileUtil;

import java.util.UUID;

import org.androidannotations.annotations.EApplication;

/**
 * 全局应用程序：保存的属性、客户端标识、网络状态与打印服务
 */
@EApplication
public class MyApplication extends Application {
	/**
	 * FunName of the menu whose order list answered last; the search screen hands it on.
	 */
	public static String MenuFunName;

	private static final String PROPERTIES_NAME = "app_config";
	private static final String KEY_APP_ID = "APP_UNIQUEID";

	private PrintManager printManager;

	@Override
	public void onCreate() {
		super.onCreate();
		// The folders are checked before push starts.
		FileUtil.checkeDirs();
		// 百度推送：绑定后由PushMessageReceiver保存推送ID
		PushManager.startWork(this);
	}

	/**
	 * Properties are kept in SharedPreferences, so they last across runs.
	 */
	public String getProperty(String key) {
		return getSharedPreferences(PROPERTIES_NAME, Context.MODE_PRIVATE)
				.getString(key, null);
	}

	public void setProperty(String key, String value) {
		getSharedPreferences(PROPERTIES_NAME, Context.MODE_PRIVATE).edit()
				.putString(key, value).commit();
	}

	/**
	 * 客户端唯一标识，首次使用时生成
	 */
	public String getAppId() {
		String appId = getProperty(KEY_APP_ID);
		// An empty stored value counts as absent too, so it is replaced by a new random UUID and
		// saved.
		if (TextUtils.isEmpty(appId)) {
			appId = UUID.randomUUID().toString();
			setProperty(KEY_APP_ID, appId);
		}
		return appId;
	}

	public boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// A network that is still connecting counts as connected; no active network gives false.
		return ni != null && ni.isConnectedOrConnecting();
	}

	public PrintManager getPrintManager() {
		// Null until some screen calls setPrintManager.
		return printManager;
	}

	public void setPrintManager(PrintManager printManager) {
		this.printManager = printManager;
	}

	/**
	 * 退出程序：每个打开的界面都收到结束广播
	 */
	public void finish() {
		sendBroadcast(new Intent(FinishReceiver.ACTION_FINISHACTIVITY));
	}
}

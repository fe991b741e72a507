/*
 * Forwarding helpers for update code: storage state comes from Environment, connectivity from
 * MyApplication, and version values from PackageUtils.
 */
package com.share.idianhuibusiness.adh.update;

import android.content.Context;
import android.os.Environment;

import com.share.idianhuibusiness.MyApplication;
import com.share.idianhuibusiness.adh.helper.PackageUtils;

public class IntentUtil {

	/**
	 * 外部存储是否可用
	 */
	public static boolean checkSoftStage(Context context) {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static boolean isConnect(Context context) {
		// The cast needs the application class to be MyApplication, or it throws
		// ClassCastException.
		return ((MyApplication) context.getApplicationContext()).isNetworkConnected();
	}

	public static int getCurrentVersionCode(Context context) {
		return PackageUtils.getAppVersionCode(context);
	}

	public static String getCurrentVersionName(Context context) {
		return PackageUtils.getAppVersionName(context);
	}
}

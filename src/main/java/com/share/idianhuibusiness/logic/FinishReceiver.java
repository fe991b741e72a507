/*
 * Finishes its activity when a broadcast with ACTION_FINISHACTIVITY arrives, so one broadcast can
 * close every activity that registered one. register and unregister track the registration in
 * isRegister, so unregister can be called more than once.
 */
package com.share.idianhuibusiness.logic;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * 广播：用于所有Activity结束
 * 
 */
public class FinishReceiver extends BroadcastReceiver {
	public final static String ACTION_FINISHACTIVITY = "ACTION_FINISHACTIVITY";
	private Activity activity;
	private boolean isRegister = false;

	public FinishReceiver(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Also checks the action, because register accepts any action string.
		if (activity != null
				&& intent.getAction().equals(ACTION_FINISHACTIVITY))
			activity.finish();
	}

	public Intent register(Context context, String action) {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(action);
		Intent intent = null;
		if (this != null) {
			intent = context.registerReceiver(this, myIntentFilter);
			isRegister = true;
		}

		return intent;
	}

	public void unregister(Context context) {
		try {
			if (isRegister)
				context.unregisterReceiver(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Cleared even if unregistering throws, so a repeat call does nothing.
		isRegister = false;
	}
}

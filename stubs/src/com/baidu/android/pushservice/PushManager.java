/*
 * Stand-in for the Baidu push service (not served by a registry, and a remote service): binding
 * gives this installation a user id and a channel id, kept across runs, and hands them to the app
 * in the broadcast its receiver listens for, as the service does after binding. It delivers no
 * messages.
 */
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.security.SecureRandom;

public class PushManager {
	public static final String ACTION_RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";
	public static final String EXTRA_USER_ID = "user_id";
	public static final String EXTRA_CHANNEL_ID = "channel_id";

	public static void startWork(Context context) {
		SharedPreferences binding = context.getSharedPreferences("pushservice_binding",
				Context.MODE_PRIVATE);
		String userId = binding.getString(EXTRA_USER_ID, null);
		String channelId = binding.getString(EXTRA_CHANNEL_ID, null);
		if (userId == null) {
			SecureRandom random = new SecureRandom();
			userId = String.valueOf(Math.abs(random.nextLong()));
			channelId = String.valueOf(Math.abs(random.nextLong()));
			binding.edit().putString(EXTRA_USER_ID, userId)
					.putString(EXTRA_CHANNEL_ID, channelId).commit();
		}
		Intent intent = new Intent(ACTION_RECEIVE);
		intent.setPackage(context.getPackageName());
		intent.putExtra(EXTRA_USER_ID, userId);
		intent.putExtra(EXTRA_CHANNEL_ID, channelId);
		context.sendBroadcast(intent);
	}
}

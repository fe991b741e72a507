/*
 * On a push-bind broadcast it saves the user and channel ids through SPStoreInfo, then tells its
 * listener if it has one. The no-argument constructor serves the manifest instance; a screen uses
 * the two-argument one and calls register before unregister, since both use the context it stored.
 */
package com.share.idianhuibusiness.baidu.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.baidu.android.pushservice.PushManager;
import com.share.idianhuibusiness.util.sp.SPStoreInfo;

/**
 * 百度推送绑定的接收器：保存推送ID，并通知注册它的界面。The manifest declares one, so the ids are
 * kept even when no screen listens.
 */
public class PushMessageReceiver extends BroadcastReceiver {
	private Context context;
	private BDPushListener listener;

	public PushMessageReceiver() {
	}

	public PushMessageReceiver(Context context, BDPushListener listener) {
		this.context = context;
		this.listener = listener;
	}

	/**
	 * Only an instance built with a context can register; with the no-argument constructor context
	 * is null.
	 */
	public void register() {
		context.registerReceiver(this, new IntentFilter(PushManager.ACTION_RECEIVE));
	}

	public void unregister() {
		context.unregisterReceiver(this);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String userId = intent.getStringExtra(PushManager.EXTRA_USER_ID);
		String channelId = intent.getStringExtra(PushManager.EXTRA_CHANNEL_ID);
		SPStoreInfo spStoreInfo = new SPStoreInfo(context);
		spStoreInfo.setBDUserID(userId);
		spStoreInfo.setBDChannelID(channelId);
		// The manifest instance has no listener, so it only saves the ids.
		if (listener != null) {
			listener.onBind(userId, channelId);
		}
	}

	/**
	 * 百度推送绑定监听
	 */
	public interface BDPushListener {
		void onBind(String userId, String channelId);
	}
}

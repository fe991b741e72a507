/*
 * Calls a listener after a delay. run posts an empty message with delayMillis, and the Handler's
 * handleMessage invokes onDelayFinish.
 */
package com.share.idianhuibusiness.util;

import android.os.Handler;
import android.os.Message;

public class ThreadDelay extends Thread {
	private long delayMillis = 0;
	private DelayListener delayListener;
	/**
	 * The Handler binds to the looper of the thread that builds ThreadDelay, so the callback runs
	 * there.
	 */
	Handler handlerExcuse = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			delayListener.onDelayFinish();
		}
	};

	public ThreadDelay(long delayMillis, DelayListener delayListener) {
		this.delayMillis = delayMillis;
		this.delayListener = delayListener;
	}

	public ThreadDelay(DelayListener delayListener) {
		this.delayListener = delayListener;
	}

	@Override
	public void run() {
		handlerExcuse.sendEmptyMessageDelayed(0, delayMillis);
	}

	public interface DelayListener {
		void onDelayFinish();
	}

}

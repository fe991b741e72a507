/*
 * Stand-in for afinal's AjaxCallBack (afinal is not served by a registry): FinalHttp calls
 * onStart before the request, then onSuccess or onFailure, all on the main thread.
 */
package net.tsz.afinal.http;

public abstract class AjaxCallBack<T> {

	public void onStart() {
	}

	public void onSuccess(T t) {
	}

	/**
	 * errorNo is the HTTP status, or 0 when no answer came.
	 */
	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}
}

/*
 * Shows, hides or checks the soft keyboard for one view through the system InputMethodManager.
 */
package com.share.idianhuibusiness.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class InputUtil {
	public static void showInput(Context context, View v) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
	}

	public static void hideInput(Context context, View v) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hiding goes by the view's window token, and a view that is not attached to a window has
		// no token.
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	/**
	 * 是否需要键盘
	 * 
	 * @return
	 */
	public static boolean isShow(Context context, View v) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Reports whether the view is the input method's active target.
		return imm.isActive(v);
	}
}

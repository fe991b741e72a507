/*
 * Builds a title-less wait dialog in code: a spinner and the please-wait text side by side in a
 * padded horizontal row.
 */
package com.share.idianhuibusiness.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.share.idianhuibusiness.R;

/**
 * 加载中对话框。Dialog.dismiss may be called from any thread.
 */
public class DialogProgress extends Dialog {

	public DialogProgress(Context context) {
		super(context);
		// The window feature must be requested before setContentView, which comes last here.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout layout = new LinearLayout(context);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		layout.setPadding(40, 40, 40, 40);
		layout.addView(new ProgressBar(context));
		TextView text = new TextView(context);
		text.setText(R.string.please_wait);
		// Left padding spaces the text away from the spinner.
		text.setPadding(30, 0, 0, 0);
		layout.addView(text);
		setContentView(layout);
	}
}

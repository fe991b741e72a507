/*
 * Asks before dialling: the confirm dialog shows the number in its message, only the confirm
 * button opens the dialer with a tel: URI built from the phone text, and cancel just closes the
 * dialog.
 */
package com.share.idianhuibusiness.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.share.idianhuibusiness.R;

public class Dialogs {

	/**
	 * 询问后拨打电话
	 */
	public static void showDialogCall(final Context context, final String phone) {
		new AlertDialog.Builder(context)
				.setTitle(R.string.dialog_title_prompt)
				.setMessage(context.getString(R.string.dialog_msg_call, phone))
				.setPositiveButton(R.string.dialog_btn_confirm,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// ACTION_DIAL only fills in the dialer; the user still places the
								// call.
								context.startActivity(new Intent(Intent.ACTION_DIAL,
										Uri.parse("tel:" + phone)));
							}
						})
				.setNegativeButton(R.string.dialog_btn_cancel, null).show();
	}
}

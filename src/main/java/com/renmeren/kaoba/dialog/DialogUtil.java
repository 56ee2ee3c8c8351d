/*
 * Builds two kinds of alert: a confirm dialog that the caller shows, and a message dialog that is
 * shown at once with a single closing button.
 */
package com.renmeren.kaoba.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class DialogUtil {

	/**
	 * An unshown dialog: 确定 calls onConfirm, 取消 cancels it, so its OnCancelListener runs.
	 */
	public static AlertDialog createConfirmDialog(Context context, String message,
			final DialogOnConfirmListener listener) {
		// AlertDialog buttons close the dialog after their listener runs, so onConfirm does not
		// need to dismiss it.
		return new AlertDialog.Builder(context).setMessage(message)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.onConfirm();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).create();
	}

	public static void showMessage(Context context, String message) {
		// With a null listener, 确定 only closes the dialog.
		new AlertDialog.Builder(context).setMessage(message).setPositiveButton("确定", null).show();
	}
}

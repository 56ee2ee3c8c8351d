/*
 * Callback run when the user confirms a confirm dialog built by DialogUtil.
 */
package com.renmeren.kaoba.dialog;

public interface DialogOnConfirmListener {

	void onConfirm();
}

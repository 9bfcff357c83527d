package com.gartetor.widget;

import android.app.ProgressDialog;
import android.content.Context;

/** A spinning wait dialog with a message, in the given dialog style. */
public class LoadingDialog extends ProgressDialog {

	public LoadingDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Looks up the message by resource id with the dialog's context.
	 */
	public void setMessage(int messageId) {
		setMessage(getContext().getString(messageId));
	}
}

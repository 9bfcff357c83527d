/*
 * Wraps one AlertDialog.Builder: each setter passes its resource id to the builder and returns
 * this, so calls chain, and show builds and displays the dialog.
 */
package com.chaoxing.core.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/** The app's question dialog: a message and up to two buttons, set one after the other. */
public class CustomerDialog {

	private final AlertDialog.Builder builder;

	public CustomerDialog(Context context) {
		builder = new AlertDialog.Builder(context);
	}

	public CustomerDialog setTitle(int titleId) {
		builder.setTitle(titleId);
		return this;
	}

	public CustomerDialog setMessage(int messageId) {
		builder.setMessage(messageId);
		return this;
	}


	public CustomerDialog setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
		builder.setNegativeButton(textId, listener);
		return this;
	}

	public CustomerDialog setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
		builder.setPositiveButton(textId, listener);
		return this;
	}

	/**
	 * Each call builds a new dialog from the builder's current settings and returns it, so the
	 * caller can dismiss it later.
	 */
	public AlertDialog show() {
		return builder.show();
	}
}

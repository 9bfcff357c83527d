package com.chaoxing.core.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/** Builds and shows a plain dialog: a message or a view, and up to two buttons. */
public class DialogBuilder {

	private final AlertDialog.Builder builder;

	public DialogBuilder(Context context) {
		builder = new AlertDialog.Builder(context);
	}

	public DialogBuilder setMessage(String message) {
		builder.setMessage(message);
		return this;
	}

	public DialogBuilder setView(View view) {
		builder.setView(view);
		return this;
	}

	public DialogBuilder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
		builder.setPositiveButton(textId, listener);
		return this;
	}

	public DialogBuilder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
		builder.setNegativeButton(textId, listener);
		return this;
	}

	public Dialog show() {
		return builder.show();
	}

	public DialogBuilder setMessage(int messageId) {
		builder.setMessage(messageId);
		return this;
	}

	public DialogBuilder setTitle(String title) {
		builder.setTitle(title);
		return this;
	}

	public DialogBuilder setOnCancelListener(DialogInterface.OnCancelListener listener) {
		builder.setOnCancelListener(listener);
		return this;
	}
}

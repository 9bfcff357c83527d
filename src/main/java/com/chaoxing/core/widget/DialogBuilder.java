package com.chaoxing.core.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * A plain dialog: a message or a view, and up to two buttons. It is itself the dialog, so callers
 * may keep it, dismiss it and show it again.
 */
public class DialogBuilder extends AlertDialog {

	public DialogBuilder(Context context) {
		super(context);
	}

	public DialogBuilder setMessage(String message) {
		super.setMessage(message);
		return this;
	}

	public DialogBuilder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
		// The text is read from a string resource; setting the same button again replaces it.
		setButton(BUTTON_POSITIVE, getContext().getString(textId), listener);
		return this;
	}

	public DialogBuilder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
		setButton(BUTTON_NEGATIVE, getContext().getString(textId), listener);
		return this;
	}

	/**
	 * Resolves the resource with the dialog's own context, then sets it as a message string.
	 */
	public DialogBuilder setMessage(int textId) {
		return setMessage(getContext().getString(textId));
	}

	/**
	 * Each setter returns this dialog, so calls chain before show().
	 */
	public DialogBuilder setTitle(String title) {
		super.setTitle(title);
		return this;
	}

	public DialogBuilder setCustomView(View view) {
		setView(view);
		return this;
	}
}

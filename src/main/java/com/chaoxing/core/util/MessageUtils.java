package com.chaoxing.core.util;

import android.app.Activity;

import com.gartetor.util.ToastManager;

/** Shows a short message on a screen. */
public class MessageUtils {

	public static void show(Activity activity, String message) {
		// The toast goes through ToastManager with the activity as its context.
		ToastManager.showTextToast(activity, message);
	}
}

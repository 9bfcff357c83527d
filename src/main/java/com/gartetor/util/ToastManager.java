package com.gartetor.util;

import android.content.Context;
import android.widget.Toast;

/** Shows one toast at a time: a new text replaces the one on screen. */
public class ToastManager {

	private static Toast toast;

	public static void showTextToast(Context context, String text) {
		// Cancelling the last toast stops toasts from queueing behind each other.
		if (toast != null) {
			toast.cancel();
		}
		// The application context keeps the static toast from holding on to an activity.
		toast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
		toast.show();
	}

	public static void showTextToast(Context context, int textId) {
		showTextToast(context, context.getString(textId));
	}

	public static void showNoNetWorkMessage(Context context) {
		showTextToast(context, "网络连接失败，请检查网络");
	}
}

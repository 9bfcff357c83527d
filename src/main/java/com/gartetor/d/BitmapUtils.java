package com.gartetor.d;

import android.content.Context;

/** Turns a failure of a request into the text shown to the user. */
public class BitmapUtils {

	public static String getErrorMessage(Context context, Exception e) {
		// An exception without a message shows its class name instead, for example
		// SocketTimeoutException.
		String message = e.getMessage();
		return message == null ? e.getClass().getSimpleName() : message;
	}
}

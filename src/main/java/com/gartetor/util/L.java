package com.gartetor.util;

import android.util.Log;

/** The app's log. */
public class L {

	private static final String TAG = "yueduxian";

	public static void i(String message) {
		// String.valueOf makes a null message log as "null" instead of throwing.
		Log.i(TAG, String.valueOf(message));
	}

	public static void i(String tag, String message) {
		Log.i(tag, String.valueOf(message));
	}

	/** Marks a branch that must never run: logs where it was reached. */
	public static void assertShouldNotBeExed() {
		// Only logs with a stack trace; execution goes on.
		Log.e(TAG, "this code must not run", new IllegalStateException());
	}

	/** Logs the message when the object is null. */
	public static void assertNull(String message, Object object) {
		if (object == null) {
			// Nothing is thrown; the exception only supplies the stack trace.
			Log.e(TAG, message, new IllegalStateException(message));
		}
	}
}

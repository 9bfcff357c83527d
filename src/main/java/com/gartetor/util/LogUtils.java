/*
 * Writes debug and error log lines under the caller's tag; debug and d both go through log.
 */
package com.gartetor.util;

import android.util.Log;

/** Debug log of the modules. */
public class LogUtils {

	public static void log(String tag, Object message) {
		// String.valueOf turns a null message into "null" instead of failing.
		Log.d(tag, String.valueOf(message));
	}

	public static void debug(String tag, String message) {
		log(tag, message);
	}

	public static void d(String tag, String message) {
		log(tag, message);
	}

	public static void error(String tag, String message) {
		Log.e(tag, String.valueOf(message));
	}
}

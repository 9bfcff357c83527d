package com.gartetor.util;

import android.util.Log;

/** Debug log of the library widgets. */
public class LogUtils {

	public static void log(String tag, String message) {
		Log.d(tag, String.valueOf(message));
	}
}

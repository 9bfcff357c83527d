package com.chaoxing.core.util;

import android.content.Context;

/** Broadcast actions of the activity life cycle, set by the application at class load. */
public class AppGlobalConfig {
	/**
	 * These stay null until the application sets them, and while null AppRunningInBackground sends
	 * no broadcast.
	 */
	public static String STARTACTIVITY;
	public static String STOPACTIVITY;

	private static final String PREFS = "app_global_config";
	private static final String SCREEN_BRIGHTNESS = "screenBrightness";

	/** The brightness the user chose (0 to 1), or -1 when none is stored. */
	public static float getScreenBrightness(Context context) {
		// The -1 default means no brightness has been stored.
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getFloat(SCREEN_BRIGHTNESS, -1f);
	}
}

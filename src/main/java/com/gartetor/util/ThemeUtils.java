package com.gartetor.util;

import android.content.Context;

/** Resources of the list widgets' themes; the app has one theme, so a resource stands for itself. */
public class ThemeUtils {

	/**
	 * context and theme are ignored; the resource id comes back unchanged.
	 */
	public static int getThemeResId(Context context, int resId, int theme) {
		return resId;
	}

	public static int getThemeColor(Context context, int colorId, int theme) {
		return context.getResources().getColor(getThemeResId(context, colorId, theme));
	}
}

/*
 * Passes the scholarship screens' size helpers through to DisplayUtil, so both parts convert and
 * round the same way.
 */
package com.gartetor.util;

import android.content.Context;

/** The scholarship part's names for {@link DisplayUtil}. */
public class DimenUtils {

	public static int dp2px(Context context, int dp) {
		return DisplayUtil.dp2px(context, dp);
	}

	public static int getScreenWidth(Context context) {
		return DisplayUtil.getScreenWidthInPx(context);
	}

	/**
	 * The int overload above widens into this float one.
	 */
	public static int dp2px(Context context, float dp) {
		return DisplayUtil.dp2px(context, dp);
	}

	public static int dipToPx(Context context, float dp) {
		return dp2px(context, dp);
	}

	public static int dpToPx(Context context, float dp) {
		return dp2px(context, dp);
	}

	/**
	 * scaledDensity includes the user's font scale, and adding 0.5 rounds: 14 sp at 2.0 gives
	 * 28.5, cast to 28.
	 */
	public static int sp2px(Context context, int sp) {
		return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
	}
}

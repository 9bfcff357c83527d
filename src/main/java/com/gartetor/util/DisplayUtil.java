/*
 * Converts dp to pixels using the screen density and reports the screen width in pixels.
 */
package com.gartetor.util;

import android.content.Context;

/** Screen sizes and dp to pixel conversion. */
public class DisplayUtil {

	public static int dp2px(Context context, float dp) {
		// Adding 0.5 before the cast rounds to nearest for positive values: 10 dp at density 1.5
		// gives 15.5, cast to 15.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int dip2px(Context context, float dp) {
		return dp2px(context, dp);
	}

	public static int getScreenWidthInPx(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}
}

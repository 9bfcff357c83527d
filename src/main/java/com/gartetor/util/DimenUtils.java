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
}

/*
 * True on Jelly Bean (API level 16) or any later platform.
 */
package com.chaoxing.core.util;

import android.os.Build;

/** Platform version checks. */
public class StrictModeUtil {

	public static boolean hasJellyBean() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
	}
}

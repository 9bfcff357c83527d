package com.gartetor.util;

/** Text checks. */
public class TextUtils {

	/** True for null, "" and blanks only. */
	public static boolean isBlank(String text) {
		// Delegates, so blank means whatever StringUtil.isEmpty trims away.
		return StringUtil.isEmpty(text);
	}
}

package com.gartetor.util;

/** Text helpers. */
public class StringUtil {

	/** True for null, "" and text of blanks only. */
	public static boolean isEmpty(String text) {
		// trim drops tabs and newlines too, so those count as blank.
		return text == null || text.trim().length() == 0;
	}
}

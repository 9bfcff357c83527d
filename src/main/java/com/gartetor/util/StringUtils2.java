package com.gartetor.util;

/** Text helpers under the name the journal screens use. */
public class StringUtils2 {

	public static boolean isEmpty(String text) {
		return StringUtil.isEmpty(text);
	}

	/**
	 * Same test as StringUtil.isEmpty but written out here; keep both alike.
	 */
	public static boolean isBlank(String text) {
		return text == null || text.trim().length() == 0;
	}
}

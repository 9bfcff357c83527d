package com.gartetor.util;

/** Text helper: the name the documents and the search screens use for {@link StringUtil#isEmpty}. */
public class StringUtils {

	/**
	 * Same answer as StringUtil.isEmpty: blank-only text counts as empty.
	 */
	public static boolean isEmpty(String text) {
		return StringUtil.isEmpty(text);
	}
}

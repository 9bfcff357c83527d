package com.chaoxing.core.util;

/** Text helpers of the library modules. */
public class StringHelper {

	public static boolean isEmpty(String text) {
		return text == null || text.length() == 0;
	}

	/** The number the value's text gives, 0 when it is none. */
	public static int toInt(Object value) {
		if (value == null) {
			return 0;
		}
		try {
			// Surrounding spaces are ignored. Decimals, words and numbers past int range give 0: "
			// 42 " gives 42 and "4.2" gives 0.
			return Integer.parseInt(value.toString().trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}

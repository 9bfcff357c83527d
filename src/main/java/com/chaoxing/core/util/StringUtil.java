package com.chaoxing.core.util;

import java.util.ArrayList;
import java.util.List;

/** Text helpers of the library modules. */
public class StringUtil {

	public static boolean isEmpty(String text) {
		// Unlike StringHelper.isEmpty, text made only of spaces also counts as empty.
		return text == null || text.trim().length() == 0;
	}

	/** The parts of the text between the separators (the separator is plain text, not a pattern). */
	public static String[] split(String text, String separator) {
		if (text == null) {
			return new String[0];
		}
		List<String> parts = new ArrayList<String>();
		int start = 0;
		// An empty separator returns the whole text as one part, and separators at the ends give
		// empty parts: ",a," split by "," gives "", "a", "".
		for (int at; separator.length() > 0 && (at = text.indexOf(separator, start)) >= 0; start = at + separator.length()) {
			parts.add(text.substring(start, at));
		}
		parts.add(text.substring(start));
		return parts.toArray(new String[parts.size()]);
	}

	public static boolean isBlank(String text) {
		return isEmpty(text);
	}

	/** The number of the text, 0 when it is none. */
	public static int parseInt(String text) {
		return StringHelper.toInt(text);
	}
}

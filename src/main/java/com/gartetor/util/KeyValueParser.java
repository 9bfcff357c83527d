package com.gartetor.util;

import java.util.HashMap;
import java.util.Map;

/** Reads the "Name [key__value, key__value]" text the documents' toString() writes. */
public class KeyValueParser {

	/** The text between the first '[' and the last ']', or "" when there is no such pair. */
	public static String extractContent(String text) {
		// First '[' and last ']', so brackets inside values stay: "A [x__[1], y__2]" gives
		// "x__[1], y__2".
		int start = text.indexOf('[');
		int end = text.lastIndexOf(']');
		// end <= start also covers a ']' that comes before the first '['.
		if (start < 0 || end <= start) {
			return "";
		}
		return text.substring(start + 1, end);
	}

	/** The entries split on entrySeparator, each split into name and value at the first keySeparator. */
	public static Map<String, String> parseToMap(String text, String entrySeparator, String keySeparator) {
		Map<String, String> map = new HashMap<String, String>();
		for (String entry : com.chaoxing.core.util.StringUtil.split(text, entrySeparator)) {
			int at = entry.indexOf(keySeparator);
			// Entries with no separator or an empty name are skipped; a repeated name keeps its
			// last value, and "k__a__b" gives k -> "a__b".
			if (at > 0) {
				map.put(entry.substring(0, at), entry.substring(at + keySeparator.length()));
			}
		}
		return map;
	}
}

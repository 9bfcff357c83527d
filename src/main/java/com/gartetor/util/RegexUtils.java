package com.gartetor.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Patterns for scanned codes. */
public class RegexUtils {

	private static final Pattern URL = Pattern.compile("^(https?|ftp)://[^\\s]+$", Pattern.CASE_INSENSITIVE);
	/**
	 * ISBN-13 is 978 or 979 plus 10 digits; ISBN-10 is 9 digits plus a digit or X.
	 */
	private static final Pattern ISBN = Pattern.compile("(97[89]\\d{10}|\\d{9}[\\dXx])");

	public static boolean checkUrl(String text) {
		return text != null && URL.matcher(text.trim()).matches();
	}

	/** The ISBN-13 or ISBN-10 in the text (hyphens and blanks ignored), or null. */
	public static String getISBN(String text) {
		if (text == null) {
			return null;
		}
		// find, not matches: the first ISBN inside longer text is returned.
		Matcher m = ISBN.matcher(text.replaceAll("[-\\s]", ""));
		return m.find() ? m.group(1).toUpperCase() : null;
	}
}

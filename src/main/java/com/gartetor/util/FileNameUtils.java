package com.gartetor.util;

/**
 * Keys made from URLs and other texts, safe to use as file names and ids: one key, the MD5 of the
 * text, under the names the screens call it by, so that what one screen stores another finds.
 */
public class FileNameUtils {

	/** The key of a text, or null for null. */
	public static String getHash(String text) {
		// Md5Util hashes the UTF-8 bytes, so the same text always gives the same 32 hex digits.
		return text == null ? null : Md5Util.getMd5(text);
	}

	/**
	 * Changing any of these names' results would stop items stored under the old key from being
	 * found.
	 */
	public static String getFileName(String url) {
		return getHash(url);
	}

	public static String toFileName(String url) {
		return getHash(url);
	}

	public static String getUrlId(String url) {
		return getHash(url);
	}

	public static String getHashCode(String url) {
		return getHash(url);
	}

	public static String getHashKey(String text) {
		return getHash(text);
	}

	public static String getUuid(String url) {
		return getHash(url);
	}

	public static String getKey(String url) {
		return getHash(url);
	}
}

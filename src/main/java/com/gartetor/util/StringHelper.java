package com.gartetor.util;

/** Text checks. */
public class StringHelper {

	/** True for an http or https address. */
	public static boolean isValidateUrl(String url) {
		return url != null && (url.startsWith("http://") || url.startsWith("https://")) && url.length() > 8;
	}
}

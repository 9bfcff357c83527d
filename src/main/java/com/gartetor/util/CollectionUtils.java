package com.gartetor.util;

import java.net.MalformedURLException;
import java.net.URL;

/** Checks of texts the bookstore screens make before using them. */
public class CollectionUtils {

	public static boolean isNotEmpty(String text) {
		// A text of only spaces counts as not empty.
		return text != null && text.length() > 0;
	}

	/** True for an http(s) URL with a host. */
	public static boolean isValidUrl(String url) {
		if (url == null) {
			return false;
		}
		try {
			URL u = new URL(url.trim());
			String protocol = u.getProtocol();
			return ("http".equals(protocol) || "https".equals(protocol)) && u.getHost().length() > 0;
		} catch (MalformedURLException e) {
			return false;
		}
	}
}

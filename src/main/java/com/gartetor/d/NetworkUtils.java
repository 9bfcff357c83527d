package com.gartetor.d;

import org.apache.http.NameValuePair;

import java.util.List;

/** The loaders' names for the session requests of {@link com.gartetor.util.NetworkUtils}. */
public class NetworkUtils {

	/**
	 * saveCookies and unencoded change nothing here. Both calls go to
	 * com.gartetor.util.NetworkUtils with only the URL and params.
	 */
	public static String getWithCookies(String url, boolean saveCookies) {
		return com.gartetor.util.NetworkUtils.httpGet(url);
	}

	public static String post(String url, List<NameValuePair> params, boolean saveCookies, boolean unencoded) {
		return com.gartetor.util.NetworkUtils.post(url, params);
	}
}

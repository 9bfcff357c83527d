package com.gartetor.util;

import org.apache.http.conn.ConnectTimeoutException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Plain HTTP GET of a page as text. */
public class NetUtil {

	/**
	 * 15 seconds, for connecting and for each read.
	 */
	private static final int TIMEOUT = 15000;

	/** The page's text, or null when it cannot be fetched. */
	public static String getString(String url) {
		try {
			return fetch(url);
		} catch (IOException e) {
			L.i("NetUtil", url + ": " + e);
			return null;
		}
	}

	/** The page's text, sent in the signed-in session (NetworkUtils' cookies); null when it cannot be fetched. */
	public static String getStringAndCookie(String url) throws ConnectTimeoutException {
		// Failures come back as null from NetworkUtils; callers must still handle the declared
		// exception.
		return NetworkUtils.httpGet(url);
	}

	private static String fetch(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		try {
			// Any status but 200, other 2xx included, gives null without logging.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			// Ends on -1; a blocking stream returns at least 1 byte until then.
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			in.close();
			// Always decoded as UTF-8, whatever charset the server names.
			return new String(out.toByteArray(), "UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}

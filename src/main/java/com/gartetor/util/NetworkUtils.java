package com.gartetor.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.message.BasicNameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Network state and HTTP requests of the modules. Requests run in the signed-in session: they send
 * the cookies the servers have set and keep the new ones (the "saveCookies" forms keep them only
 * when asked); guest requests send none. Replies are read as UTF-8 text; a failed request gives
 * null. Query strings and form bodies are UTF-8 URL-encoded.
 */
public class NetworkUtils {

	private static final String CHARSET = "UTF-8";
	private static final int TIMEOUT = 20000;
	/**
	 * At most 50 replies; adding the 51st drops the least recently used one.
	 */
	private static final int CACHE_SIZE = 50;

	/**
	 * One cookie store for the whole process, held in memory only, so the session ends with the
	 * process.
	 */
	private static final CookieManager COOKIES = new CookieManager();
	/**
	 * Access order (true) makes a get count as use for eviction.
	 */
	private static final Map<String, String> CACHE = Collections.synchronizedMap(
			new LinkedHashMap<String, String>(16, 0.75f, true) {
				@Override
				protected boolean removeEldestEntry(Map.Entry<String, String> eldest) {
					return size() > CACHE_SIZE;
				}
			});

	/** True when a network is connected. */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No connectivity service is treated as no network.
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	// ---- requests

	/** One request: GET when body is null, else POST of body with the content type, streamed as it is written. */
	private static byte[] send(String url, HttpEntity body, String contentType, boolean sendCookies, boolean saveCookies) {
		HttpURLConnection connection = null;
		try {
			// Parsed first: a URL that is not a valid URI fails here and gives null; the URI is
			// also the cookie key.
			URI uri = new URI(url);
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			if (sendCookies) {
				// Each value is added, not set, so several Cookie headers all go out.
				for (Map.Entry<String, List<String>> header : COOKIES.get(uri, new LinkedHashMap<String, List<String>>()).entrySet()) {
					for (String value : header.getValue()) {
						connection.addRequestProperty(header.getKey(), value);
					}
				}
			}
			if (body != null) {
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", contentType);
				// The length must be known ahead; a negative length throws here and the request
				// gives null.
				connection.setFixedLengthStreamingMode(body.getContentLength());
				OutputStream out = connection.getOutputStream();
				body.writeTo(out);
				out.close();
			}
			// getResponseCode sends the request; cookies are stored after it, so cookies from
			// error replies are kept too.
			int status = connection.getResponseCode();
			if (saveCookies) {
				// All headers are passed; CookieManager takes only Set-Cookie and Set-Cookie2.
				COOKIES.put(uri, connection.getHeaderFields());
			}
			// 400 and above give null without reading the error body.
			if (status >= 400) {
				return null;
			}
			InputStream in = connection.getInputStream();
			try {
				return readAll(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			LogUtils.error("NetworkUtils", url + ": " + e);
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	private static String text(byte[] bytes) {
		try {
			// null passes through, so a failed request stays null.
			return bytes == null ? null : new String(bytes, CHARSET);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private static byte[] form(List<NameValuePair> params) {
		try {
			return buildQuery(params).getBytes(CHARSET);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String postForm(String url, List<NameValuePair> params, boolean saveCookies) {
		// Always sends the session's cookies; saveCookies only decides whether new ones are kept.
		return text(send(url, new ByteArrayEntity(form(params)), "application/x-www-form-urlencoded; charset=UTF-8", true, saveCookies));
	}

	private static String postMultipart(String url, MultipartEntity entity, boolean saveCookies) {
		if (entity == null) {
			// A null entity sends an empty body, with no boundary in the content type.
			return text(send(url, new ByteArrayEntity(new byte[0]), "multipart/form-data", true, saveCookies));
		}
		return text(send(url, entity, entity.getContentType().getValue(), true, saveCookies));
	}

	/** GET in the session. */
	public static String httpGet(String url) {
		// Sends and keeps cookies; the names below are all this same call.
		return text(send(url, null, null, true, true));
	}

	/** GET without the session's cookies. */
	public static String httpGetAsGuest(String url) {
		// Sends none and keeps none, so a guest reply cannot change the session.
		return text(send(url, null, null, false, false));
	}

	public static String getString(String url) {
		return httpGet(url);
	}

	public static String getContent(String url) {
		return httpGet(url);
	}

	public static String fetchContent(String url) {
		return httpGet(url);
	}

	public static String fetchString(String url) {
		return httpGet(url);
	}

	public static String request(String url) {
		return httpGet(url);
	}

	public static String requestUrl(String url) {
		return httpGet(url);
	}

	public static String sendRequest(String url) {
		return httpGet(url);
	}

	/** GET; with useCache a URL fetched before is answered from memory. */
	public static String getResponse(String url, boolean useCache) {
		// The method is part of the key, so a GET and a POST of one URL are cached apart.
		String key = "GET " + url;
		if (useCache && CACHE.containsKey(key)) {
			return CACHE.get(key);
		}
		String response = httpGet(url);
		// Failures are not cached, so the next call tries again; a fetch without useCache still
		// fills the cache.
		if (response != null) {
			CACHE.put(key, response);
		}
		return response;
	}

	/**
	 * Sends the parameters: with useSecure in a POST body, else as the URL's query string. With
	 * useCache the same request made before is answered from memory.
	 */
	public static String getResponseWithParams(String url, List<NameValuePair> params, boolean useCache, boolean useSecure) {
		String query = buildQuery(params);
		// The key holds the encoded query, so the same pairs in another order are separate
		// entries; for POST the query is only in the key, not the URL.
		String key = (useSecure ? "POST " : "GET ") + url + "?" + query;
		if (useCache && CACHE.containsKey(key)) {
			return CACHE.get(key);
		}
		String response;
		if (useSecure) {
			response = postForm(url, params, true);
		} else {
			// Joins with '&' when the URL already has a query: "s?a=1" with b=2 gives "s?a=1&b=2".
			response = httpGet(query.length() == 0 ? url : url + (url.indexOf('?') < 0 ? "?" : "&") + query);
		}
		if (response != null) {
			CACHE.put(key, response);
		}
		return response;
	}

	/** POST of a form in the session. */
	public static String postParams(String url, List<NameValuePair> params) {
		return postForm(url, params, true);
	}

	public static String post(String url, List<NameValuePair> params) {
		return postParams(url, params);
	}

	public static String httpPost(String url, List<NameValuePair> params) {
		return postParams(url, params);
	}

	/** POST of a multipart entity in the session. */
	public static String postEntity(String url, MultipartEntity entity) {
		return postMultipart(url, entity, true);
	}

	/** POST of a multipart entity with the session's cookies, keeping new ones when saveCookies. */
	public static String postEntityWithLogin(String url, MultipartEntity entity, boolean saveCookies) {
		return postMultipart(url, entity, saveCookies);
	}

	/** Saves the reply body to the file; the number of bytes written, or -1 on failure. */
	public static long download(String url, File file) {
		// The whole reply is held in memory before writing.
		byte[] bytes = send(url, null, null, true, true);
		if (bytes == null) {
			return -1;
		}
		try {
			// Overwrites the file; its folder must exist, or the result is -1.
			OutputStream out = new FileOutputStream(file);
			try {
				out.write(bytes);
			} finally {
				out.close();
			}
			return bytes.length;
		} catch (IOException e) {
			return -1;
		}
	}

	/** The reply body as bytes, keeping the cookies it sets when saveCookies (null on failure). */
	public static byte[] download(String url, boolean saveCookies) {
		return send(url, null, null, true, saveCookies);
	}

	/** The reply text to parse: null when the reply is missing or blank, else without its BOM and blanks around. */
	public static String decodeResponse(String response) {
		if (response == null) {
			return null;
		}
		// Only one leading BOM is removed, before trimming, since trim does not remove U+FEFF.
		String text = response.startsWith("\uFEFF") ? response.substring(1) : response;
		text = text.trim();
		return text.length() == 0 ? null : text;
	}

	// ---- encoding

	public static String encode(String text, String charset) {
		try {
			// null encodes to "", so a pair with a null value goes as "name="; spaces become '+'.
			return text == null ? "" : URLEncoder.encode(text, charset);
		} catch (UnsupportedEncodingException e) {
			// An unknown charset name is the caller's error.
			throw new IllegalArgumentException(charset, e);
		}
	}

	public static String encode(String text) {
		return encode(text, CHARSET);
	}

	public static String urlEncode(String text) {
		return encode(text);
	}

	/** "name=value&..." with names and values URL-encoded. */
	public static String buildQuery(List<NameValuePair> params) {
		StringBuilder query = new StringBuilder();
		if (params != null) {
			for (NameValuePair pair : params) {
				// E.g. (q, "a b") and (p, "x&y") give "q=a+b&p=x%26y"; no pairs give "".
				if (query.length() > 0) {
					query.append('&');
				}
				query.append(encode(pair.getName())).append('=').append(encode(pair.getValue()));
			}
		}
		return query.toString();
	}

	public static String formatParams(List<NameValuePair> params) {
		return buildQuery(params);
	}

	public static String toQueryString(List<NameValuePair> params) {
		return buildQuery(params);
	}

	public static String toParamString(List<NameValuePair> params) {
		return buildQuery(params);
	}

	public static String encodeParams(List<NameValuePair> params) {
		return buildQuery(params);
	}

	// ---- parameters

	/** The pairs of a URL's query, or of a bare query string ("a=1&b=2"), decoded. */
	public static List<NameValuePair> parseParams(String text) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		if (text == null) {
			return params;
		}
		String query = text;
		// The fragment goes first, so a '?' inside it is not taken for the query.
		int hash = query.indexOf('#');
		if (hash >= 0) {
			query = query.substring(0, hash);
		}
		int mark = query.indexOf('?');
		if (mark >= 0) {
			query = query.substring(mark + 1);
		} else if (query.indexOf('=') < 0) {
			return params;
		}
		// Empty parts from "&&" or a trailing '&' are skipped.
		for (String part : query.split("&")) {
			if (part.length() == 0) {
				continue;
			}
			int eq = part.indexOf('=');
			String name = eq < 0 ? part : part.substring(0, eq);
			// Split at the first '=', so "k=a=b" gives k -> "a=b".
			String value = eq < 0 ? "" : part.substring(eq + 1);
			params.add(new BasicNameValuePair(decode(name), decode(value)));
		}
		return params;
	}

	private static String decode(String text) {
		try {
			// '+' decodes to a space.
			return URLDecoder.decode(text, CHARSET);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		} catch (IllegalArgumentException e) {
			// A bad escape such as "%zz" keeps the part as written, undecoded.
			return text;
		}
	}

	public static List<NameValuePair> parseQuery(String text) {
		return parseParams(text);
	}

	public static List<NameValuePair> parseQueryParams(String text) {
		return parseParams(text);
	}

	public static List<NameValuePair> parseUrlParams(String text) {
		return parseParams(text);
	}

	/** The query as a map; a name given twice keeps its first value. */
	public static Map<String, String> getQuery(String text) {
		Map<String, String> query = new LinkedHashMap<String, String>();
		for (NameValuePair pair : parseParams(text)) {
			if (!query.containsKey(pair.getName())) {
				query.put(pair.getName(), pair.getValue());
			}
		}
		return query;
	}

	/** The value of the first pair of that name, or null. */
	public static String getParam(List<NameValuePair> params, String name) {
		if (params != null) {
			for (NameValuePair pair : params) {
				// Names compare case-sensitively.
				if (pair.getName().equals(name)) {
					return pair.getValue();
				}
			}
		}
		return null;
	}

	public static String getParamValue(List<NameValuePair> params, String name) {
		return getParam(params, name);
	}

	public static String getParameter(List<NameValuePair> params, String name) {
		return getParam(params, name);
	}

	/**
	 * With a map from getQuery, a repeated name gives its first value.
	 */
	public static String getParameter(Map<String, String> query, String name) {
		return query == null ? null : query.get(name);
	}

	/** The value of the URL's query parameter, or null. */
	public static String getUrlParameter(String url, String name) {
		return getParam(parseParams(url), name);
	}

	public static String getUrlParam(String url, String name) {
		return getUrlParameter(url, name);
	}

	public static String getQueryParam(String url, String name) {
		return getUrlParameter(url, name);
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		// Ends on -1; a blocking stream returns at least 1 byte until then.
		for (int n; (n = in.read(buffer)) > 0; ) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}

/*
 * Static helpers for OPDS links. The is... methods classify Link objects by MIME type, rel, href
 * and title for AtomFeedHandler. The site-root and site-directory helpers derive resolution bases
 * from OpdsFeed.baseUrl, encodeUrlQuery percent-encodes query values, and fetchStream opens an
 * HTTP GET body.
 */
package com.gartetor.bookstore.util;

import java.io.InputStream;
import java.net.URLEncoder;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

import com.chaoxing.util.AppConfig;

public class LinkUtil {

	public static boolean isEpubLink(Link link) {
		// Trimmed because a missing type reaches here as " " and attributes may carry surrounding
		// whitespace.
		String linktype = link.linktype.trim();
		if (linktype.equals("application/epub+zip")) {
			return true;
		}
		return false;
	}

	public static boolean isPdfLink(Link link) {
		String linktype = link.linktype.trim();

		if (linktype.equals("application/pdf")) {
			return true;
		}
		return false;
	}

	public static boolean isMobiLink(Link link) {
		String linktype = link.linktype.trim();
		if (linktype.equals("application/x-mobipocket-ebook")) {
			return true;
		}
		return false;
	}

	public static boolean isTxtLink(Link link) {
		String linktype = link.linktype.trim();
		if (linktype.equals("application/txt")) {
			return true;
		}
		return false;
	}

	/**
	 * An absolute Atom-typed link counts as a subfeed unless its rel contains "relate", which
	 * excludes related links.
	 */
	public static boolean isSubfeedLink(Link link) {
		String linktype = link.getLinktype();
		String linkrel = link.getLinkrel();
		String linkhref = link.getLinkhref();
		if (linktype.contains("application/atom+xml")
				&& linkhref.startsWith("http")
				&& (!linkrel.contains("relate"))) {
			return true;
		}
		return false;
	}

	/**
	 * An image is an absolute href ending in .jpg, .png or .jpeg, or any link typed image/png
	 * whatever its href.
	 */
	public static boolean isImageLink(Link link) {
		String linktype = link.getLinktype();
		String linkrel = link.getLinkrel();
		String linkhref = link.getLinkhref();
		if (linkhref.startsWith("http")
				&& (linkhref.endsWith(".jpg") || linkhref.endsWith(".png") || linkhref
						.endsWith(".jpeg"))) {
			return true;
		}
		if (linktype.contains("image/png")) {
			return true;
		}
		return false;
	}

	public static boolean isSignupLink(Link link) {
		String linkhref = link.getLinkhref();
		if (linkhref != null && linkhref.endsWith("signup")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * A missing title arrives as " ", which passes the non-empty test, so only a truly empty title
	 * or one containing "Full entry" is excluded.
	 */
	public static boolean isAlternateEntryLink(Link link) {
		String linktype = link.getLinktype();
		String linkrel = link.getLinkrel();
		String linkhref = link.getLinkhref();
		String title = link.getTitle();
		if (linktype.contains("application/atom+xml")
				&& linkhref.startsWith("http")
				&& (linkrel.contains("alternate") || linkrel.contains("related"))
				&& !title.contains("Full entry") && !title.equals("")) {
			return true;
		}
		return false;
	}

	// compatible with special characters like space
	public static String encodeUrlQuery(String httpurl) {
		// With no '?' the index is 0, so the prefix is empty and the whole string is treated as
		// the query.
		int index = httpurl.indexOf('?') + 1;
		String host = httpurl.substring(0, index);
		String query = httpurl.substring(index);
		String[] pairs = query.split("&");
		String querynew = "";
		try {
			for (int indexj = 0; indexj < pairs.length; indexj++) {
				String pair = pairs[indexj];
				if (pair.indexOf('=') > 0) {
					int indexi = pair.indexOf('=');
					String key = pair.substring(0, indexi);
					String value = pair.substring(indexi + 1);

					// A colon after the first character keeps the prefix up to and including the
					// colon and encodes only the rest. For example, "q=title:war peace" becomes
					// "q=title:war+peace"; without a colon, "q=a b" becomes "q=a+b". Pairs with no
					// '=' pass through unchanged.
					if (value.indexOf(':') > 0) {
						int indexc = value.indexOf(':') + 1;
						String startvalue = value.substring(0, indexc);
						startvalue += URLEncoder.encode(value.substring(indexc),
								"UTF-8");
						pairs[indexj] = key + "=" + startvalue;
					} else {
						pairs[indexj] = key + "="
								+ URLEncoder.encode(value, "UTF-8");
					}
				}
				querynew += pairs[indexj] + "&";
			}
			// Drops the '&' added after the last pair.
			if (querynew.endsWith("&")) {
				querynew = querynew.substring(0, querynew.lastIndexOf("&"));
			}

			return host + querynew;

		} catch (Exception e) {
			return httpurl;
		}
	}

	public static String getSiteRoot() {
		String url = OpdsFeed.baseUrl;
		String scheme = url.startsWith("https://") ? "https://" : "http://";
		url = url.replace(scheme, "");
		int index = url.indexOf("/");
		if (index != -1) {
			url = scheme + url.substring(0, index);
		} else {
			url = scheme + url;
		}
		return url;
	}

	public static String getSiteDirectory() {
		String url = OpdsFeed.baseUrl;
		url = url.substring(0, url.lastIndexOf("/"));
		return url;
	}
	
	/**
	 * Uses a 10-second connect timeout and returns the response body stream whatever the status
	 * code. It returns null when cover is null or any step throws; the caller must close a
	 * returned stream.
	 */
	public static InputStream fetchStream(String cover) {
		InputStream is = null;
		if (cover != null) {
			try {
				HttpParams httpParams = new BasicHttpParams();		
				HttpConnectionParams.setConnectionTimeout(httpParams,
						10 * 1000);
				HttpProtocolParams.setUserAgent(httpParams, AppConfig.USER_AGENT);
				DefaultHttpClient client = new DefaultHttpClient(httpParams);
				HttpGet get = new HttpGet(cover);
				HttpResponse response = client.execute(get);
				HttpEntity entity = response.getEntity();
				is = entity.getContent();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return is;
	}
}

/*
 * Extends OpdsFeed with an HTTP fetch of the feed page and with accessors that expose the base
 * class's fields under catalogue-oriented names. openStream builds a new DefaultHttpClient for
 * each call, with a 10 second connect timeout, optional username and password credentials for the
 * host and port of baseUrl, and a cookie spec that skips validation. It then returns the response
 * body. Authentication rejections and request errors go to the optional Handler as MSG_AUTH_FAILED
 * and MSG_ERROR messages rather than being thrown. The address requested is the static
 * OpdsFeed.baseUrl shared by every feed instance.
 */
package com.gartetor.bookstore.util;

import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.chaoxing.util.HttpConstants;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.cookie.Cookie;
import org.apache.http.cookie.CookieOrigin;
import org.apache.http.cookie.CookieSpec;
import org.apache.http.cookie.CookieSpecFactory;
import org.apache.http.cookie.MalformedCookieException;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.cookie.BrowserCompatSpec;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class HttpOpdsFeed extends OpdsFeed {
	/**
	 * Message codes sent to handler. MSG_AUTH_FAILED carries a Map with message and path, and
	 * MSG_ERROR carries the exception message.
	 */
	public static final int MSG_AUTH_FAILED = 1;
	public static final int MSG_ERROR = 2;
	private String sessionId;
	/**
	 * Optional. While it is null, failures are only printed.
	 */
	private Handler handler;

	private String username;

	private String password;

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public Handler getHandler() {
		return handler;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * Fetches baseUrl after encoding its quoted parts and returns the open response content.
	 * Returns null when baseUrl is null or the request throws. The status is checked after the
	 * body stream is taken, so a 401 or 403 response still returns its content while the handler
	 * receives MSG_AUTH_FAILED.
	 */
	public InputStream openStream(String sourceUrl) {
		InputStream is = null;
		try {
			if (baseUrl != null) {
				// Rewrites the shared baseUrl itself, so getBaseUrl and checkStatus report the
				// encoded form afterwards.
				baseUrl = encodeQuotes(baseUrl);
				DefaultHttpClient httpClient = this.createHttpClient();
				this.applyCredentials(httpClient);
				this.configureCookies(httpClient);
				HttpGet get = new HttpGet(baseUrl);
				HttpResponse response = httpClient.execute(get);
				is = response.getEntity().getContent();
				this.checkStatus(response);
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			// Request failures that are Exceptions reach the handler with their message; Errors
			// are only printed.
			this.notifyError(e);
			e.printStackTrace();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return is;
	}

	// URL-encodes every double-quoted part of the url, quotes included
	private String encodeQuotes(String url) {
		// Example: search?q="war and peace" becomes search?q=%22war+and+peace%22, because
		// URLEncoder turns quotes into %22 and spaces into +.
		String quotesRegex = "\"[^\"]*\"";
		Pattern p = Pattern.compile(quotesRegex);
		Matcher m = p.matcher(url);
		while (m.find()) {
			String quoteStr = m.group();
			String newStr = "";
			try {
				newStr = URLEncoder.encode(quoteStr, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// replace swaps every occurrence of the matched text, while the matcher keeps scanning
			// the string it was created on.
			url = url.replace(quoteStr, newStr);
		}
		return url;
	}

	public DefaultHttpClient createHttpClient() {
		HttpParams params = new BasicHttpParams();
		// 10 * 1000 milliseconds gives a 10 second connection timeout.
		HttpConnectionParams.setConnectionTimeout(params, 10 * 1000);
		HttpProtocolParams.setUserAgent(params, HttpConstants.USER_AGENT);
		DefaultHttpClient httpClient = new DefaultHttpClient(params);
		return httpClient;
	}

	private void notifyError(Exception e) {
		if (handler != null) {
			Message msg = handler.obtainMessage(HttpOpdsFeed.MSG_ERROR);
			msg.obj = e.getMessage();
			handler.sendMessage(msg);
		}
	}

	private void checkStatus(HttpResponse response) {
		int statusCode = response.getStatusLine().getStatusCode();
		// 401 and 403 both count as an authentication failure. Other error codes send no message.
		if (statusCode == 401 || statusCode == 403) {
			if (handler != null) {
				Message msg = handler
						.obtainMessage(HttpOpdsFeed.MSG_AUTH_FAILED);
				Map<String, String> result = new HashMap<String, String>();
				result.put("message", response.getStatusLine()
						.getReasonPhrase());
				// path is the static baseUrl, in the form openStream encoded.
				result.put("path", OpdsFeed.baseUrl);
				msg.obj = result;
				handler.sendMessage(msg);
			}
		}
	}

	private void applyCredentials(DefaultHttpClient httpClient) {
		// Credentials apply only when both values are set, and only to the host and port of
		// baseUrl. Uri.getPort returns -1 when no port is named, and AuthScope treats -1 as any
		// port.
		if (username != null && password != null) {
			Uri uri = Uri.parse(baseUrl);
			httpClient.getCredentialsProvider().setCredentials(
					new AuthScope(uri.getHost(), uri.getPort()),
					new UsernamePasswordCredentials(username, password));
		}
	}

	// accepts every cookie the server sends, without validation
	private void configureCookies(DefaultHttpClient httpClient) {
		// Each client gets a new, empty store, so no cookies carry over between openStream calls.
		httpClient.setCookieStore(new BasicCookieStore());
		CookieSpecFactory easySpecFactory = new CookieSpecFactory() {
			public CookieSpec newInstance(HttpParams params) {
				return new BrowserCompatSpec() {
					@Override
					public void validate(Cookie cookie, CookieOrigin origin)
							throws MalformedCookieException {
					}
				};
			}
		};
		httpClient.getCookieSpecs().register("easy", easySpecFactory);
		// Makes this client use the spec registered above under the name easy.
		httpClient.getParams().setParameter(ClientPNames.COOKIE_POLICY, "easy");
	}

	/**
	 * Fallback search template set from outside. getSearchUrl prefers nextUrl when a root page
	 * supplied one.
	 */
	private String searchUrl;
	/**
	 * While set, getCurrentUrl reports its href instead of baseUrl.
	 */
	private Link currentLink;

	/** The catalogue's root: the page whose search links are read (see getSessionId). */
	public void setMainUrl(String mainUrl) {
		setSessionId(mainUrl);
	}

	/** The search template stored for the catalogue, used until a root page names its own. */
	public void setSearchUrl(String searchUrl) {
		this.searchUrl = searchUrl;
	}

	/** The search template the last root page named (OpdsFeed keeps it in nextUrl), else the stored one. */
	public String getSearchUrl() {
		return nextUrl != null ? nextUrl : searchUrl;
	}

	/** The last page's link to its next page (OpdsFeed keeps it in searchLink). */
	public Link getNextLink() {
		return getSearchLink();
	}

	/**
	 * Returns the parsed subtitle, which OpdsFeed stores as updated.
	 */
	public String getSummary() {
		return getUpdated();
	}

	public void setCurrentLink(Link currentLink) {
		this.currentLink = currentLink;
	}

	/** The page being shown: the current link's address, else the last address loaded. */
	public String getCurrentUrl() {
		return currentLink != null && currentLink.getLinkhref() != null ? currentLink.getLinkhref() : getBaseUrl();
	}
}

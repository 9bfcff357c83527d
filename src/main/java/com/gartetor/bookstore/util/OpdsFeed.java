/*
 * Parses an Atom or OPDS feed page into OpdsEntry objects and keeps the page's title, subtitle,
 * next-page link and search addresses. parse hands the stream to AtomFeedHandler under a SAX
 * parser with external entities turned off. When asked to look for search links, it also resolves
 * an OpenSearch description through fetchCoverUrl. baseUrl is static, so every OpdsFeed and
 * HttpOpdsFeed instance shares the last address set. parse refills the entries list in place, so a
 * list taken earlier from getEntries shows the latest page unless setEntries has swapped it.
 */
package com.gartetor.bookstore.util;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

public class OpdsFeed {

	public String title;
	public String sourceUrl;
	private String updated;
	private List<OpdsEntry> entries = new ArrayList<OpdsEntry>();
	private Link searchLink;
	public String nextUrl;
	public static String baseUrl;

	public String getNextUrl() {
		return nextUrl;
	}

	public void setNextUrl(String nextUrl) {
		this.nextUrl = nextUrl;
	}

	public String getBaseUrl() {
		return baseUrl;
	}

	public void setBaseUrl(String baseUrl) {
		OpdsFeed.baseUrl = baseUrl;
	}

	/**
	 * Reports whether a connection to baseUrl could be opened. Any failure, including a null or
	 * malformed baseUrl, gives false.
	 */
	public boolean checkConnection() {
		try {
			URL url = new URL(baseUrl);
			URLConnection connection = url.openConnection();
			connection.connect();
			return true;
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
	}

	/**
	 * containSearchUrl marks a root page: its search addresses are cleared first and read again
	 * from the page. The next-page link is cleared on every call. Title, subtitle, next link and
	 * search addresses are updated only when the page has at least one entry. Otherwise the old
	 * title and subtitle stay while entries becomes empty.
	 */
	public void parse(InputStream inputStream, boolean containSearchUrl) {
		if (containSearchUrl) {
			sourceUrl = null;
			nextUrl = null;
		}

		if (searchLink != null) {
			searchLink = null;
		}

		List<OpdsEntry> opdsentries = null;
		SAXParserFactory spf = SAXParserFactory.newInstance();
		try {
			// remote feeds must not pull in external entities
			spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			SAXParser sp = spf.newSAXParser();
			AtomFeedHandler handler = new AtomFeedHandler(containSearchUrl);
			sp.parse(inputStream, handler);
			opdsentries = handler.getEntries();
			if (opdsentries != null && !opdsentries.isEmpty()) {
				searchLink = handler.getNextLink();
				if (containSearchUrl) {
					this.sourceUrl = handler.getOpenSearchUrl();
					this.nextUrl = handler.getSearchUrl();
					// no inline search url: read it from the OpenSearch description
					if (nextUrl == null) {
						nextUrl = fetchCoverUrl();
					}
				}

				this.title = handler.getFeedTitle();
				this.updated = handler.getSubtitle();
				// Log.v throws NullPointerException on a null message, so a missing subtitle is
				// not logged.
				if (this.updated != null) {
					Log.v("OPDS", this.updated);
				}
			}
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Runs after parse errors too, so a page that fails to parse leaves entries empty.
		entries.clear();
		if (null != opdsentries) {
			entries.addAll(opdsentries);
		}
	}

	/**
	 * Downloads the OpenSearch description at sourceUrl and returns the template OpenSearchHandler
	 * found. Returns null when sourceUrl is null, the download yields no stream, or parsing fails.
	 */
	public String fetchCoverUrl() {
		String coverTemplate = null;
		if (sourceUrl != null) {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			try {
				// remote documents must not pull in external entities
				spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				SAXParser sp = spf.newSAXParser();
				OpenSearchHandler handler = new OpenSearchHandler();
				InputStream is = LinkUtil.fetchStream(sourceUrl);
				if (is != null) {
					sp.parse(is, handler);
					coverTemplate = handler.getSearchTemplate();
				}
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return coverTemplate;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUpdated() {
		return updated;
	}

	public void setUpdated(String updated) {
		this.updated = updated;
	}

	public List<OpdsEntry> getEntries() {
		return entries;
	}

	public void setEntries(List<OpdsEntry> entries) {
		this.entries = entries;
	}

	public Link getSearchLink() {
		return searchLink;
	}

	public void setSearchLink(Link searchLink) {
		this.searchLink = searchLink;
	}

}

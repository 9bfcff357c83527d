/*
 * Parses an Atom/OPDS catalog feed with SAX into a list of OpdsEntry objects plus feed-level data:
 * title, subtitle, next-page link and search URLs. startElement records the current tag and builds
 * Link objects from link attributes. characters appends text to whichever field that tag selects.
 * endElement files each finished link and keeps an entry only if it ended with an alternate link.
 * Relative hrefs are resolved through LinkUtil against OpdsFeed.baseUrl, so that must be set
 * before parsing, and the getters are meant to be read after the parse ends.
 */
package com.gartetor.bookstore.util;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import com.chaoxing.util.AppConfig;

public class AtomFeedHandler extends DefaultHandler {
	static final String TAG_FEED = "feed";
	static final String TAG_ENTRY = "entry";
	static final String TAG_TITLE = "title";
	static final String TAG_LINK = "link";
	static final String TAG_AUTHOR = "author";
	static final String TAG_CONTENT = "content";
	static final String TAG_SUMMARY = "summary";
	static final String TAG_ISSUED = "issued";
	static final String TAG_PUBLISHER = "publisher";

	/**
	 * Set by the first entry start tag and cleared only by a feed start tag, not by an entry end
	 * tag, so elements after the first entry are handled as entry content.
	 */
	private boolean inEntry = false;
	private boolean inName = false;
	private boolean inContent = false;
	private List<OpdsEntry> entries = null;
	private OpdsEntry currentEntry = null;
	private Link currentLink = null;
	/**
	 * Holds a feed-level next or search link between its start and end tags; endElement moves it
	 * into nextLink, searchUrl or openSearchUrl.
	 */
	private Link pendingLink = null;
	private String currentTag = null;
	/**
	 * Per-entry priority flags, reset at each entry start: hasEpub keeps PDF and text links from
	 * replacing an EPUB, and hasAcquisition keeps subfeed and signup links from replacing a
	 * download link.
	 */
	private boolean hasAcquisition = false;
	private boolean hasEpub = false;
	public String feedTitle = "";
	public String subtitle = "";
	public String searchUrl;
	public Link nextLink;
	public boolean searchEnabled;
	/**
	 * Collects summary text so endElement can use it when the content text is too short to serve
	 * as the subtitle.
	 */
	private String summaryBuffer = "";
	public String openSearchUrl;
	public List<Link> entryLinks;

	public AtomFeedHandler(boolean searchEnabled) {
		this.searchEnabled = searchEnabled;
	}

	public String getFeedTitle() {
		return feedTitle;
	}

	public void setFeedTitle(String feedTitle) {
		this.feedTitle = feedTitle;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	@Override
	public void startDocument() throws SAXException {
		entries = new ArrayList<OpdsEntry>();
	}

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		if (localName.equals(TAG_FEED)) {
			inEntry = false;
		} else if (localName.equals(TAG_ENTRY)) {
			if (!inEntry)
				inEntry = true;
			// Resets all per-entry state, because the flags and summary from the previous entry
			// would otherwise carry over.
			summaryBuffer = "";
			currentEntry = new OpdsEntry();
			entryLinks = new ArrayList<Link>();
			hasAcquisition = false;
			hasEpub = false;
		} else if (localName.equals("name") && inEntry) {
			inName = true;
		} else if (localName.equals(TAG_CONTENT) && inEntry) {
			inContent = true;
		} else if (localName.equals(TAG_LINK)) {
			// A single space rather than null lets the later startsWith, contains and equals calls
			// run without null checks, and LinkUtil trims it away for MIME comparisons.
			String linktype = " ";
			String linkrel = " ";
			String linkhref = " ";
			String linktitle = " ";
			if (attributes.getValue("type") != null) {
				linktype = attributes.getValue("type");
			}
			if (attributes.getValue("rel") != null) {
				linkrel = attributes.getValue("rel");
			}
			if (attributes.getValue("href") != null) {
				linkhref = attributes.getValue("href");
			}
			if (attributes.getValue("title") != null) {
				linktitle = attributes.getValue("title");
			}

			// An href of "/x" becomes the site root plus "/x", and "x" becomes the base directory
			// plus "/x". A missing href (" ") also counts as relative.
			if (!linkhref.startsWith("http")) {
				if (linkhref.startsWith("/")) {
					linkhref = LinkUtil.getSiteRoot() + linkhref;
				} else {
					linkhref = LinkUtil.getSiteDirectory() + "/" + linkhref;
				}
			}

			// Outside an entry only a next link typed as Atom, or a search link when search is
			// enabled, is staged; any other feed-level link is dropped.
			if (!inEntry) {
				if (linkrel.equals("next")
						&& linktype.contains("application/atom+xml")) {
					pendingLink = new Link(linkhref, linktype, linkrel);
				} else if (linkrel.equals("search") && searchEnabled) {
					pendingLink = new Link(linkhref, linktype, linkrel);
				} else if (linkhref.equals("search") && searchEnabled) {
					pendingLink = new Link(linkhref, linktype, linkrel);
				}
			} else {
				currentLink = new Link();
				currentLink.setLinkhref(linkhref);
				currentLink.setLinkrel(linkrel);
				currentLink.setLinktype(linktype);
				currentLink.setTitle(linktitle);
			}
		}
		// Not cleared on end tags, so text between a closing tag and the next opening tag is still
		// added to the last opened field, which is why endElement trims the title and author.
		currentTag = localName;
	}

	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		if (localName.equals(TAG_ENTRY)) {
			// An entry that never received an alternate link is not added; currentEntry is simply
			// replaced at the next entry start.
			if (currentEntry != null && currentEntry.getAlternateLink() != null) {
				currentEntry.author = currentEntry.author.trim();
				currentEntry.title = currentEntry.title.trim();
				// The summary replaces the subtitle only when it is longer than 10 characters and
				// the content text is shorter than 10. For example, empty content and a
				// 40-character summary gives the summary.
				if (summaryBuffer.length() > 10
						&& currentEntry.subtitle.length() < 10)
					currentEntry.subtitle = summaryBuffer;
				entries.add(currentEntry);
				currentEntry = null;
			}
			currentTag = localName;
		} else if (localName.equals("link") && !inEntry) {
			if (pendingLink != null) {
				if (pendingLink.linkrel.equals("next")) {
					nextLink = pendingLink;
				} else if (pendingLink.linkrel.equals("search")) {
					// An OpenSearch description link is kept apart from a direct search URL, since
					// it points to a description document rather than a query URL.
					if (pendingLink.linktype
							.contains("application/opensearchdescription+xml")) {
						openSearchUrl = pendingLink.linkhref;
					} else {
						searchUrl = pendingLink.linkhref;
					}
				}
				pendingLink = null;
			}
		} else if (localName.equals("link") && inEntry) {
			if (currentLink != null && currentEntry != null) {
				// The first matching branch wins. Titled Atom related or alternate links become
				// entry links, images become the self link, and other alternate links are ignored.
				// EPUB always takes the alternate slot, PDF or text only while no EPUB is set, and
				// subfeed or signup only while nothing is set. For example, PDF then EPUB ends as
				// EPUB, and EPUB then PDF stays EPUB.
				if (LinkUtil.isAlternateEntryLink(currentLink)) {
					currentEntry.links.add(currentLink);
				} else if (LinkUtil.isImageLink(currentLink)) {
					currentEntry.setSelfLink(currentLink);
				} else if (currentLink.linkrel.equals("alternate")) {

				} else if (LinkUtil.isEpubLink(currentLink)) {
					currentEntry.setAlternateLink(currentLink);
					hasEpub = true;
					hasAcquisition = true;
				} else if (LinkUtil.isPdfLink(currentLink) && !hasEpub) {
					currentEntry.setAlternateLink(currentLink);
					hasAcquisition = true;
				}  else if (LinkUtil.isTxtLink(currentLink) && !hasEpub) {
					currentEntry.setAlternateLink(currentLink);
					hasAcquisition = true;
				} else if (LinkUtil.isSubfeedLink(currentLink)
						&& !hasAcquisition) {
					currentEntry.setAlternateLink(currentLink);
					hasAcquisition = true;
				}else if (LinkUtil
						.isSignupLink(currentLink) && !hasAcquisition&&AppConfig.ENABLE_SIGNUP) {
					currentEntry.setAlternateLink(currentLink);
					hasAcquisition = true;
				}else if (!hasAcquisition
						&& currentLink.linkrel
								.contains("http://opds-spec.org/acquisition")) {
					currentEntry.setAlternateLink(currentLink);
				}

			}
			// Cleared so that a later link end tag cannot file this link a second time.
			currentLink = null;
		} else if (localName.equals("name") && inEntry) {
			inName = false;
		} else if (localName.equals(TAG_CONTENT) && inEntry) {
			inContent = false;
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// SAX may deliver one text node in several calls, so every field is appended to rather
		// than assigned.
		String text = new String(ch, start, length);
		if (currentTag.equals(TAG_TITLE)) {
			// Title text outside an entry is the feed title; inside an entry it is the entry
			// title.
			if (!inEntry) {
				feedTitle += text;
			} else {
				currentEntry.title += text;
			}
		}
		if (inName) {
			currentEntry.author += text;
		}
		if (inContent) {
			currentEntry.subtitle = currentEntry.subtitle + text;
		}
		if (currentTag.equals(TAG_SUMMARY)) {
			summaryBuffer += text;
		}

		if (currentTag.equals(TAG_ISSUED)) {
			currentEntry.issued += text;
		}
		if (currentTag.equals(TAG_PUBLISHER)) {
			currentEntry.publisher += text;
		}
		// Any subtitle element feeds the feed-level subtitle, whatever inEntry says.
		if (currentTag.equals("subtitle")) {
			subtitle += text;
		}
	}

	public String getSearchUrl() {
		return searchUrl;
	}

	public void setSearchUrl(String searchUrl) {
		this.searchUrl = searchUrl;
	}

	public Link getNextLink() {
		return nextLink;
	}

	public void setNextLink(Link nextLink) {
		this.nextLink = nextLink;
	}

	public boolean isSearchEnabled() {
		return searchEnabled;
	}

	public void setSearchEnabled(boolean searchEnabled) {
		this.searchEnabled = searchEnabled;
	}

	public String getOpenSearchUrl() {
		return openSearchUrl;
	}

	public void setOpenSearchUrl(String openSearchUrl) {
		this.openSearchUrl = openSearchUrl;
	}

	public List<OpdsEntry> getEntries() {
		return entries;
	}

	public void setEntries(List<OpdsEntry> entries) {
		this.entries = entries;
	}
}

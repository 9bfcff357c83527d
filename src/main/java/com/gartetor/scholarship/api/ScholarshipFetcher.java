package com.gartetor.scholarship.api;

import com.gartetor.document.BookDetailUrlInfo;
import com.gartetor.document.SearchResultInfo;
import com.gartetor.scholarship.document.IdNamePair;
import com.gartetor.scholarship.document.JournalDetailInfo;

/** The names the detail, delivery and journal-reader screens use for {@link com.gartetor.scholarship.net.ScholarshipFetcher}. */
public class ScholarshipFetcher {

	/** The detail at url, filling toFill; the flags (full detail, Chinese) are carried in the url. */
	public static BookDetailUrlInfo fetchDetail(String url, SearchResultInfo toFill, boolean full, boolean chinese) {
		// full and chinese are not passed on; they take effect only through what url carries.
		return com.gartetor.scholarship.net.ScholarshipFetcher.fetchDetail(url, toFill);
	}

	public static String fetchFirstUrl(String detailUrl) {
		return com.gartetor.scholarship.net.ScholarshipFetcher.fetchFirstUrl(detailUrl);
	}

	/**
	 * postTransfer and requestResource both call requestRead: code -1 when the server cannot be
	 * reached.
	 */
	public static IdNamePair postTransfer(String url) {
		return com.gartetor.scholarship.net.ScholarshipFetcher.requestRead(url);
	}

	public static JournalDetailInfo fetchJournalDetail(String url) {
		return com.gartetor.scholarship.net.ScholarshipFetcher.fetchJournalDetail(url);
	}

	/**
	 * Null when the referer lists no item or its first item has no firsturl.
	 */
	public static String getResourceUrl(String referer, boolean oneResult) {
		return com.gartetor.scholarship.net.ScholarshipFetcher.getFirstUrl(referer, oneResult);
	}

	public static IdNamePair requestResource(String url) {
		return com.gartetor.scholarship.net.ScholarshipFetcher.requestRead(url);
	}
}

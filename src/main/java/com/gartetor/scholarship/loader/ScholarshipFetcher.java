/*
 * Both methods pass the url to net.ScholarshipFetcher.fetchRecommend unchanged. Book and general
 * recommendations therefore come back alike, as rows holding a BookInfo under "hotBook".
 */
package com.gartetor.scholarship.loader;

import java.util.List;
import java.util.Map;

/** The names the resource channel uses for {@link com.gartetor.scholarship.net.ScholarshipFetcher}. */
public class ScholarshipFetcher {

	public static List<Map<String, Object>> fetchBookRecommend(String url) {
		return com.gartetor.scholarship.net.ScholarshipFetcher.fetchRecommend(url);
	}

	public static List<Map<String, Object>> fetchRecommend(String url) {
		return com.gartetor.scholarship.net.ScholarshipFetcher.fetchRecommend(url);
	}
}

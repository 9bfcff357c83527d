/*
 * Forwards the journal, newspaper and thesis screens' calls to net.ScholarshipFetcher.
 * fetchResults and both parse methods fetch over the network; the parse methods do not parse text
 * they are given. The year, month and day methods all read the same flat number list through
 * fetchNumbers. Only parseSearchResult works without a request.
 */
package com.gartetor.scholarship.data;

import com.gartetor.document.SearchResultInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** The names the journal, newspaper and thesis screens use for {@link com.gartetor.scholarship.net.ScholarshipFetcher}. */
public class ScholarshipFetcher {

	public static int fetchResults(String url, List list) {
		return com.gartetor.scholarship.net.ScholarshipFetcher.fetchResults(url, list);
	}

	public static int parseResults(String url, List list) {
		// Fetches the url, despite the name. The rows added and the total returned are exactly
		// those of fetchResults.
		return fetchResults(url, list);
	}

	public static int parseJournalResults(String url, List list) {
		return fetchResults(url, list);
	}

	/** One result item given as JSON text; null when it is not JSON. */
	public static SearchResultInfo parseSearchResult(String json) {
		if (json == null) {
			return null;
		}
		try {
			// Fills a fresh SearchResultInfo. Keys missing from the JSON become "" because
			// toResult reads with optString.
			return com.gartetor.scholarship.net.ScholarshipFetcher.toResult(new JSONObject(json), new SearchResultInfo());
		} catch (JSONException e) {
			return null;
		}
	}

	/**
	 * Numbers are appended to the caller's list, so a list that is not empty keeps its old entries
	 * ahead of the new ones.
	 */
	public static void fetchYears(String url, ArrayList<Integer> years) {
		com.gartetor.scholarship.net.ScholarshipFetcher.fetchNumbers(url, years);
	}

	public static void fetchMonths(String url, ArrayList<Integer> months) {
		com.gartetor.scholarship.net.ScholarshipFetcher.fetchNumbers(url, months);
	}

	public static void fetchDays(String url, ArrayList<Integer> days) {
		com.gartetor.scholarship.net.ScholarshipFetcher.fetchNumbers(url, days);
	}
}

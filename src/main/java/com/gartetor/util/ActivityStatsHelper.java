/*
 * Funnels the screens' statistics calls into two sinks. Resume and pause go to StatWrapper, and
 * every other call ends in event, which ignores its context and writes an info log line. Many
 * methods are aliases: several names for one search type, category or lifecycle step all call the
 * same method. A new name should therefore be routed to an existing method so that all of its
 * aliases log the same line.
 */
package com.gartetor.util;

import android.app.Activity;
import android.content.Context;

/**
 * Usage statistics of the scholarship screens: screen pauses and resumes go to {@link StatWrapper},
 * searches, category views and reads are reported as events.
 */
public class ActivityStatsHelper {

	/**
	 * The log tag of every event line.
	 */
	private static final String TAG = "ActivityStats";

	/**
	 * The detail follows the name after a space, and a null detail leaves the name alone. For
	 * example, ("read", "x") logs "read x" and ("book search", null) logs "book search".
	 */
	private static void event(Context context, String name, String detail) {
		L.i(TAG, name + (detail == null ? "" : " " + detail));
	}

	public static void onResume(Activity activity) {
		StatWrapper.onResume(activity);
	}

	public static void onPause(Activity activity) {
		StatWrapper.onPause(activity);
	}

	/**
	 * trackResume and recordResume both end in onResume, and the matching pause names end in
	 * onPause.
	 */
	public static void trackResume(Activity activity) {
		onResume(activity);
	}

	public static void trackPause(Activity activity) {
		onPause(activity);
	}

	public static void recordResume(Activity activity) {
		onResume(activity);
	}

	public static void recordPause(Activity activity) {
		onPause(activity);
	}

	public static void recordRead(Context context, String detail) {
		event(context, "read", detail);
	}

	public static void countNewspaperRead(Context context, String detail) {
		event(context, "newspaper read", detail);
	}

	public static void onReadChapter(Context context, String detail) {
		event(context, "chapter read", detail);
	}

	public static void openWebPage(Context context, String url) {
		event(context, "web page", url);
	}

	public static void onSearchChapter(Context context) {
		event(context, "chapter search", null);
	}

	public static void onSearchBook(Context context) {
		event(context, "book search", null);
	}

	public static void onSearchJournal(Context context) {
		event(context, "journal search", null);
	}

	public static void onSearchNewspaper(Context context) {
		event(context, "newspaper search", null);
	}

	public static void onSearchThesis(Context context) {
		event(context, "thesis search", null);
	}

	public static void onSearchVideo(Context context) {
		event(context, "video search", null);
	}

	/**
	 * Each track...Search and count...Search name calls the matching onSearch method, so all three
	 * names for a search type log the same line.
	 */
	public static void trackChapterSearch(Context context) {
		onSearchChapter(context);
	}

	public static void trackBookSearch(Context context) {
		onSearchBook(context);
	}

	public static void trackJournalSearch(Context context) {
		onSearchJournal(context);
	}

	public static void trackNewspaperSearch(Context context) {
		onSearchNewspaper(context);
	}

	public static void trackThesisSearch(Context context) {
		onSearchThesis(context);
	}

	public static void trackVideoSearch(Context context) {
		onSearchVideo(context);
	}

	public static void countChapterSearch(Context context) {
		onSearchChapter(context);
	}

	public static void countBookSearch(Context context) {
		onSearchBook(context);
	}

	public static void countJournalSearch(Context context) {
		onSearchJournal(context);
	}

	public static void countNewspaperSearch(Context context) {
		onSearchNewspaper(context);
	}

	public static void countThesisSearch(Context context) {
		onSearchThesis(context);
	}

	public static void countVideoSearch(Context context) {
		onSearchVideo(context);
	}

	public static void trackBookCategory(Context context) {
		event(context, "book category", null);
	}

	public static void trackJournalCategory(Context context) {
		event(context, "journal category", null);
	}

	public static void trackNewspaperCategory(Context context) {
		event(context, "newspaper category", null);
	}

	public static void trackVideoCategory(Context context) {
		event(context, "video category", null);
	}

	/**
	 * Logs under "addBook", so record, recordEvent and onAddBook produce the same line. reportBook
	 * logs under the separate name "book added".
	 */
	public static void record(Context context, String detail) {
		event(context, "addBook", detail);
	}

	public static void recordEvent(Context context, String detail) {
		record(context, detail);
	}

	public static void onAddBook(Context context, String detail) {
		record(context, detail);
	}

	public static void onReadBook(Context context, String detail) {
		event(context, "readBook", detail);
	}

	public static void onDownloadClick(Context context) {
		event(context, "downloadClick", null);
	}

	public static void onStart(Context context) {
		// The detail is the context's simple class name, so the starts of different screens can be
		// told apart.
		event(context, "start", context.getClass().getSimpleName());
	}

	/** A book put on the shelf, with its description as query parameters. */
	public static void reportBook(Activity activity, String params) {
		event(activity, "book added", params);
	}
}

package com.gartetor.bookstore;

import com.gartetor.util.NetworkUtils;

/**
 * Addresses of the online bookstore (书城): its hot and recommended lists, the three built-in
 * libraries' category lists and searches, and the paged book lists of a category, a series and a
 * group. Formats take their parameters in the order the screens give them. Also the cloud disk's
 * hot disks and the reader's own files.
 */
public class BookstoreUrls {

	/**
	 * All bookstore addresses are built from this host; the cloud disk's addresses use
	 * ApiUrls.CLOUD_SERVER instead.
	 */
	public static final String HOST = "http://bookstore.example";

	/** The hot groups, each a category with its books. */
	public static final String HOT_BOOKS_URL = HOST + "/apis/store/hotBooks.jspx";

	/** The recommended row: one group of books and series. */
	public static final String RECOMMEND_URL = HOST + "/apis/store/recommend.jspx";

	/** A built-in library's category list, by library id ("1" 书库, "2" 书世界, "3" 爱看书苑). */
	public static final String LIBRARY_URL_FORMAT = HOST + "/apis/store/categories.jspx?lib=%s";

	/** A built-in library's search, by library id; the suffix then takes (keyword, page). */
	public static final String LIBRARY_LINK_FORMAT = HOST + "/apis/store/search.jspx?lib=%s";
	/**
	 * Appended after LIBRARY_LINK_FORMAT is formatted. For example, lib "1" with page 2 gives
	 * ...search.jspx?lib=1&kw=<keyword>&page=2.
	 */
	public static final String LIBRARY_LINK_SUFFIX = "&kw=%s&page=%d";

	/** A category's books, by library id; the suffix then takes (category name, page). */
	public static final String CATEGORY_BOOKS_FORMAT = HOST + "/apis/store/category.jspx?lib=%s";
	/**
	 * Same two steps: format the library id first, then append this suffix with (category name,
	 * page).
	 */
	public static final String CATEGORY_BOOKS_SUFFIX = "&cata=%s&page=%d";

	/** A series' books, by (series id, page). */
	public static final String SERIES_SEARCH_PATH = HOST + "/apis/store/series.jspx?id=%d&page=%d";

	/** A hot group's books, by (category id, page). */
	public static final String GROUP_SEARCH_PATH = HOST + "/apis/store/group.jspx?cataId=%d&page=%d";


	/**
	 * A page of the cloud disk's hot disks; page and pageSize go into the query as given.
	 */
	public static String getHotUrl(int page, int pageSize) {
		return ApiUrls.CLOUD_SERVER + "/hot?page=" + page + "&pageSize=" + pageSize;
	}

	/** A page of the reader's files, in a folder (empty: the root) and matching a keyword (empty: all). */
	public static String getMyUrl(String folderId, String keyword, int page, int pageSize) {
		// Folder and keyword pass through ApiUrls.nonNull and are URL-encoded before they join the
		// query.
		return ApiUrls.CLOUD_SERVER + "/my/files?folderId=" + NetworkUtils.encode(ApiUrls.nonNull(folderId))
				+ "&kw=" + NetworkUtils.encode(ApiUrls.nonNull(keyword)) + "&page=" + page + "&pageSize=" + pageSize;
	}

	public static String getDeleteUrl(String fileId) {
		return ApiUrls.CLOUD_SERVER + "/my/delete?fileId=" + NetworkUtils.encode(ApiUrls.nonNull(fileId));
	}
}

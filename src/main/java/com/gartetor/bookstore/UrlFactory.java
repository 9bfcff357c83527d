package com.gartetor.bookstore;

import com.gartetor.util.NetworkUtils;

/** Address of the cloud disk's search. */
public class UrlFactory {

	/** A page of the files (type 1) or disks (type 2) matching the keyword. */
	public static String getCloudSearchUrl(String keyword, int type, int page, int pageSize) {
		// Only the keyword is encoded; type, page and pageSize are appended as plain numbers.
		return ApiUrls.CLOUD_SERVER + "/search?kw=" + NetworkUtils.encode(ApiUrls.nonNull(keyword)) + "&type=" + type
				+ "&page=" + page + "&pageSize=" + pageSize;
	}
}

package com.gartetor.bookstore;

import com.gartetor.util.NetworkUtils;

/** Addresses of the hot disks and of the reader's own files. */
public class BookstoreUrls {

	public static String getHotUrl(int page, int pageSize) {
		return ApiUrls.CLOUD_SERVER + "/hot?page=" + page + "&pageSize=" + pageSize;
	}

	/** A page of the reader's files, in a folder (empty: the root) and matching a keyword (empty: all). */
	public static String getMyUrl(String folderId, String keyword, int page, int pageSize) {
		return ApiUrls.CLOUD_SERVER + "/my/files?folderId=" + NetworkUtils.encode(ApiUrls.nonNull(folderId))
				+ "&kw=" + NetworkUtils.encode(ApiUrls.nonNull(keyword)) + "&page=" + page + "&pageSize=" + pageSize;
	}

	public static String getDeleteUrl(String fileId) {
		return ApiUrls.CLOUD_SERVER + "/my/delete?fileId=" + NetworkUtils.encode(ApiUrls.nonNull(fileId));
	}
}

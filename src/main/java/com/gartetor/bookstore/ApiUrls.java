package com.gartetor.bookstore;

import com.gartetor.util.NetworkUtils;

/** Addresses of the cloud disk's folders and of the reader's own disk. */
public class ApiUrls {

	public static final String CLOUD_SERVER = "http://pan.books.example/pan";

	/** A page of a disk's folder; an empty folderId is the disk's root. */
	public static String getFileListUrl(String diskId, String folderId, String keyword, int page, int pageSize) {
		// A null id or keyword is sent as an empty parameter. page and pageSize go in as given;
		// for example, 2 and 20 give &page=2&pageSize=20.
		return CLOUD_SERVER + "/files?diskId=" + NetworkUtils.encode(nonNull(diskId)) + "&folderId="
				+ NetworkUtils.encode(nonNull(folderId)) + "&kw=" + NetworkUtils.encode(nonNull(keyword))
				+ "&page=" + page + "&pageSize=" + pageSize;
	}

	/** Makes the reader's disk public under the name. */
	public static String getFileInfoUrl(String name) {
		return CLOUD_SERVER + "/my/open?name=" + NetworkUtils.encode(nonNull(name));
	}

	/** Takes the reader's disk back from the hot disks. */
	public static String getHotCloudUrl() {
		return CLOUD_SERVER + "/my/close";
	}

	/** The reader's disk: id, name and whether it is public. */
	public static String getMyCloudUrl() {
		return CLOUD_SERVER + "/my/info";
	}

	/**
	 * Lets encode never receive null.
	 */
	static String nonNull(String text) {
		return text == null ? "" : text;
	}
}

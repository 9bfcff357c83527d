package com.gartetor.bookstore;

/** Addresses of the upload to the reader's disk. */
public class BookstoreApi {

	/** Multipart POST of one file with its description. */
	public static String getUploadUrl() {
		// Both upload addresses sit on the same server as the disk's search, hot and file lists.
		return ApiUrls.CLOUD_SERVER + "/upload";
	}

	/** POST of the files about to be uploaded (form field res); answers those the disk already holds. */
	public static String getCheckUrl() {
		return ApiUrls.CLOUD_SERVER + "/check";
	}
}

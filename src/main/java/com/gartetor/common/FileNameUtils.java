package com.gartetor.common;

/** The key of a URL; see {@link com.gartetor.util.FileNameUtils}. */
public class FileNameUtils {

	/**
	 * Both package names give the same key for a URL, because this call passes it straight to
	 * com.gartetor.util.FileNameUtils.getKey.
	 */
	public static String fromUrl(String url) {
		return com.gartetor.util.FileNameUtils.getKey(url);
	}
}

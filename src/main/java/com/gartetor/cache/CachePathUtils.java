package com.gartetor.cache;

import com.chaoxing.util.AppConfig;
import com.gartetor.util.FileNameUtils;

import java.io.File;

/**
 * Where cached images (covers, icons) are kept: one file per key in the cache folder, under the
 * names the screens call it by, so that what one screen saves another reads.
 */
public class CachePathUtils {

	public static String getCachePath(String key) {
		File dir = new File(AppConfig.homeFolder, "cache");
		// The file name is the key's hash, so each key, null included (as "null"), maps to one
		// file. Every getter below shares this path.
		return new File(dir, FileNameUtils.getHash(String.valueOf(key))).getPath();
	}

	public static String getCoverPath(String key) {
		return getCachePath(key);
	}

	public static String getIconPath(String key) {
		return getCachePath(key);
	}

	public static String getImageCachePath(String key) {
		return getCachePath(key);
	}

	public static String getImagePath(String key) {
		return getCachePath(key);
	}

	public static String getCacheKey(String key) {
		return getCachePath(key);
	}
}

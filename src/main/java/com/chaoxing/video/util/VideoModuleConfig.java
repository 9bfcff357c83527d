package com.chaoxing.video.util;

/** Settings of the video module. */
public class VideoModuleConfig {
	/**
	 * Null until the application assigns it.
	 */
	public static String videoFolderPath;
}

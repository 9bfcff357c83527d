package com.gartetor.weibo;

/** Settings of the share module. */
public class WeiboApplicationConfig {
	/** Where a shared message tells its readers to download the app. */
	public static String APP_DOWNLOAD_URL;
}

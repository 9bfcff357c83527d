package com.chaoxing.share;

/** Settings of the share module, assigned by the application at class load. */
public class Constants {
	public static String APP_ID_WEIXIN;
	public static int shareId;
	/** Start of the links that a share carries back into the app. */
	public static String SHARE_START;
}

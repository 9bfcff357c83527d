package com.chaoxing.share;

/** Settings of the share module, assigned by the application at class load. */
public class Constants {
	/**
	 * Both stay null and 0 until the application assigns them.
	 */
	public static String APP_ID_WEIXIN;
	public static int shareId;
	/** Start of the links that a share carries back into the app. */
	public static String SHARE_START;

	/** Actions that an entry opened from WeChat forwards to. */
	public static class WxAction {
		/** Opens a shared subscription (RSS) item; no screen of this app answers it. */
		public static final String WxGoRssAction = "com.gartetor.yueduxian.WxGoRssAction";
	}
}

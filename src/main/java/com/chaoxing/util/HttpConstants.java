package com.chaoxing.util;

/** Values sent with every HTTP request. */
public class HttpConstants {
	/**
	 * Copied once at class init; a later change to AppConfig.USER_AGENT is not seen here.
	 */
	public static String USER_AGENT = AppConfig.USER_AGENT;
}

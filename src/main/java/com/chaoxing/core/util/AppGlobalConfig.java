package com.chaoxing.core.util;

/** Broadcast actions of the activity life cycle, set by the application at class load. */
public class AppGlobalConfig {
	public static String STARTACTIVITY;
	public static String STOPACTIVITY;
}

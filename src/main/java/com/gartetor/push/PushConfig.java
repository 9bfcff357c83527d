package com.gartetor.push;

/** Settings of the push module. */
public class PushConfig {
	/** Class name of the screen a push message opens. */
	public static String APP_MAIN_ACTIVITY;
}

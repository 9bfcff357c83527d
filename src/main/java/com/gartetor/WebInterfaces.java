package com.gartetor;

/** Server addresses that an application may point elsewhere at class load. */
public class WebInterfaces {
	/**
	 * Both stay null until an application assigns them.
	 */
	public static String URL_SCHOOLCOUNT;
	public static String URL_SCHOOLLIST;
}

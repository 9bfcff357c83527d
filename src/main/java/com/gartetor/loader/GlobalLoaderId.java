/*
 * Defines two distinct int constants for use as loader ids.
 */
package com.gartetor.loader;

public class GlobalLoaderId {

	/** 获取本地课程的loader */
	public static final int LOADER_ID_LOCAL_COURSE = 0x1001;
	/** 获取在线课程的loader */
	public static final int LOADER_ID_ONLINE_COURSE = 0x1002;
	
}

package com.chaoxing.util;

/**
 * Statistics entry of the library modules: the application names here the class that reports its
 * events ({@code com.gartetor.util.StatWrapper} in this app).
 */
public class StatWrapper {
	/**
	 * Null until the application sets it.
	 */
	public static Class<?> proxy;
}

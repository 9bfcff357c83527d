package com.gartetor.util;

/** The product this build is: its id, version and client type, sent to the servers. */
public class ProductConfig {
	/**
	 * These have no defaults here: 0 and null until assigned.
	 */
	public static int productId;
	public static String version;
	public static String clientType;
}

package com.gartetor.scholarship;

/** Switches of the scholarship module, assigned by the application at class load. */
public class ScholarshipConfig {
	/**
	 * These have no initializer, so they read false and null until the application assigns them.
	 */
	public static boolean isAddResourceToFavorite;
	public static boolean isUseAction4TitledWebviewer;
	public static String titledWebviewerAction;
}

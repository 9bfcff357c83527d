package com.gartetor;

/** Switches of the gartetor modules, assigned by the application at class load. */
public class ApplicationConfig {
	/**
	 * All are null or false until the application assigns them.
	 */
	public static String SelectSchoolAction;
	public static boolean isUpdateVersion;
	public static boolean isVisibleHomeButton;
	public static boolean isVisibleAbout;
	public static boolean isAreaLibrary;
	public static boolean isShowSchoolsNearBy;
	public static boolean isShowNewsNavigationActivity;
	public static boolean isUpdateVersionInGartetor;
}

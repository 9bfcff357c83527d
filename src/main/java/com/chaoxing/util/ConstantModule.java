/*
 * Must be assigned before AppConfig is first used: AppConfig copies these values into its own
 * static fields when it loads, so later changes here do not reach it.
 */
package com.chaoxing.util;

import android.net.Uri;

import java.io.File;

/** Configuration of the library modules, assigned by the application at class load. */
public class ConstantModule {
	public static boolean isLibrary;
	public static boolean oneUserDb;
	public static boolean isAutoRetryDownload;
	public static String subFolderRelativePath;
	/**
	 * BookFileUtils places books under <homeFolder>/books/<ssid>; AppConfig.BASE_PATH stays null
	 * if this is still null when AppConfig loads.
	 */
	public static File homeFolder;
	public static String USER_AGENT;
	public static String SS_VER;
	/**
	 * Prefix of AppConfig's actions, e.g. "x" gives "x.bookstore.SEARCH".
	 */
	public static String packageName;
	public static String provider_package_name;
	public static String ReaderExAction;
	public static String PathRequestActivityAction;
	public static String BookShelfAction;
	public static String HostActivityAction;
	public static String HttpServerAction;
	public static String BookDownloadManagerAction;
	/**
	 * Copied to both AppConfig.UPLOAD_SERVICE_ACTION and UPLOAD_SERVICE_NAME.
	 */
	public static String BookUploadManagerAction;
	public static String RSSDownloadServiceAction;
	public static String USER_ROOT_DIR;
	public static Uri BooksProviderModel_ALL_BOOKS_URI;
	public static Uri BooksProviderModel_BOOK_BY_ID_URI;
	public static Uri BooksProviderModel_BOOK_BY_PATH_URI;
	public static Uri ShlefProviderModel_ALL_BOOKS_URI;
	public static Uri ShlefProviderModel_BOOK_BY_ID_URI;
	public static Uri ShlefProviderModel_ALL_BOOKS_URI_S;
	public static Uri ShlefProviderModel_BOOK_BY_ID_URI_S;
}

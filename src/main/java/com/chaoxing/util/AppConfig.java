package com.chaoxing.util;

import java.io.File;

/**
 * Settings of the bookshelf, download and reader modules, taken from the app's
 * {@link ConstantModule} when first used, and the credentials of the current download.
 */
public class AppConfig {

	/**
	 * These fields copy ConstantModule once, when AppConfig is first used. ConstantModule must be
	 * assigned before then, or they stay null.
	 */
	public static String ACTION_PREFIX = ConstantModule.packageName;

	/** The bookshelf screen. */
	public static String ACTION_BOOKSHELF = ConstantModule.BookShelfAction;
	/**
	 * Aliases copy the value at class init; later assigning ACTION_BOOKSHELF does not update them.
	 */
	public static String bookshelfAction = ACTION_BOOKSHELF;
	public static String BOOKSHELF_ACTION = ACTION_BOOKSHELF;

	/** The bookstore's keyword search screen. */
	public static String ACTION_BOOKSTORE_SEARCH = ACTION_PREFIX + ".bookstore.SEARCH";

	/** The reader. */
	public static String READER_ACTION = ConstantModule.ReaderExAction;
	public static String READER_ACTION_READ = READER_ACTION;
	public static String READER_PACKAGE = ConstantModule.packageName;
	public static String READER_ACTIVITY = "com.chaoxing.widget.ReaderEx4Phone";

	/** The book download service. */
	public static String DOWNLOAD_SERVICE_ACTION = ConstantModule.BookDownloadManagerAction;
	/** The upload service. */
	public static String UPLOAD_SERVICE_ACTION = ConstantModule.BookUploadManagerAction;
	public static String UPLOAD_SERVICE_NAME = UPLOAD_SERVICE_ACTION;

	/** Where the user's shelf changes are sent. */
	public static String SHELF_SYNC_URL = "http://cloud.reader.example/reader_cloud/shelf/sync";

	public static String USER_AGENT = ConstantModule.USER_AGENT;

	/** Whether OPDS catalogues show their sign-up links. */
	public static boolean ENABLE_SIGNUP = true;

	/** The app's folder, relative to a storage root, and the folder itself. */
	public static String homeFolderName = ConstantModule.subFolderRelativePath;
	public static File homeFolder = ConstantModule.homeFolder;
	/**
	 * Null when ConstantModule.homeFolder was not set.
	 */
	public static String BASE_PATH = homeFolder == null ? null : homeFolder.getAbsolutePath();

	/** Server and session of the download in hand. */
	public static String serverUrl;
	/**
	 * Both stay null until the download code assigns them.
	 */
	public static String sessionId;
}

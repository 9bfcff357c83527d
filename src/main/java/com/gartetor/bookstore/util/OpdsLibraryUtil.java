/*
 * Stores OPDS library data in SharedPreferences: indexed title, summary and link entries, and
 * one-shot flags read with checkAndMark methods. It also seeds the built-in libraries through
 * OpdsLibraryDao, removes two retired catalogs, and maps a library's main URL back to the numeric
 * id used to build the URL constants.
 */
package com.gartetor.bookstore.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.gartetor.bookstore.BookstoreUrls;
import com.gartetor.bookstore.document.OpdsLibraryInfo;
import com.gartetor.common.FileNameUtils;

public class OpdsLibraryUtil {
	public static String bookstoreName = "书仓";

	/**
	 * Per-library keys get the library index appended, for example "title2"; keyCount and the flag
	 * keys are stored without a suffix.
	 */
	public static String keyTitle = "title";
	public static String keySummary = "summary";
	public static String keyLinkHref = "linkherf";
	public static String keyIndex = "index";
	public static String keyCount = "count";
	public static String keyIsReaded = "isreaded";
	public static String keyIsLibraryAdded = "isSuperlibAdded";
	public static String keyIsLibraryRssAdded = "isSuperlibRssAdded";
	public static String keyIsFeedBooksDeleted = "isFeedBooksDeleted";

	public static final String OLD_EPUB_CATALOG_URL = "http://epub.readhost.example/lucicat.php";
	public static final String OLD_EPUB_RSS_CATALOG_URL = "http://epubrss.libhost.example/lucicat.php";
	public static final String SHUCANG_URL = "http://www.shucang.org/s";
	public static final String BOOKS_URL = String.format(BookstoreUrls.LIBRARY_URL_FORMAT, "1");
	public static final String AIQIKAN_URL = String.format(BookstoreUrls.LIBRARY_URL_FORMAT, "3");
	public static final String WORLD_URL = String.format(BookstoreUrls.LIBRARY_URL_FORMAT, "2");

	private static String LIBRARIES_PREFS_NAME = "opds_libraries_info";

	/**
	 * The count is increased on every call, even when the index is already stored, so it counts
	 * calls rather than distinct libraries.
	 */
	public static void addLibraryInfo(Context context, int index, String title,
			String summary, String linkHref) {
		SharedPreferences prefs = context.getSharedPreferences(
				LIBRARIES_PREFS_NAME, Context.MODE_PRIVATE);

		prefs.edit().putInt(keyIndex + index, index)
				.putString(keyTitle + index, title)
				.putString(keySummary + index, summary)
				.putString(keyLinkHref + index, linkHref)
				.putInt(keyCount, prefs.getInt(keyCount, 0) + 1).commit();
	}

	/**
	 * The first call stores 1 and returns false, and later calls return true; the three methods
	 * below follow the same pattern with their own keys.
	 */
	public static boolean checkAndMarkReaded(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(
				LIBRARIES_PREFS_NAME, Context.MODE_PRIVATE);

		if (prefs.getInt(keyIsReaded, 0) == 0) {
			prefs.edit().putInt(keyIsReaded, 1).commit();
			return false;
		} else {
			return (prefs.getInt(keyIsReaded, 0) == 1) ? true : false;
		}
	}

	public static boolean checkAndMarkLibraryAdded(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(
				LIBRARIES_PREFS_NAME, Context.MODE_PRIVATE);

		if (prefs.getInt(keyIsLibraryAdded, 0) == 0) {
			prefs.edit().putInt(keyIsLibraryAdded, 1).commit();
			return false;
		} else {
			return (prefs.getInt(keyIsLibraryAdded, 0) == 1) ? true : false;
		}
	}

	public static boolean checkAndMarkLibraryRssAdded(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(
				LIBRARIES_PREFS_NAME, Context.MODE_PRIVATE);

		if (prefs.getInt(keyIsLibraryRssAdded, 0) == 0) {
			prefs.edit().putInt(keyIsLibraryRssAdded, 1).commit();
			return false;
		} else {
			return (prefs.getInt(keyIsLibraryRssAdded, 0) == 1) ? true
					: false;
		}
	}

	public static boolean checkAndMarkFeedBooksDeleted(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(
				LIBRARIES_PREFS_NAME, Context.MODE_PRIVATE);

		if (prefs.getInt(keyIsFeedBooksDeleted, 0) == 0) {
			prefs.edit().putInt(keyIsFeedBooksDeleted, 1).commit();
			return false;
		} else {
			return (prefs.getInt(keyIsFeedBooksDeleted, 0) == 1) ? true
					: false;
		}
	}

	/**
	 * Guarded by a flag in a separate preferences file that is set only when all three inserts
	 * report success, so a partial failure makes the next call insert all three again. Each link
	 * URL uses the same id as its main URL, plus the common suffix.
	 */
	public static void insertDefaultLibraries(Context context,
			com.gartetor.bookstore.dao.OpdsLibraryDao opdsLibDao) {
		SharedPreferences p = context.getSharedPreferences("insertDefulat",
				Context.MODE_PRIVATE);
		if (!p.getBoolean("isInsertDone", false)) {
			boolean isInsertBooksDone = false;
			boolean isInsertAqkDone = false;

			String worldUrl = String.format(BookstoreUrls.LIBRARY_LINK_FORMAT, "2");
			worldUrl += BookstoreUrls.LIBRARY_LINK_SUFFIX;
			OpdsLibraryInfo worldLibrary = new OpdsLibraryInfo("书世界","",WORLD_URL,FileNameUtils.fromUrl(WORLD_URL),worldUrl,0);
			worldLibrary.setOrder(4);
			boolean isInsertWorldDone = opdsLibDao.insertLibrary(worldLibrary);
			
			String booksUrl = String.format(BookstoreUrls.LIBRARY_LINK_FORMAT, "1");
			booksUrl += BookstoreUrls.LIBRARY_LINK_SUFFIX;

			OpdsLibraryInfo booksLibrary = new OpdsLibraryInfo("书库","",BOOKS_URL,FileNameUtils.fromUrl(BOOKS_URL),booksUrl,0);
			booksLibrary.setOrder(3);
			isInsertBooksDone = opdsLibDao.insertLibrary(booksLibrary);
			
			
			String aiqikanUrl = String.format(BookstoreUrls.LIBRARY_LINK_FORMAT, "3");
			aiqikanUrl += BookstoreUrls.LIBRARY_LINK_SUFFIX;

			OpdsLibraryInfo aiqikanLibrary = new OpdsLibraryInfo("爱看书苑","",AIQIKAN_URL,FileNameUtils.fromUrl(AIQIKAN_URL),aiqikanUrl,0);
			aiqikanLibrary.setOrder(2);
			isInsertAqkDone = opdsLibDao.insertLibrary(aiqikanLibrary);

			if (isInsertWorldDone && isInsertBooksDone&&isInsertAqkDone) {
				p.edit().putBoolean("isInsertDone", true).commit();
			}
		}
	}
	
	/**
	 * Libraries are keyed by FileNameUtils.fromUrl of their catalog URL, the same key used when
	 * the defaults are inserted.
	 */
	public static void removeOldLibraries(com.gartetor.bookstore.dao.OpdsLibraryDao opdsLibDao){
		if(opdsLibDao.containsLibrary(FileNameUtils.fromUrl(OLD_EPUB_RSS_CATALOG_URL))){
			opdsLibDao.deleteLibrary(FileNameUtils.fromUrl(OLD_EPUB_RSS_CATALOG_URL));
		}
		if(opdsLibDao.containsLibrary(FileNameUtils.fromUrl(OLD_EPUB_CATALOG_URL))){
			opdsLibDao.deleteLibrary(FileNameUtils.fromUrl(OLD_EPUB_CATALOG_URL));
		}
	}
	
	/**
	 * Returns the id passed to LIBRARY_URL_FORMAT for a matching built-in main URL, or -1 for null
	 * or any other library.
	 */
	public static int getLibraryIdByUrl(OpdsLibraryInfo library){
		if(library==null){
			return -1;
		}
		
		if(library.getMainUrl().equals(WORLD_URL)){
			return 2;
		}else if(library.getMainUrl().equals(BOOKS_URL)){
			return 1;
		}else if(library.getMainUrl().equals(AIQIKAN_URL)){
			return 3;
		}	
		else{
			return -1;
		}
		
		
	}

}

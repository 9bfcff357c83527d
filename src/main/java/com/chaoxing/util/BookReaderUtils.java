package com.chaoxing.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.chaoxing.document.Book;

import java.io.File;

/** Opens shelf books in the reader. */
public class BookReaderUtils {

	public static File getBookDir(String ssid) {
		return BookFileUtils.getBookDir(AppConfig.homeFolder, ssid);
	}

	/** The reader intent for the book in the app's home folder; see createLocalReadIntent. */
	public static Intent createReadIntent(boolean fileRequired, Activity activity, Book book) {
		return createLocalReadIntent(AppConfig.homeFolder, fileRequired, activity, book);
	}

	/**
	 * The reader intent for the book's file under the given home folder, or null when
	 * fileRequired and the file is not there.
	 */
	public static Intent createLocalReadIntent(File homeFolder, boolean fileRequired,
			Activity activity, Book book) {
		File file = BookFileUtils.getBookFile(homeFolder, book);
		// Without fileRequired the intent is built even when the file is missing.
		if (fileRequired && !file.isFile()) {
			return null;
		}
		Intent intent = new Intent(AppConfig.READER_ACTION);
		// The package limits the intent to this app's own reader.
		intent.setPackage(activity.getPackageName());
		// The file's URI is passed as a file: scheme URI.
		intent.setData(Uri.fromFile(file));
		intent.putExtra("title", book.title);
		intent.putExtra("bookInfo", book);
		return intent;
	}
}

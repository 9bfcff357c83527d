package com.chaoxing.util;

import com.chaoxing.document.Book;

import java.io.File;

/**
 * Where the bookshelf keeps book files: each book in a folder named by its ssid under
 * {@code <home folder>/books}, the file named by the ssid and the extension of its type.
 */
public class BookFileUtils {

	public static File getBookDir(File homeFolder, String ssid) {
		return new File(new File(homeFolder, "books"), ssid);
	}

	public static File getBookFile(File homeFolder, Book book) {
		// A bookType outside exts, such as -1 or exts.length, falls back to exts[0].
		int type = book.bookType >= 0 && book.bookType < Book.exts.length ? book.bookType : 0;
		return new File(getBookDir(homeFolder, book.ssid), book.ssid + Book.exts[type]);
	}

	public static File getBookFile(Book book) {
		return getBookFile(AppConfig.homeFolder, book);
	}

	/** The file of the book with this ssid: the one present, else the name without extension. */
	public static File getBookFile(String ssid) {
		// Tries each extension in the order of Book.exts; the first existing file wins.
		File dir = getBookDir(AppConfig.homeFolder, ssid);
		for (String ext : Book.exts) {
			File file = new File(dir, ssid + ext);
			if (file.isFile()) {
				return file;
			}
		}
		// When no file exists, the name has no extension, so callers must check isFile.
		return new File(dir, ssid);
	}
}

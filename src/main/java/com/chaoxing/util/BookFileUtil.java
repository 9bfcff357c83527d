package com.chaoxing.util;

import com.chaoxing.document.Book;

import java.io.File;

/** The file of a shelf book; see {@link BookFileUtils}. */
public class BookFileUtil {

	/**
	 * Looks in the home folder from AppConfig.
	 */
	public static File getBookFile(Book book) {
		return BookFileUtils.getBookFile(book);
	}
}

package com.chaoxing.dao;

import com.chaoxing.document.Book;

import java.util.List;

/** The books on the bookshelf and their download state. */
public interface ShelfDao {

	/**
	 * True when the ssid has a shelf entry, whether or not its file is downloaded.
	 */
	boolean isExist(String ssid);

	<T> T get(String ssid, RowMapper<T> mapper);

	/** Puts the book on the shelf, or updates its record there. */
	void addBook(Book book);

	/** Marks the shelf book's file as downloaded. */
	void updateCompletedFlag(String ssid);

	/** The shelf books, the last added first. */
	List<Book> getAllshelfbooks();
}

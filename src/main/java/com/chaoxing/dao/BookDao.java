package com.chaoxing.dao;

import com.chaoxing.document.Book;

import java.util.List;

/** The books known to the app (opened or downloaded), by ssid. */
public interface BookDao {

	boolean exist(String ssid);

	/** Stores the book unless one with its ssid is stored; true when it was stored. */
	boolean insertIfNotExist(Book book);

	/**
	 * Every stored book with that md5, in no set order; an empty list for a null md5.
	 */
	List<Book> getByMd5(String md5);

	/**
	 * Changes nothing when no book has the ssid.
	 */
	void updateMd5(String ssid, String md5);
}

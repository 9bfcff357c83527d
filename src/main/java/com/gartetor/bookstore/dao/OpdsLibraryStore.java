/*
 * Makes get and update callable as getLibrary and updateLibrary; everything else is inherited
 * unchanged.
 */
package com.gartetor.bookstore.dao;

import android.content.Context;

import com.gartetor.bookstore.document.OpdsLibraryInfo;

/** The catalogue browser's names for {@link OpdsLibraryDao}. */
public class OpdsLibraryStore extends OpdsLibraryDao {

	public OpdsLibraryStore(Context context) {
		super(context);
	}

	public OpdsLibraryInfo getLibrary(String key) {
		return get(key);
	}

	public boolean updateLibrary(OpdsLibraryInfo info) {
		return update(info);
	}
}

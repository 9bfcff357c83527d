package com.chaoxing.dao;

import android.database.Cursor;

/** Turns the current row of a cursor into an object. */
public interface RowMapper<T> {
	/**
	 * Called with the cursor already on a row; the caller moves and closes the cursor.
	 */
	T mapRow(Cursor cursor);
}

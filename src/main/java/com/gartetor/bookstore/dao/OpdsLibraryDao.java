/*
 * Reads and writes the table of saved OPDS libraries. Every read goes through one query helper
 * that turns each row into a library info and sorts by sortOrder from highest down, with ties in
 * insertion (rowid) order. Every write builds its row with one values method, so reads and writes
 * use the same six columns. Several public methods are other names that pass straight to insert,
 * delete and exists.
 */
package com.gartetor.bookstore.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.gartetor.bookstore.document.OpdsLibraryInfo;

import java.util.ArrayList;
import java.util.List;

/** The OPDS libraries the bookstore lists, keyed by uuid, highest order first. */
public class OpdsLibraryDao {

	private final OpdsDatabase helper;

	public OpdsLibraryDao(Context context) {
		helper = new OpdsDatabase(context);
	}

	public List<OpdsLibraryInfo> getAll() {
		return query(null, null);
	}

	/** The library stored under the key, or null. */
	public OpdsLibraryInfo get(String uuid) {
		// String.valueOf turns a null uuid into the text "null", so it is searched as that text
		// rather than bound as null, and the result is null.
		List<OpdsLibraryInfo> list = query("uuid = ?", new String[] { String.valueOf(uuid) });
		return list.isEmpty() ? null : list.get(0);
	}

	private List<OpdsLibraryInfo> query(String where, String[] args) {
		List<OpdsLibraryInfo> list = new ArrayList<OpdsLibraryInfo>();
		// The column order here must match the constructor order used below: title, summary,
		// mainUrl, uuid, searchUrl, order.
		Cursor c = helper.getReadableDatabase().query(OpdsDatabase.LIBRARIES, new String[] { "title", "summary",
				"mainUrl", "uuid", "searchUrl", "sortOrder" }, where, args, null, null, "sortOrder DESC, rowid");
		try {
			while (c.moveToNext()) {
				list.add(new OpdsLibraryInfo(c.getString(0), c.getString(1), c.getString(2), c.getString(3),
						c.getString(4), c.getInt(5)));
			}
		} finally {
			c.close();
		}
		return list;
	}

	private ContentValues values(OpdsLibraryInfo info) {
		ContentValues values = new ContentValues();
		values.put("uuid", info.getUuid());
		values.put("title", info.getTitle());
		values.put("summary", info.getSummary());
		values.put("mainUrl", info.getMainUrl());
		values.put("searchUrl", info.getSearchUrl());
		values.put("sortOrder", info.getOrder());
		return values;
	}

	/** Adds the library; false when one with its uuid is already stored. */
	public boolean insert(OpdsLibraryInfo info) {
		// The stored row is left exactly as it was; update is the way to change it.
		return helper.getWritableDatabase().insertWithOnConflict(OpdsDatabase.LIBRARIES, null, values(info),
				SQLiteDatabase.CONFLICT_IGNORE) != -1;
	}

	public boolean insertLibrary(OpdsLibraryInfo info) {
		return insert(info);
	}

	public boolean update(OpdsLibraryInfo info) {
		// Rewrites every column of the row with this uuid; false when no row has it, and nothing
		// is added then.
		return helper.getWritableDatabase().update(OpdsDatabase.LIBRARIES, values(info), "uuid = ?",
				new String[] { String.valueOf(info.getUuid()) }) > 0;
	}

	public boolean delete(String uuid) {
		return helper.getWritableDatabase().delete(OpdsDatabase.LIBRARIES, "uuid = ?",
				new String[] { String.valueOf(uuid) }) > 0;
	}

	public boolean deleteLibrary(String uuid) {
		return delete(uuid);
	}

	public boolean exists(String uuid) {
		return get(uuid) != null;
	}

	public boolean containsLibrary(String uuid) {
		return exists(uuid);
	}

	public void close() {
		helper.close();
	}
}

/*
 * Keeps sign-ins to OPDS sites in the logins table, one row per site key. One query helper turns
 * rows into login infos, and saving replaces any row with the same key, so the last save for a
 * site wins.
 */
package com.gartetor.bookstore.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.gartetor.bookstore.document.OpdsLoginInfo;

import java.util.ArrayList;
import java.util.List;

/** The sign-ins to OPDS sites, keyed by the key made from the site's URL. */
public class OpdsLoginStore {

	private final OpdsDatabase helper;

	public OpdsLoginStore(Context context) {
		helper = new OpdsDatabase(context);
	}

	private List<OpdsLoginInfo> query(String where, String[] args) {
		List<OpdsLoginInfo> list = new ArrayList<OpdsLoginInfo>();
		// The selected columns follow the constructor order: username, password, mainUrl, key;
		// with no order clause, rows come in whatever order SQLite returns.
		Cursor c = helper.getReadableDatabase().query(OpdsDatabase.LOGINS, new String[] { "username", "password",
				"mainUrl", "siteKey" }, where, args, null, null, null);
		try {
			while (c.moveToNext()) {
				list.add(new OpdsLoginInfo(c.getString(0), c.getString(1), c.getString(2), c.getString(3)));
			}
		} finally {
			c.close();
		}
		return list;
	}

	public List<OpdsLoginInfo> getAllLogins() {
		return query(null, null);
	}

	public OpdsLoginInfo getLogin(String key) {
		// A null key is searched as the text "null", so a null key yields null.
		List<OpdsLoginInfo> list = query("siteKey = ?", new String[] { String.valueOf(key) });
		return list.isEmpty() ? null : list.get(0);
	}

	public boolean saveLogin(OpdsLoginInfo login) {
		ContentValues values = new ContentValues();
		values.put("siteKey", login.getKey());
		values.put("username", login.getUsername());
		values.put("password", login.getPassword());
		values.put("mainUrl", login.getMainUrl());
		// CONFLICT_REPLACE removes the old row with this siteKey before inserting; false only when
		// the insert itself fails.
		return helper.getWritableDatabase().insertWithOnConflict(OpdsDatabase.LOGINS, null, values,
				SQLiteDatabase.CONFLICT_REPLACE) != -1;
	}

	public boolean deleteLogin(String key) {
		return helper.getWritableDatabase().delete(OpdsDatabase.LOGINS, "siteKey = ?",
				new String[] { String.valueOf(key) }) > 0;
	}

	public void close() {
		helper.close();
	}
}

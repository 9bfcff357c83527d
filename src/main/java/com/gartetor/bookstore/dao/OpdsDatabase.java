/*
 * Opens the SQLite file that holds two tables, the saved OPDS libraries and the site sign-ins; the
 * library store and the login store each build their own helper on it and reach the tables through
 * the two name constants.
 */
package com.gartetor.bookstore.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The database of the OPDS libraries the user keeps and of the sign-ins to their sites. */
class OpdsDatabase extends SQLiteOpenHelper {

	static final String LIBRARIES = "opds_libraries";
	static final String LOGINS = "opds_logins";

	/**
	 * Uses the application context so a helper kept by a store holds no reference to the screen
	 * that made it.
	 */
	OpdsDatabase(Context context) {
		super(context.getApplicationContext(), "opds.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + LIBRARIES + " (uuid TEXT PRIMARY KEY, title TEXT, summary TEXT,"
				+ " mainUrl TEXT, searchUrl TEXT, sortOrder INTEGER)");
		db.execSQL("CREATE TABLE " + LOGINS + " (siteKey TEXT PRIMARY KEY, username TEXT, password TEXT,"
				+ " mainUrl TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}

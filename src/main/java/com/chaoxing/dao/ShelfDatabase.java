/*
 * Creates the three bookshelf tables the first time the database is opened. The DAOs share this
 * one helper, a Guice singleton, and get their readable or writable database from it.
 */
package com.chaoxing.dao;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.inject.Inject;
import com.google.inject.Singleton;

/** The bookshelf database: the table of books, the table of the shelf's entries and
 * the shelf changes waiting to be sent to the sync server. */
@Singleton
public class ShelfDatabase extends SQLiteOpenHelper {

	public static final String NAME = "bookshelf.db";
	public static final String TABLE_BOOKS = "books";
	public static final String TABLE_SHELF = "shelf";
	public static final String TABLE_SYNC = "book_sync";

	@Inject
	public ShelfDatabase(Application context) {
		// Version 1 with the default cursor factory; SQLiteOpenHelper calls onCreate only when the
		// database file is first created.
		super(context, NAME, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE_BOOKS + " (ssid TEXT PRIMARY KEY, title TEXT, author TEXT,"
				+ " publisher TEXT, publishdate TEXT, subject TEXT, description TEXT, classify TEXT,"
				+ " cover TEXT, bookProtocol TEXT, pdzUrl TEXT, bookPath TEXT, md5 TEXT,"
				+ " bookType INTEGER, book_source INTEGER, pageNum INTEGER)");
		// A shelf entry is keyed by its book's ssid; completed starts at 0, meaning not yet
		// downloaded.
		db.execSQL("CREATE TABLE " + TABLE_SHELF + " (ssid TEXT PRIMARY KEY,"
				+ " completed INTEGER NOT NULL DEFAULT 0, addTime INTEGER)");
		db.execSQL("CREATE TABLE " + TABLE_SYNC + " (id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " uid TEXT, source INTEGER, operate INTEGER, syncKey TEXT, content TEXT)");
	}

	/**
	 * Called only when the version given to the constructor is higher than the stored one, so with
	 * version 1 it is never reached.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}

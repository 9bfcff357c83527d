/*
 * Provides one shared SQLite helper for cloud.db, made on the first getInstance and reused
 * afterwards. The my_disk table keeps one disk record per owner, and upload_file keeps one row per
 * upload, keyed by upid.
 */
package com.gartetor.cloud.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The cloud disk's own database: the reader's disk record and the uploads. */
public class CloudDatabase extends SQLiteOpenHelper {

	private static CloudDatabase instance;

	/**
	 * Synchronized so two threads calling at the same moment cannot create two helpers; the
	 * application context keeps the lasting instance from holding a screen.
	 */
	public static synchronized CloudDatabase getInstance(Context context) {
		if (instance == null) {
			instance = new CloudDatabase(context.getApplicationContext());
		}
		return instance;
	}

	private CloudDatabase(Context context) {
		super(context, "cloud.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table my_disk (owner text primary key, id text, name text, open integer)");
		db.execSQL("create table upload_file (upid text primary key, title text, autor text, fileType integer,"
				+ " abstracts text, localPath text, uploadUrl text, md5 text, owner text, completed integer,"
				+ " uploadTime integer, fileLength integer, uploadedLength integer)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}

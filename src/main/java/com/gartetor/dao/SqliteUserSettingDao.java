/*
 * Keeps per-user offline settings and the channels chosen for offline reading in one SQLite
 * database, reached through one process-wide helper. The settings table has one row per username,
 * replaced on each save. The channel table holds a row per user and channel name, read back in
 * rowid order, so choosing a channel again moves it to the end.
 */
package com.gartetor.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.gartetor.document.RssDownloadCollectionsInfo;
import com.gartetor.document.UserSettingInfo;

import java.util.ArrayList;
import java.util.List;

/** Per user: the offline settings (user_setting) and the channels chosen for offline reading (rss_offline). */
public class SqliteUserSettingDao extends SQLiteOpenHelper {

	private static SqliteUserSettingDao instance;

	private SqliteUserSettingDao(Context context) {
		super(context, "user_setting.sqlite3", null, 1);
	}

	public static synchronized SqliteUserSettingDao getInstance(Context context) {
		if (instance == null) {
			// The application context is kept so that the long-lived singleton does not hold on to
			// an activity that was passed in.
			instance = new SqliteUserSettingDao(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE user_setting (username TEXT PRIMARY KEY, wifiOnly INTEGER)");
		db.execSQL("CREATE TABLE rss_offline (username TEXT, name TEXT, url TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** The user's settings, null when none are stored. */
	public UserSettingInfo get(String username) {
		Cursor c = getReadableDatabase().rawQuery("SELECT wifiOnly FROM user_setting WHERE username = ?", new String[] { username });
		try {
			if (!c.moveToFirst()) {
				return null;
			}
			UserSettingInfo info = new UserSettingInfo();
			info.setUsername(username);
			// wifiOnly is copied back as the stored integer, with no check that it is 0 or 1.
			info.setWifiOnly(c.getInt(0));
			return info;
		} finally {
			c.close();
		}
	}

	public void save(UserSettingInfo info) {
		ContentValues values = new ContentValues();
		values.put("username", info.getUsername());
		values.put("wifiOnly", info.getWifiOnly());
		// replace acts as INSERT OR REPLACE on the username primary key, so a second save for the
		// same user overwrites the first row.
		getWritableDatabase().replace("user_setting", null, values);
	}

	/** The channels the user chose for offline reading, in the order chosen. */
	public List<RssDownloadCollectionsInfo> getOfflineChannels(String username) {
		List<RssDownloadCollectionsInfo> out = new ArrayList<RssDownloadCollectionsInfo>();
		// Progress is not stored, so each returned item starts at 0.
		Cursor c = getReadableDatabase().rawQuery("SELECT name, url FROM rss_offline WHERE username = ? ORDER BY rowid", new String[] { username });
		while (c.moveToNext()) {
			out.add(new RssDownloadCollectionsInfo(c.getString(0), c.getString(1)));
		}
		c.close();
		return out;
	}

	/** Adds the channel to the user's offline channels, or takes it off. */
	public void setOfflineChannel(String username, String name, String url, boolean chosen) {
		SQLiteDatabase db = getWritableDatabase();
		// Deleting first means choosing twice leaves a single row; matching is by name only, so a
		// new url replaces the old one and the row gets a new rowid.
		db.delete("rss_offline", "username = ? AND name = ?", new String[] { username, name });
		if (chosen) {
			ContentValues values = new ContentValues();
			values.put("username", username);
			values.put("name", name);
			values.put("url", url);
			db.insert("rss_offline", null, values);
		}
	}
}

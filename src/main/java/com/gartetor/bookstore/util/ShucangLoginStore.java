/*
 * Saves and reads one username/password pair in a private SharedPreferences file.
 */
package com.gartetor.bookstore.util;

import android.content.Context;
import android.content.SharedPreferences;

public class ShucangLoginStore {
	public static String bookstoreName = "书仓";
	private static String PREFS_NAME = "opds_shucang_login_info";
	private static String KEY_USERNAME = "username";
	private static String KEY_PASSWD = "passwd";

	public static void saveCredentials(Context context, String username,
			String passwd) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		prefs.edit().putString(KEY_USERNAME, username)
				.putString(KEY_PASSWD, passwd).commit();
	}

	/**
	 * Returns {username, password} only when a non-empty username is stored, otherwise null; the
	 * password may be empty.
	 */
	public static String[] getCredentials(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		if (prefs != null && !prefs.getString(KEY_USERNAME, "").equals("")) {
			return new String[] { prefs.getString(KEY_USERNAME, ""),
					prefs.getString(KEY_PASSWD, "") };
		} else {
			return null;
		}
	}
}

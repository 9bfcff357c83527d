package com.gartetor.school;

import android.content.Context;
import android.content.SharedPreferences;

/** The signed-in user, kept in the preferences "loginInfo": uid, user name and sign-in mode. */
public class SaveLoginInfo {

	public static final int LOGIN_ONLINE = 0;
	public static final int LOGIN_OFFLINE = 1;

	private static final String PREFS = "loginInfo";
	private static final String UID = "uid";
	private static final String USERNAME = "username";
	private static final String MODE = "mode";
	private static final String FEEDBACK_UNREAD = "feedbackUnReadCount";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/** The user's id, "" when nobody is signed in. */
	public static String getUid(Context context) {
		return prefs(context).getString(UID, "");
	}

	public static String getUsername(Context context) {
		return prefs(context).getString(USERNAME, "");
	}

	public static int getMode(Context context) {
		return prefs(context).getInt(MODE, LOGIN_ONLINE);
	}

	/** Keeps the user the sign-in answered. */
	public static void save(Context context, String uid, String username, int mode) {
		prefs(context).edit().putString(UID, uid).putString(USERNAME, username).putInt(MODE, mode).commit();
	}

	public static int getFeedbackUnReadCount(Context context) {
		return prefs(context).getInt(FEEDBACK_UNREAD, 0);
	}
}

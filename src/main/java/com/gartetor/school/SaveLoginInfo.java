package com.gartetor.school;

import android.content.Context;
import android.content.SharedPreferences;

/** The signed-in user, as the login stores it. */
public class SaveLoginInfo {

	private static final String PREFS = "login_info";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static String getUid(Context context) {
		return prefs(context).getString("uid", null);
	}

	public static String getUsername(Context context) {
		return prefs(context).getString("username", null);
	}
}

package com.chaoxing.core.util;

import android.content.Context;
import android.content.Intent;

/**
 * Counts the app's started screens: when the first one starts the app comes to the foreground and
 * {@link AppGlobalConfig#STARTACTIVITY} is sent; when the last one stops it goes to the background
 * and {@link AppGlobalConfig#STOPACTIVITY} is sent.
 */
public class AppRunningInBackground {

	private static AppRunningInBackground instance;

	private final Context context;
	private int created;
	private int started;

	private AppRunningInBackground(Context context) {
		// The application context is kept, so this singleton holds on to no screen.
		this.context = context.getApplicationContext();
	}

	public static synchronized AppRunningInBackground getInstance(Context context) {
		if (instance == null) {
			instance = new AppRunningInBackground(context);
		}
		return instance;
	}

	public void onCreate() {
		created++;
	}

	public void onStart() {
		// Only the 0-to-1 step broadcasts. Between screens the next one starts before the last one
		// stops, so the count stays above 0.
		if (started++ == 0 && AppGlobalConfig.STARTACTIVITY != null) {
			// setPackage keeps the broadcast inside this app.
			context.sendBroadcast(new Intent(AppGlobalConfig.STARTACTIVITY).setPackage(context.getPackageName()));
		}
	}

	public void onStop() {
		// The started > 0 check stops an unmatched stop from going negative, and only the 1-to-0
		// step broadcasts.
		if (started > 0 && --started == 0 && AppGlobalConfig.STOPACTIVITY != null) {
			context.sendBroadcast(new Intent(AppGlobalConfig.STOPACTIVITY).setPackage(context.getPackageName()));
		}
	}

	public boolean isInBackground() {
		return started == 0;
	}
}

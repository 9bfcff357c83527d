package com.gartetor.ui;

import android.app.Activity;
import android.net.Uri;

import com.gartetor.util.L;

/**
 * Reads the Intent that opened the main screen: a shared link (data with the share scheme) is
 * handed to {@link #getShareData()}, which each app extends for the share types it knows.
 */
public class MainHandler {

	protected Activity mActivity;

	public MainHandler(Activity activity) {
		this.mActivity = activity;
	}

	public void getIntentData() {
		Uri data = mActivity.getIntent() == null ? null : mActivity.getIntent().getData();
		if (data != null) {
			getShareData();
		}
	}

	/** A share type this app does not open: nothing is shown. */
	protected void getShareData() {
		L.i("MainHandler", "share link not handled: " + mActivity.getIntent().getData());
	}
}

package com.gartetor.weixin;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;

import com.chaoxing.share.Constants;

/**
 * The app's link to WeChat, another app on the device: it is registered with the app id of
 * {@link Constants#APP_ID_WEIXIN} and sends app data to WeChat as a text share.
 */
public class WxClientApi {

	/**
	 * WeChat's package name, used by both the install check and the send intent.
	 */
	private static final String WEIXIN_PACKAGE = "com.tencent.mm";

	private final Activity activity;
	private boolean registered;

	private WxClientApi(Activity activity) {
		this.activity = activity;
	}

	public static WxClientApi getInstance(Activity activity) {
		// A new instance on every call: registerApp must run on the same instance before
		// sendAppData, since registered starts false.
		return new WxClientApi(activity);
	}

	/** True when WeChat is on the device, so the app can share to it. */
	public boolean registerApp() {
		try {
			activity.getPackageManager().getPackageInfo(WEIXIN_PACKAGE, 0);
			// Being installed is not enough: without a WeChat app id the app counts as
			// unregistered.
			registered = Constants.APP_ID_WEIXIN != null;
		} catch (PackageManager.NameNotFoundException e) {
			registered = false;
		}
		return registered;
	}

	/** Sends the link with its title and description to WeChat; false when WeChat is not there. */
	public boolean sendAppData(Object extInfo, String url, String title, Bitmap thumb, String description, boolean toTimeline) {
		if (!registered) {
			return false;
		}
		// setPackage sends the intent straight to WeChat, with no chooser.
		Intent send = new Intent(Intent.ACTION_SEND).setPackage(WEIXIN_PACKAGE).setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, title);
		send.putExtra(Intent.EXTRA_TEXT, title + "\n" + description + "\n" + Constants.SHARE_START + url);
		activity.startActivity(send);
		return true;
	}
}

package com.gartetor.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import com.chaoxing.core.widget.CustomerDialog;
import com.gartetor.util.NetUtil;
import com.gartetor.util.ProductConfig;
import com.gartetor.yueduxian.R;

import org.json.JSONObject;

/**
 * Asks the server for the newest version of this product and, when it is newer than the one
 * running, offers to download it. While the screen is paused the offer waits until it resumes.
 */
public class UpdateVersionHandler {

	public static final String VERSION_URL = "http://api.service.example/apis/other/version.jspx?productId=%d&version=%s&clientType=%s";

	private final Activity activity;
	private boolean paused;
	private JSONObject pendingOffer;

	public UpdateVersionHandler(Activity activity) {
		this.activity = activity;
	}

	public void checkVersion() {
		new AsyncTask<Void, Void, JSONObject>() {
			@Override
			protected JSONObject doInBackground(Void... params) {
				String json = NetUtil.getString(String.format(VERSION_URL, ProductConfig.productId,
						Uri.encode(ProductConfig.version), Uri.encode(ProductConfig.clientType)));
				try {
					JSONObject obj = new JSONObject(json);
					return obj.optInt("result") == 1 ? obj.optJSONObject("msg") : null;
				} catch (Exception e) {
					return null;
				}
			}

			@Override
			protected void onPostExecute(JSONObject version) {
				if (version != null && isNewer(version.optString("version"), ProductConfig.version)) {
					pendingOffer = version;
					offer();
				}
			}
		}.execute();
	}

	public void setPaused(boolean paused) {
		this.paused = paused;
		offer();
	}

	private void offer() {
		if (paused || pendingOffer == null || activity.isFinishing()) {
			return;
		}
		final String url = pendingOffer.optString("url");
		pendingOffer = null;
		new CustomerDialog(activity).setTitle(R.string.update_version_title)
				.setMessage(R.string.update_version_message)
				.setPositiveButton(R.string.update_version_download, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					}
				}).setNegativeButton(R.string.cancel, null).show();
	}

	/** True when version a (like "6.3.0") is after version b. */
	static boolean isNewer(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int p = i < x.length ? parse(x[i]) : 0, q = i < y.length ? parse(y[i]) : 0;
			if (p != q) {
				return p > q;
			}
		}
		return false;
	}

	private static int parse(String part) {
		try {
			return Integer.parseInt(part.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}

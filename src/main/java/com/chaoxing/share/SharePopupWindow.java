package com.chaoxing.share;

import android.app.Activity;
import android.content.Intent;

import com.chaoxing.share.document.ShareBean;

/**
 * Asks where to share (the apps of the device that take text) and sends the listener's share data
 * there as text: subject, content and the link {@link Constants#SHARE_START} + url.
 */
public class SharePopupWindow {

	private final Activity activity;
	private final ShareListener listener;

	public SharePopupWindow(Activity activity, ShareListener listener) {
		this.activity = activity;
		this.listener = listener;
	}

	public void show() {
		// The bean is asked for only when the window is shown, so it is built at the moment of
		// sharing.
		ShareBean bean = listener.getShareBean();
		if (bean == null) {
			return;
		}
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, bean.getSubject());
		// The parts are joined with +, so a null part shows up as the text "null".
		send.putExtra(Intent.EXTRA_TEXT, bean.getSubject() + "\n" + bean.getContent() + "\n"
				+ Constants.SHARE_START + bean.getUrl());
		activity.startActivity(Intent.createChooser(send, bean.getSubject()));
	}
}

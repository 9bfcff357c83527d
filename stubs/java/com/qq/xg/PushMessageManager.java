package com.qq.xg;

import android.content.Context;

/** Stand-in for the push SDK's message manager: it holds the listener that push messages are handed to. */
public class PushMessageManager {

	/** Receives a push message. */
	public interface OnMessageListener {
		void onMessage(Context context, String title, String content);
	}

	private static final PushMessageManager INSTANCE = new PushMessageManager();

	private OnMessageListener listener;

	public static PushMessageManager getInstance() {
		return INSTANCE;
	}

	public OnMessageListener getListener() {
		return listener;
	}

	public void setListener(OnMessageListener listener) {
		this.listener = listener;
	}
}

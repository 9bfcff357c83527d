package com.gartetor.message.push;

import com.gartetor.util.L;

/** Receives the messages the push service delivers. */
public class PushMessageListener {

	public void onMessage(String title, String content) {
		L.i("PushMessageListener", title + ": " + content);
	}
}

/*
 * Stand-in for the reader's path handler (it receives the path server's answers for the
 * document reader, which is not part of this source tree): each message is handed to onResponse
 * with its code as text and its PathResponse, if any.
 */
package com.chaoxing.pathserver;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

public abstract class PathHandler extends Handler {

	protected Activity activity;

	public PathHandler attach(Activity activity) {
		this.activity = activity;
		return this;
	}

	@Override
	public void handleMessage(Message msg) {
		onResponse(String.valueOf(msg.what),
				msg.obj instanceof PathResponse ? (PathResponse) msg.obj : null);
	}

	protected abstract void onResponse(String result, PathResponse response);
}

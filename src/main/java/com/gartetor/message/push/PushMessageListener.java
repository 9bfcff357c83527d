/*
 * Logs each push message delivered, then opens the configured main screen;
 * PushConfig.APP_MAIN_ACTIVITY must hold a class name before a message arrives.
 */
package com.gartetor.message.push;

import android.content.Context;
import android.content.Intent;

import com.gartetor.push.PushConfig;
import com.gartetor.util.L;
import com.qq.xg.PushMessageManager;

/** Receives the messages the push service delivers: a clicked message opens PushConfig.APP_MAIN_ACTIVITY. */
public class PushMessageListener implements PushMessageManager.OnMessageListener {

	@Override
	public void onMessage(Context context, String title, String content) {
		L.i("PushMessageListener", title + ": " + content);
		// NEW_TASK is needed because the given context need not be an activity.
		context.startActivity(new Intent().setClassName(context, PushConfig.APP_MAIN_ACTIVITY)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}
}

package com.qq.xg.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.qq.xg.PushMessageManager;
import com.tencent.android.tpush.XGPushClickedResult;

/**
 * Stand-in for the push SDK's message receiver (no push service runs here): a notification click
 * arrives as the broadcast {@link #ACTION_CLICKED} with the message's title and content; the click is
 * handed on to the listener that {@link PushMessageManager} holds.
 */
public class MessageReceiver extends BroadcastReceiver {

	public static final String ACTION_CLICKED = "com.qq.xg.action.NOTIFICATION_CLICKED";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (ACTION_CLICKED.equals(intent.getAction())) {
			onNotifactionClickedResult(context,
					new XGPushClickedResult(intent.getStringExtra("title"), intent.getStringExtra("content")));
		}
	}

	public void onNotifactionClickedResult(Context context, XGPushClickedResult message) {
		PushMessageManager.OnMessageListener listener = PushMessageManager.getInstance().getListener();
		if (listener != null) {
			listener.onMessage(context, message.getTitle(), message.getContent());
		}
	}
}

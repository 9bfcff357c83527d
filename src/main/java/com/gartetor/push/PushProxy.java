package com.gartetor.push;

import android.app.Activity;
import android.content.Context;

import com.gartetor.message.push.PushMessageListener;
import com.qq.xg.PushMessageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's entry to the push service: it registers the listener with the push SDK's message manager
 * (a stand-in here, which hands on notification clicks) and keeps the registered screens until they
 * are destroyed.
 */
public class PushProxy {

	private static final PushProxy INSTANCE = new PushProxy();

	private final List<Activity> clients = new ArrayList<Activity>();

	public static PushProxy getInstance() {
		return INSTANCE;
	}

	public void initPushService(Context context, PushMessageListener listener) {
		PushMessageManager.getInstance().setListener(listener);
	}

	public void addClient(Activity activity) {
		if (!clients.contains(activity)) {
			clients.add(activity);
		}
	}

	public void removeClient(Activity activity) {
		clients.remove(activity);
	}
}

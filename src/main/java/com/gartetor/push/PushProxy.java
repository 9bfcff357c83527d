package com.gartetor.push;

import android.app.Activity;
import android.content.Context;

import com.gartetor.message.push.PushMessageListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's entry to the push service. The push service itself commands other machines, so it is
 * a plain stand-in here: it keeps the listener and the registered screens and delivers nothing.
 */
public class PushProxy {

	private static final PushProxy INSTANCE = new PushProxy();

	private PushMessageListener listener;
	private final List<Activity> clients = new ArrayList<Activity>();

	public static PushProxy getInstance() {
		return INSTANCE;
	}

	public void initPushService(Context context, PushMessageListener listener) {
		this.listener = listener;
	}

	public void addClient(Activity activity) {
		if (!clients.contains(activity)) {
			clients.add(activity);
		}
	}
}

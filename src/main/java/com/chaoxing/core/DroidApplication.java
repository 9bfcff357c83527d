package com.chaoxing.core;

import android.app.Activity;
import android.app.Application;

import java.util.ArrayList;
import java.util.List;

/**
 * Base application of the library modules: keeps the open activities so that the whole app can be
 * closed at once, and lets each app set its global variables when it starts.
 */
public abstract class DroidApplication extends Application {

	private final List<Activity> activities = new ArrayList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		// This runs once per process, before any activity of the app is created.
		initGlobalVariables();
	}

	protected abstract void initGlobalVariables();

	public void addActivity(Activity activity) {
		// Adding the same activity twice keeps a single entry.
		if (!activities.contains(activity)) {
			activities.add(activity);
		}
	}

	public void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	/** Finishes every open activity, the newest first. */
	public void exit() {
		// finish() does not run onDestroy at once, so removeActivity comes later. That is why the
		// list is cleared here.
		for (int i = activities.size() - 1; i >= 0; i--) {
			activities.get(i).finish();
		}
		activities.clear();
	}
}

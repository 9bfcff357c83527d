package com.gartetor;

import android.content.Intent;

import com.chaoxing.core.DroidApplication;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Application of the gartetor modules: besides the open activities it keeps the actions of the
 * services the screens started, and stops them when the app exits.
 */
public abstract class BaseRoboApplication extends DroidApplication {

	/**
	 * A LinkedHashSet keeps the start order and skips duplicates, so each service is stopped once.
	 */
	private final Set<String> services = new LinkedHashSet<String>();

	public void addService(String action) {
		services.add(action);
	}

	@Override
	public void exit() {
		super.exit();
		for (String action : services) {
			// The package makes the intent explicit; Android rejects implicit service intents from
			// 5.0 on.
			stopService(new Intent(action).setPackage(getPackageName()));
		}
		// Cleared, so a later exit does not stop these services again.
		services.clear();
	}
}

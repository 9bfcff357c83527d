package com.chaoxing.core;

import android.app.Activity;
import android.os.Bundle;

/** Base screen of the library modules: kept in the application's list of open screens. */
public class DefaultActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only a DroidApplication keeps the list; under any other application the screen is not
		// tracked.
		if (getApplication() instanceof DroidApplication) {
			((DroidApplication) getApplication()).addActivity(this);
		}
	}

	@Override
	protected void onDestroy() {
		// The screen is removed on destroy so exit() never finishes it again.
		if (getApplication() instanceof DroidApplication) {
			((DroidApplication) getApplication()).removeActivity(this);
		}
		super.onDestroy();
	}
}

package com.chaoxing.core;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/** Base screen with fragments of the library modules: kept in the application's list of open screens. */
public class DefaultFragmentActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only a DroidApplication keeps the list; under any other application this screen is not
		// tracked.
		if (getApplication() instanceof DroidApplication) {
			((DroidApplication) getApplication()).addActivity(this);
		}
	}

	@Override
	protected void onDestroy() {
		// The screen is removed on destroy so the list does not hold it after it finished.
		if (getApplication() instanceof DroidApplication) {
			((DroidApplication) getApplication()).removeActivity(this);
		}
		super.onDestroy();
	}
}

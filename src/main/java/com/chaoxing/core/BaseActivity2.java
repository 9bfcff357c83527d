package com.chaoxing.core;

import android.content.Intent;
import android.support.v4.app.Fragment;

import roboguice.activity.RoboFragmentActivity;

/**
 * Base screen of the library modules that hold fragments: a FragmentActivity whose fields RoboGuice
 * injects, with the app's resources looked up by name.
 */
public class BaseActivity2 extends RoboFragmentActivity {

	public int getLayoutId(String name) {
		return ResourceUtils.getLayoutId(this, name);
	}

	public int getId(String name) {
		return ResourceUtils.getId(this, name);
	}

	public int getStringId(String name) {
		return ResourceUtils.getStringId(this, name);
	}

	public int getDrawableId(String name) {
		return ResourceUtils.getDrawableId(this, name);
	}

	public int getAnimId(String name) {
		return ResourceUtils.getAnimId(this, name);
	}

	/**
	 * A result of a request the screen itself started is handed to its fragments too: the cloud
	 * screens' search launcher starts the search from the activity and reads the result in the
	 * fragment. Requests a fragment started reach only that fragment, as before.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The support library puts a fragment's index in the upper 16 bits of its request code,
		// and super has already delivered those. For example, 0x00010005 is skipped and 5 is
		// passed on.
		if ((requestCode & 0xffff0000) != 0 || getSupportFragmentManager().getFragments() == null) {
			return;
		}
		for (Fragment fragment : getSupportFragmentManager().getFragments()) {
			// The fragment list can hold null slots for removed fragments.
			if (fragment != null) {
				fragment.onActivityResult(requestCode, resultCode, data);
			}
		}
	}
}

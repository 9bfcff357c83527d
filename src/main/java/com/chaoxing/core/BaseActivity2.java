package com.chaoxing.core;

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
}

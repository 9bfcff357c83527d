/*
 * Hosts UploadListFragment in its container, adding it only on first creation because the fragment
 * manager restores it after recreation, and plays an exit animation on finish.
 */
package com.gartetor.cloud.upload;

import android.os.Bundle;

import com.chaoxing.core.BaseActivity2;

public class UploadListActivity extends BaseActivity2 {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayoutId("fragment_container"));
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.replace(getId("container"), new UploadListFragment()).commit();
		}
	}
	
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(getAnimId("scale_in_left"), getAnimId("slide_out_right"));
	}
}

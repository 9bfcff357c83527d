/*
 * Shows one cloud folder by placing a CloudFileListFragment in its container, with the intent
 * extras as the fragment's arguments.
 */
package com.gartetor.cloud;

import android.os.Bundle;

import com.chaoxing.core.BaseActivity2;

public class CloudFileActivity extends BaseActivity2 {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayoutId("fragment_container"));
		
		// After a recreation the fragment manager restores the existing fragment, so a new one is
		// added only on the first creation.
		if (savedInstanceState == null) {
			Bundle bundle = getIntent().getExtras();
			CloudFileListFragment fragment = new CloudFileListFragment();
			fragment.setArguments(bundle);
			
			getSupportFragmentManager().beginTransaction()
				.replace(getId("container"), fragment).commit();
		}
	}
	
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(getAnimId("scale_in_left"), getAnimId("slide_out_right"));
	}

}

/*
 * Base activity that registers itself with the DroidApplication on create and removes itself on
 * destroy. It forwards onCreate, onStart and onStop to AppRunningInBackground and applies the
 * stored screen brightness each time it starts.
 */
package com.gartetor.yueduxian.widget;

import android.os.Bundle;

import com.chaoxing.core.DroidApplication;
import com.chaoxing.core.util.AppGlobalConfig;
import com.chaoxing.core.util.AppRunningInBackground;
import com.chaoxing.core.util.ScreenBrightnessTool;

import roboguice.activity.RoboFragmentActivity;

public class WHTDefaultFragmentActivity extends RoboFragmentActivity {
	
	private AppRunningInBackground appRunningInBackground = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((DroidApplication)getApplication()).addActivity(this); 
    	
		appRunningInBackground = AppRunningInBackground.getInstance(getApplicationContext());
		appRunningInBackground.onCreate();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		((DroidApplication)getApplication()).removeActivity(this);
	}
	@Override
	protected void onStart() {
		super.onStart();
		
		float br = AppGlobalConfig.getScreenBrightness(this);
		// The stored brightness is applied only when it is non-negative.
		if(br>=0){
			ScreenBrightnessTool.brightnessPreviewFromPercent(WHTDefaultFragmentActivity.this,br);
		}
		
		appRunningInBackground.onStart();
	}
	@Override
	protected void onStop() {
		super.onStop();
		
		appRunningInBackground.onStop();
	}
	
	
}

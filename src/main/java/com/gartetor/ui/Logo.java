package com.gartetor.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.gartetor.yueduxian.R;

/**
 * Splash screen: shows the logo for a moment, then opens the screen that
 * {@link #getMainIntent()} names and closes itself.
 */
public abstract class Logo extends Activity {

	protected static final long SPLASH_MILLIS = 1500;

	private final Handler handler = new Handler();

	private final Runnable startMain = new Runnable() {
		@Override
		public void run() {
			if (!isFinishing()) {
				startActivity(getMainIntent());
				finish();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.logo);
		handler.postDelayed(startMain, SPLASH_MILLIS);
	}

	@Override
	protected void onDestroy() {
		handler.removeCallbacks(startMain);
		super.onDestroy();
	}

	protected abstract Intent getMainIntent();
}

/*
 * Stand-in for the reader's path server screen (it prepares the pages of a document for the
 * document reader, which is not part of this source tree): a plain loading screen that runs the
 * subclass's handleIntent off the main thread.
 */
package com.chaoxing.pathserver;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import roboguice.activity.RoboActivity;

public abstract class PathServerActivity extends RoboActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView loading = new TextView(this);
		loading.setText("正在加载…");
		setContentView(loading);
	}

	/** Handles the launch intent in the background. */
	protected void startLoading() {
		final Intent intent = getIntent();
		new Thread(new Runnable() {
			@Override
			public void run() {
				handleIntent(intent);
			}
		}).start();
	}

	protected abstract int handleIntent(Intent intent);
}

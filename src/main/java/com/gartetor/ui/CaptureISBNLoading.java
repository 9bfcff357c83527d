package com.gartetor.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Shows the scanned code ("CaptureIsbn") while it is looked up. No lookup service for scanned
 * codes is known to this app, so it answers "not processed" (RESULT_CANCELED) and closes.
 */
public class CaptureISBNLoading extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setGravity(Gravity.CENTER);
		text.setText(getIntent().getStringExtra("CaptureIsbn"));
		setContentView(text);
		setResult(RESULT_CANCELED);
		finish();
	}
}

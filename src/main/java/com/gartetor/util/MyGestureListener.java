package com.gartetor.util;

import android.content.Context;

/** A fling to the right calls {@link #onFling2Right()} (the screen's "back" swipe). */
public class MyGestureListener extends GestureBackListener {

	public MyGestureListener(Context context) {
		super(context);
	}

	@Override
	public void onBack() {
		// Ends the back chain here; the result of onFling2Right is not used.
		onFling2Right();
	}

	public boolean onFling2Right() {
		return true;
	}
}

package com.gartetor.util;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Swipe navigation of a screen: a mainly horizontal fling to the right means "back", to the left
 * "forward". Screens override the back callback under one of its names (onGestureBack, onSwipeBack,
 * onBackGesture, onFlingBack, onBack: each passes on to the next) and may override onFlingForward.
 */
public abstract class GestureBackListener extends GestureDetector.SimpleOnGestureListener {

	/** Shortest horizontal travel of a fling that counts, in dp, and its least speed, in dp/s. */
	private static final int MIN_DISTANCE = 50;
	private static final int MIN_VELOCITY = 50;

	private final float density;

	public GestureBackListener(Context context) {
		// Density is read once; thresholds scale with it, e.g. 50dp is 75px at density 1.5.
		density = context.getResources().getDisplayMetrics().density;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// A fling missing either event is not used.
		if (e1 == null || e2 == null) {
			return false;
		}
		float dx = e2.getX() - e1.getX();
		float dy = e2.getY() - e1.getY();
		// Rejected when travel or speed is short, or when it moves at least as far vertically as
		// horizontally, so an exact diagonal fails.
		if (Math.abs(dx) < MIN_DISTANCE * density || Math.abs(velocityX) < MIN_VELOCITY * density
				|| Math.abs(dx) <= Math.abs(dy)) {
			return false;
		}
		if (dx > 0) {
			// A back fling is always consumed, whether or not a screen overrides a callback.
			onGestureBack();
			return true;
		}
		return onFlingForward();
	}

	public void onGestureBack() {
		onSwipeBack();
	}

	public void onSwipeBack() {
		onBackGesture();
	}

	public void onBackGesture() {
		onFlingBack();
	}

	public void onFlingBack() {
		onBack();
	}

	/**
	 * The end of the chain: does nothing unless overridden.
	 */
	public void onBack() {
	}

	/** A fling to the left; true when it was used. */
	public boolean onFlingForward() {
		return false;
	}
}

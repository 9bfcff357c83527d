/*
 * Passes each touch event to the detector set by setGestureDetector before the normal dispatch to
 * children, so a swipe is seen even when a child consumes the touch.
 */
package com.gartetor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/** A RelativeLayout that lets a gesture detector see every touch on its children (for swipe-back). */
public class GestureRelativeLayout extends RelativeLayout {

	private GestureDetector gestureDetector;

	public GestureRelativeLayout(Context context) {
		super(context);
	}

	public GestureRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setGestureDetector(GestureDetector gestureDetector) {
		this.gestureDetector = gestureDetector;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (gestureDetector != null) {
			// The detector's return value is ignored, so a detected gesture never stops the event
			// from reaching the children.
			gestureDetector.onTouchEvent(event);
		}
		return super.dispatchTouchEvent(event);
	}
}

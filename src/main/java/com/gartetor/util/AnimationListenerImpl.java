package com.gartetor.util;

import android.view.animation.Animation;

/** An animation listener that does nothing; callers override the stages they need. */
public class AnimationListenerImpl implements Animation.AnimationListener {

	/**
	 * Empty bodies, not abstract ones, so a subclass overrides only the stages it needs.
	 */
	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}

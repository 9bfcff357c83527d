/*
 * Builds a frame holding a centred progress bar. Each time the frame is attached to a window it
 * fades in over DURATION milliseconds and sets animationEnded when the fade finishes.
 * setAnimationEndListener reads that same flag, so the listener is called whether it is set before
 * or after the fade ends.
 */
package com.gartetor.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * A full-screen spinner that fades in once when shown; the listener hears when that animation ends
 * (at once if it has already ended when the listener is set).
 */
public class LoadingView extends FrameLayout {

	private static final int DURATION = 500;

	private OnAnimationEndListener animationEndListener;
	/**
	 * Set when the first fade ends and never cleared. A later reattach starts a new fade, whose
	 * end calls the listener again.
	 */
	private boolean animationEnded;

	public LoadingView(Context context) {
		super(context);
		addView(new ProgressBar(context), new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		AlphaAnimation animation = new AlphaAnimation(0f, 1f);
		animation.setDuration(DURATION);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				animationEnded = true;
				if (animationEndListener != null) {
					animationEndListener.onAnimationEnd();
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
		startAnimation(animation);
	}

	public void setAnimationEndListener(OnAnimationEndListener listener) {
		animationEndListener = listener;
		// Covers a listener set after the fade has ended, which would otherwise never hear of it.
		// Passing null only removes the current listener.
		if (animationEnded && listener != null) {
			listener.onAnimationEnd();
		}
	}

	public interface OnAnimationEndListener {
		void onAnimationEnd();
	}
}

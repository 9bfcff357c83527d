package com.gartetor.scholarship.util;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/** The slides of a page that is swapped left or right. */
public class AnimationFactory {

	private static final long DURATION = 300;

	private static Animation slide(float fromX, float toX) {
		Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, fromX,
				Animation.RELATIVE_TO_PARENT, toX, Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0);
		animation.setDuration(DURATION);
		return animation;
	}

	public static Animation getMoveFromRightAnimation() {
		return slide(1, 0);
	}

	public static Animation getMoveToLeftmAnimation() {
		return slide(0, -1);
	}

	public static Animation getMoveFromLeftmAnimation() {
		return slide(-1, 0);
	}

	public static Animation getMoveToRightAnimation() {
		return slide(0, 1);
	}

	public static Animation nextThisAnimation() {
		return getMoveFromRightAnimation();
	}

	public static Animation nextOtherAnimation() {
		return getMoveToLeftmAnimation();
	}

	public static Animation prevThisAnimation() {
		return getMoveFromLeftmAnimation();
	}

	public static Animation prevOtherAnimation() {
		return getMoveToRightAnimation();
	}
}

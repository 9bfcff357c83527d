package com.gartetor.util;

import android.app.Activity;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.chaoxing.core.ResourceUtils;

/** Screen transitions shared by the modules. */
public class ActivityHelper {

	/** Closes the screen with the slide-back transition. */
	public static void back(Activity activity) {
		// finish comes first; the transition set right after it replaces the default closing one.
		activity.finish();
		// The animations are looked up by resource name at run time.
		activity.overridePendingTransition(ResourceUtils.getAnimId(activity, "scale_in_left"),
				ResourceUtils.getAnimId(activity, "slide_out_right"));
	}

	/**
	 * The same as back.
	 */
	public static void goBack(Activity activity) {
		back(activity);
	}

	/** Plays the animation resource on the view. */
	public static void startAnimation(View view, int animId) {
		view.startAnimation(AnimationUtils.loadAnimation(view.getContext(), animId));
	}
}

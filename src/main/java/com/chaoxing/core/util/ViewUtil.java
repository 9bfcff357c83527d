package com.chaoxing.core.util;

import android.app.Activity;
import android.view.View;

/** Finds a view of a screen or inside a view by its id. */
public class ViewUtil {

	public static View findView(Activity activity, int id) {
		// The result is null when the screen has no view with that id.
		return activity.findViewById(id);
	}

	public static View findChildView(View parent, int id) {
		return parent.findViewById(id);
	}
}

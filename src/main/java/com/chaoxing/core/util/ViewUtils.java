package com.chaoxing.core.util;

import android.view.View;

/** The views' name for {@link ViewUtil#findChildView}. */
public class ViewUtils {

	public static View findView(View parent, int id) {
		// This behaves the same as ViewUtil.findChildView and is null when no child has the id.
		return ViewUtil.findChildView(parent, id);
	}
}

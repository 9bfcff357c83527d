package com.chaoxing.core.util;

import android.app.Activity;
import android.view.WindowManager;

/** Sets a screen's brightness. */
public class ScreenBrightnessTool {

	/** Shows the screen at the given brightness, 0 (darkest) to 1 (brightest). */
	public static void brightnessPreviewFromPercent(Activity activity, float percent) {
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		// A negative value means the system brightness and 0 can darken the screen fully, so input
		// is clamped to 0.01 to 1. For example, -0.2 gives 0.01 and 1.5 gives 1.
		lp.screenBrightness = Math.max(0.01f, Math.min(1f, percent));
		activity.getWindow().setAttributes(lp);
	}
}

package com.chaoxing.core.util;

import android.app.Activity;

/** Other name of {@link MessageUtils}. */
public class MessageUtil {

	public static void show(Activity activity, String message) {
		// This does the same as MessageUtils.show, so either name may be called.
		MessageUtils.show(activity, message);
	}
}

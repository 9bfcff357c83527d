/*
 * Each event is only written to the log under the "StatWrapper" tag. The context is unused, and
 * each activity contributes just its simple class name.
 */
package com.gartetor.util;

import android.app.Activity;
import android.content.Context;

/** Reports the app's usage events to the statistics queue. */
public class StatWrapper {

	public static void onScanBarcode(Context context) {
		L.i("StatWrapper", "scan barcode");
	}

	public static void onResume(Activity activity) {
		L.i("StatWrapper", "resume " + activity.getClass().getSimpleName());
	}

	public static void onPause(Activity activity) {
		L.i("StatWrapper", "pause " + activity.getClass().getSimpleName());
	}
}

/*
 * Receives current and total progress counts forwarded unchanged by ImageManager from the
 * library's progress callback.
 */
package com.gartetor.image.loader;

import android.view.View;

public interface ProgressListener {
	
	void onProgressUpdate(String imageUri, View view, int current, int total);
	
}

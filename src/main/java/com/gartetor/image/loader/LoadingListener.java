/*
 * Callback contract for a single image load; ImageManager forwards the library's started, failed,
 * complete and cancelled events here, with failures turned into LoadingException.
 */
package com.gartetor.image.loader;

import android.graphics.Bitmap;
import android.view.View;

public interface LoadingListener {
	
	void onStarted(String imageUri, View view);
	
	void onFailed(String imageUri, View view, LoadingException exception);
	
	void onComplete(String imageUri, View view, Bitmap loadedImage);
	
	void onCancelled(String imageUri, View view);
}

/*
 * No-op LoadingListener: every callback is empty, so a subclass overrides only the events it
 * needs, such as onComplete.
 */
package com.gartetor.image.loader;

import android.graphics.Bitmap;
import android.view.View;

public class SimpleLoadingListener implements LoadingListener {

	@Override
	public void onStarted(String imageUri, View view) {
	}

	@Override
	public void onFailed(String imageUri, View view, LoadingException exception) {
	}

	@Override
	public void onComplete(String imageUri, View view, Bitmap loadedImage) {
	}

	@Override
	public void onCancelled(String imageUri, View view) {
	}

}

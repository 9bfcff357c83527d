package com.gartetor.image.loader;

import android.graphics.Bitmap;

/** Older name of {@link ImageManager}: each call is the ImageManager call of the same job. */
public class SSImageLoader {

	/**
	 * This class keeps no state of its own, and every call goes to ImageManager.getInstance(). One
	 * eagerly created instance therefore serves all callers.
	 */
	private static final SSImageLoader INSTANCE = new SSImageLoader();

	public static SSImageLoader getInstance() {
		return INSTANCE;
	}

	public void loadImage(String uri, LoadingListener listener) {
		ImageManager.getInstance().load(uri, listener);
	}

	public Bitmap loadLocalImageSync(String path) {
		return ImageManager.getInstance().loadSyncFromFile(path);
	}

	public Bitmap loadLocalImageSync(String path, ImageDimensions size) {
		return ImageManager.getInstance().loadSyncFromFileWithSize(path, size);
	}
}

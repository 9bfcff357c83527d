/*
 * Initialises the shared image loader when the application is created, with memory and disk
 * caching as the default for every image it shows.
 */
package com.gartetor;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Application of the portal apps: starts the image loader that
 * {@link com.gartetor.image.loader.ImageManager} wraps.
 */
public abstract class GarteTorRoboApplication extends BaseRoboApplication {

	@Override
	public void onCreate() {
		super.onCreate();
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true).build();
		// Runs before any screen opens, so the singleton is ready before any image is displayed.
		ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
				.defaultDisplayImageOptions(options).build());
	}
}

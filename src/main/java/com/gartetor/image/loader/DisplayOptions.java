/*
 * Immutable set of image display settings built through the nested Builder: placeholder images for
 * loading, empty URI and failure, memory and disk cache flags, bitmap decoding options, a start
 * delay and an optional DisplayEffect. The private constructor copies each Builder field once, so
 * later setter calls on the Builder do not change an already built instance. ImageManager
 * translates these settings into the image loader library's own options. Static factories give the
 * all-default set and two RGB_565 variants.
 */
package com.gartetor.image.loader;

import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory.Options;
import android.graphics.drawable.Drawable;

public class DisplayOptions {

	private final int loadingImageRes;
	private final int emptyUriImageRes;
	private final int failImageRes;
	
	private final Drawable loadingDrawable;
	private final Drawable emptyUriDrawable;
	private final Drawable failDrawable;

	private final boolean cacheInMemory;
	private final boolean cacheOnDisk;

	/**
	 * Held by reference: the same Options object given to the Builder is handed on to the loader
	 * for decoding.
	 */
	private final Options decodingOptions;
	private final int delayBeforeLoading;

	private final DisplayEffect displayer;
	
	private DisplayOptions(Builder builder) {
		loadingImageRes = builder.loadingImageRes;
		emptyUriImageRes = builder.emptyUriImageRes;
		failImageRes = builder.failImageRes;

		loadingDrawable = builder.loadingDrawable;
		emptyUriDrawable = builder.emptyUriDrawable;
		failDrawable = builder.failDrawable;
		
		cacheInMemory = builder.cacheInMemory;
		cacheOnDisk = builder.cacheOnDisk;
	
		decodingOptions = builder.decodingOptions;
		delayBeforeLoading = builder.delayBeforeLoading;
		
		displayer = builder.displayer;
	}
	
	/**
	 * Every value comes from Builder defaults: no placeholders (0 and null), both caches off, a
	 * fresh Options, no delay and no displayer.
	 */
	public static DisplayOptions createDefault() {
		return new Builder().build();
	}

	public int getLoadingImageRes() {
		return loadingImageRes;
	}

	public int getEmptyUriImageRes() {
		return emptyUriImageRes;
	}

	public int getFailImageRes() {
		return failImageRes;
	}

	public Drawable getLoadingDrawable() {
		return loadingDrawable;
	}

	public Drawable getEmptyUriDrawable() {
		return emptyUriDrawable;
	}

	public Drawable getFailDrawable() {
		return failDrawable;
	}

	public boolean isCacheInMemory() {
		return cacheInMemory;
	}

	public boolean isCacheOnDisk() {
		return cacheOnDisk;
	}

	public Options getDecodingOptions() {
		return decodingOptions;
	}

	public int getDelayBeforeLoading() {
		return delayBeforeLoading;
	}

	public DisplayEffect getDisplayer() {
		return displayer;
	}

	/**
	 * RGB_565 stores two bytes per pixel instead of four for ARGB_8888, halving bitmap memory but
	 * dropping alpha; both caches are off.
	 */
	public static DisplayOptions createRgb565() {
		Options options = new Options();
		options.inPreferredConfig = Config.RGB_565;
		
		return new Builder()
			.setDecodingOptions(options)
			.setCacheInMemory(false)
			.setCacheOnDisk(false)
			.build();
	}
	
	/**
	 * Same as createRgb565 except the caller chooses memory caching; disk caching stays off either
	 * way.
	 */
	public static DisplayOptions createRgb565WithMemoryCache(boolean cacheInMemory) {
		Options options = new Options();
		options.inPreferredConfig = Config.RGB_565;
		
		return new Builder()
			.setDecodingOptions(options)
			.setCacheInMemory(cacheInMemory)
			.setCacheOnDisk(false)
			.build();
	}
	
	/**
	 * Fluent builder: each setter returns this so calls chain, and any field never set keeps the
	 * default below.
	 */
	public static class Builder {
		
		private int loadingImageRes = 0;
		private int emptyUriImageRes = 0;
		private int failImageRes = 0;

		private Drawable loadingDrawable = null;
		private Drawable emptyUriDrawable = null;
		private Drawable failDrawable = null;
		
		private boolean cacheInMemory = false;
		private boolean cacheOnDisk = false;
	
		/**
		 * Starts non-null and setDecodingOptions rejects null, so a built DisplayOptions always
		 * carries decoding options.
		 */
		private Options decodingOptions = new Options();
		private int delayBeforeLoading = 0;

		private DisplayEffect displayer = null;
		
		public Builder setLoadingImageRes(int loadingImageRes) {
			this.loadingImageRes = loadingImageRes;
			return this;
		}
		
		public Builder setLoadingDrawable(Drawable loadingDrawable) {
			this.loadingDrawable = loadingDrawable;
			return this;
		}
		
		public Builder setEmptyUriImageRes(int emptyUriImageRes) {
			this.emptyUriImageRes = emptyUriImageRes;
			return this;
		}
		
		public Builder setEmptyUriDrawable(Drawable emptyUriDrawable) {
			this.emptyUriDrawable = emptyUriDrawable;
			return this;
		}
		
		public Builder setFailImageRes(int failImageRes) {
			this.failImageRes = failImageRes;
			return this;
		}
		
		public Builder setFailDrawable(Drawable failDrawable) {
			this.failDrawable = failDrawable;
			return this;
		}
		
		public Builder setCacheInMemory(boolean cacheInMemory) {
			this.cacheInMemory = cacheInMemory;
			return this;
		}
		
		public Builder setCacheOnDisk(boolean cacheOnDisk) {
			this.cacheOnDisk = cacheOnDisk;
			return this;
		}
		
		public Builder setDecodingOptions(Options decodingOptions) {
			// Throws before assignment, so a rejected call leaves the previous options in place.
			if (decodingOptions == null) throw new IllegalArgumentException("decodingOptions can't be null");
			this.decodingOptions = decodingOptions;
			return this;
		}
		
		/**
		 * Stored unchecked; ImageManager hands it straight to the library's delayBeforeLoading.
		 */
		public Builder setDelayBeforeLoading(int delayInMillis) {
			this.delayBeforeLoading = delayInMillis;
			return this;
		}

		public Builder setDisplayer(DisplayEffect displayer) {
			this.displayer = displayer;
			return this;
		}
		
		public DisplayOptions build() {
			return new DisplayOptions(this);
		}
	}
}

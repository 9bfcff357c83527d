/*
 * Lazily created singleton wrapper around the Universal Image Loader's ImageLoader singleton.
 * Public methods take this package's DisplayOptions, ImageDimensions, LoadingListener and
 * ProgressListener, convert each through a private to* helper that returns null for null input,
 * and forward to displayImage, loadImage or loadImageSync. File-path variants first require a
 * non-empty path and an existing file, then turn the path into a file URI. removeCached clears one
 * URI from both the memory and disk caches.
 */
package com.gartetor.image.loader;

import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.gartetor.util.StringUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.File;

public class ImageManager {
	
	/**
	 * Created on the first getInstance call; getInstance is synchronized so two threads cannot
	 * each create one.
	 */
	private static ImageManager instance;
	
	private ImageLoader imageLoader;
	
	private ImageManager() {
		// Only fetches the library singleton; the library rejects display and load calls until
		// ImageLoader.init has been given a configuration.
		this.imageLoader = ImageLoader.getInstance();
		
	}
	
	public static synchronized ImageManager getInstance() {
		if (instance == null) {
			instance = new ImageManager();
		}
		
		return instance;
	}
	
	/**
	 * Package access lets ScrollPauseListener hand the raw loader to the library's pause-on-scroll
	 * listener.
	 */
	protected ImageLoader getImageLoader() {
		return imageLoader;
	}
	
	/**
	 * Asynchronous: returns at once and sets the image later, using the loader's configured
	 * default options.
	 */
	public void display(String imageUri, ImageView imageView) {
		imageLoader.displayImage(imageUri, imageView);
	}
	
	/**
	 * A null options argument converts to null, and the library then falls back to its configured
	 * default display options.
	 */
	public void displayWithOptions(String imageUri, ImageView imageView, DisplayOptions options) {
		imageLoader.displayImage(imageUri, imageView, toDisplayOptions(options));
	}
	
	public void displayWithListeners(String imageUri, ImageView imageView, DisplayOptions options, 
			LoadingListener loadingListener, ProgressListener progressListener) {
		// Either listener may be null; the converters pass null on and the library then skips
		// those callbacks.
		imageLoader.displayImage(imageUri, imageView, toDisplayOptions(options), 
				toLoadingListener(loadingListener), toProgressListener(progressListener));
	}
	
	/**
	 * Blocks the calling thread until loading and decoding finish; the library returns null when
	 * the load fails.
	 */
	public Bitmap loadSync(String imageUri) {
		return imageLoader.loadImageSync(imageUri);
	}
	
	public Bitmap loadSyncWithSize(String imageUri, ImageDimensions targetImageSize) {
		return imageLoader.loadImageSync(imageUri, toImageSize(targetImageSize));
	}
	
	public Bitmap loadSyncWithOptions(String imageUri, DisplayOptions options) {
		return imageLoader.loadImageSync(imageUri, toDisplayOptions(options));
	}
	
	public Bitmap loadSyncWithSizeAndOptions(String imageUri, ImageDimensions targetImageSize, DisplayOptions options) {
		return imageLoader.loadImageSync(imageUri, toImageSize(targetImageSize), toDisplayOptions(options));
	}
	
	public Bitmap loadSyncFromFile(String filePathName) {
		// An empty path or a missing file returns null before the loader is touched.
		if (StringUtil.isEmpty(filePathName)) {
			return null;
		}
		File file = new File(filePathName);
		if(file.exists()){
			return imageLoader.loadImageSync(Uri.fromFile(file).toString());
		}else {
			return null;
		}
	}
	
	/**
	 * Same guards as loadSyncFromFile, then decodes toward the given target size.
	 */
	public Bitmap loadSyncFromFileWithSize(String filePathName, ImageDimensions targetImageSize) {
		if (StringUtil.isEmpty(filePathName)) {
			return null;
		}
		File file = new File(filePathName);
		if(file.exists()){
			return imageLoader.loadImageSync(Uri.fromFile(file).toString(), toImageSize(targetImageSize));
		}else {
			return null;
		}
	}
	
	/**
	 * Same guards as loadSyncFromFile, then applies the converted display options.
	 */
	public Bitmap loadSyncFromFileWithOptions(String filePathName, DisplayOptions options) {
		if (StringUtil.isEmpty(filePathName)) {
			return null;
		}
		File file = new File(filePathName);
		if(file.exists()){
			return imageLoader.loadImageSync(Uri.fromFile(file).toString(), toDisplayOptions(options));
		}else {
			return null;
		}
	}
	
	/**
	 * Same guards as loadSyncFromFile, with both target size and display options applied.
	 */
	public Bitmap loadSyncFromFileWithSizeAndOptions(String filePathName, ImageDimensions targetImageSize, DisplayOptions options) {
		if (StringUtil.isEmpty(filePathName)) {
			return null;
		}
		File file = new File(filePathName);
		if(file.exists()){
			return imageLoader.loadImageSync(Uri.fromFile(file).toString(), toImageSize(targetImageSize), toDisplayOptions(options));
		}else {
			return null;
		}
	}
	
	/**
	 * No view is involved, so the bitmap reaches the caller only through the listener's
	 * onComplete.
	 */
	public void load(String imageUri, LoadingListener listener) {
		imageLoader.loadImage(imageUri, toLoadingListener(listener));
	}
	
	public void loadWithOptions(String imageUri, DisplayOptions options, LoadingListener listener) {
		imageLoader.loadImage(imageUri, toDisplayOptions(options), toLoadingListener(listener));
	}
	
	public void loadWithProgress(String imageUri, DisplayOptions options, LoadingListener loadingListener, ProgressListener progressListener) {
		// A null target size lets the library choose its default size for the decoded bitmap.
		imageLoader.loadImage(imageUri, null, toDisplayOptions(options), toLoadingListener(loadingListener), toProgressListener(progressListener));
	}
	
	public void loadWithSizeAndListeners(String imageUri, ImageDimensions targetImageSize, DisplayOptions options, 
			LoadingListener loadingListener, ProgressListener progressListener) {
		imageLoader.loadImage(imageUri, toImageSize(targetImageSize), toDisplayOptions(options), 
				toLoadingListener(loadingListener), toProgressListener(progressListener));
	}
	
	/**
	 * Picks a library displayer from the effect's class: a FadeInEffect gives a
	 * FadeInBitmapDisplayer with its duration, a RoundedDisplayEffect gives a
	 * RoundedBitmapDisplayer with its radius and margin, and any other or missing effect leaves
	 * displayer null.
	 */
	private DisplayImageOptions toDisplayOptions(DisplayOptions options) {
		if (options == null) return null;
		
		BitmapDisplayer displayer = null;
		if (options.getDisplayer() != null) {
			@SuppressWarnings("rawtypes")
			Class displayerClass = FadeInEffect.class;
			DisplayEffect effect = options.getDisplayer();
			// isInstance also accepts subclasses, and the fade test runs first, so a subclass of
			// FadeInEffect always gets the fade displayer.
			if (displayerClass.isInstance(effect)) {
				displayer = new FadeInBitmapDisplayer(((FadeInEffect) effect).getDuration());
			} else {
				displayerClass = RoundedDisplayEffect.class;
				if (displayerClass.isInstance(effect)) {
					RoundedDisplayEffect roundedEffect = (RoundedDisplayEffect) effect;
					displayer = new RoundedBitmapDisplayer(roundedEffect.getCornerRadius(), roundedEffect.getMargin());
				}
			}
		}
		// Both chains set the same fields and differ only in the final displayer call; without it
		// the library keeps its default displayer. Each placeholder is set in both resource and
		// Drawable form, and the library shows the resource when its id is non-zero, otherwise the
		// Drawable.
		return displayer == null ? new DisplayImageOptions.Builder()
			.showImageOnLoading(options.getLoadingImageRes())
			.showImageOnLoading(options.getLoadingDrawable())
			.showImageForEmptyUri(options.getEmptyUriImageRes())
			.showImageForEmptyUri(options.getEmptyUriDrawable())
			.showImageOnFail(options.getFailImageRes())
			.showImageOnFail(options.getFailDrawable())
			.delayBeforeLoading(options.getDelayBeforeLoading())
			.decodingOptions(options.getDecodingOptions())
			.cacheInMemory(options.isCacheInMemory())
			.cacheOnDisk(options.isCacheOnDisk())
			.build() : new DisplayImageOptions.Builder()
					.showImageOnLoading(options.getLoadingImageRes())
					.showImageOnLoading(options.getLoadingDrawable())
					.showImageForEmptyUri(options.getEmptyUriImageRes())
					.showImageForEmptyUri(options.getEmptyUriDrawable())
					.showImageOnFail(options.getFailImageRes())
					.showImageOnFail(options.getFailDrawable())
					.delayBeforeLoading(options.getDelayBeforeLoading())
					.decodingOptions(options.getDecodingOptions())
					.cacheInMemory(options.isCacheInMemory())
					.cacheOnDisk(options.isCacheOnDisk())
					.displayer(displayer)
					.build();		
	}
	
	/**
	 * Maps each of the four library callbacks onto the matching LoadingListener method; only
	 * failure needs a conversion, through toLoadingException.
	 */
	private ImageLoadingListener toLoadingListener(final LoadingListener listener) {
		if (listener == null) return null;
		
		return new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imageUri, View view) {
				listener.onStarted(imageUri, view);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				listener.onFailed(imageUri, view, toLoadingException(failReason));
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				listener.onComplete(imageUri, view, loadedImage);
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				listener.onCancelled(imageUri, view);
			}
			
		};
	}
	
	/**
	 * Forwards current and total unchanged, so their units are whatever the library reports.
	 */
	private ImageLoadingProgressListener toProgressListener(final ProgressListener listener) {
		if (listener == null) return null;
		
		return new ImageLoadingProgressListener() {

			@Override
			public void onProgressUpdate(String imageUri, View view, int current, int total) {
				listener.onProgressUpdate(imageUri, view, current, total);
			}
			
		};
	}
	
	/**
	 * Copies the library's failure type onto the ExceptionType of the same name and keeps the
	 * original cause; the default branch leaves the type null.
	 */
	private LoadingException toLoadingException(FailReason reason) {
		if (reason == null) return null;
		LoadingException.ExceptionType type = null;
		switch (reason.getType()) {
		case DECODING_ERROR:
			type = LoadingException.ExceptionType.DECODING_ERROR;
			break;
		case IO_ERROR:
			type = LoadingException.ExceptionType.IO_ERROR;
			break;
		case NETWORK_DENIED:
			type = LoadingException.ExceptionType.NETWORK_DENIED;
			break;
		case OUT_OF_MEMORY:
			type = LoadingException.ExceptionType.OUT_OF_MEMORY;
			break;
		case UNKNOWN:
			type = LoadingException.ExceptionType.UNKNOWN;
			break;
		default:
			break;
		}
		return new LoadingException(type, reason.getCause());
	}
	
	private ImageSize toImageSize(final ImageDimensions size) {
		if (size == null) return null;
		// Copies width, height and rotation into the library's three-argument ImageSize.
		return new ImageSize(size.getWidth(), size.getHeight(), size.getRotation());
	}
    
    /**
     * Clears the URI from the memory cache first and then deletes its disk cache entry, so the
     * next request for it loads the image again.
     */
    public void removeCached(String imageUri){
    	MemoryCacheUtils.removeFromCache(imageUri, imageLoader.getMemoryCache());
    	imageLoader.getDiskCache().remove(imageUri);
    }
	

	/** The cloud views' name for {@link #loadSyncFromFile}. */
	public Bitmap getLocalBitmap(String filePathName) {
		return loadSyncFromFile(filePathName);
	}
}

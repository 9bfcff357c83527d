/*
 * Shows one cloud-disk entry as a row with a cover, a title and an optional description. Child
 * views are found after inflation, so bind must not run before onFinishInflate. bind shows a cover
 * already in the local cache at once. Otherwise it shows a default picture while ImageManager
 * fetches the cover; the callback checks the row's current file before drawing and then saves the
 * bitmap to the cache path.
 */
package com.gartetor.cloud.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chaoxing.core.ResourceUtils;
import com.chaoxing.core.util.ViewUtils;
import com.gartetor.cache.CachePathUtils;
import com.gartetor.cloud.CloudFile;
import com.gartetor.util.BitmapUtils;
import com.gartetor.image.loader.ImageManager;
import com.gartetor.image.loader.SimpleLoadingListener;

public class CloudDiskView extends RelativeLayout {
	
	private ImageView coverView;
	private TextView titleView;
	private TextView descriptionView;
	private CloudFile cloudFile;
	
	private ImageManager imageLoader = ImageManager.getInstance();
	
	public CloudDiskView(Context context) {
		this(context, null);
	}
	
	public CloudDiskView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public CloudDiskView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// IDs are resolved by name through ResourceUtils, so the inflated layout must define
		// ivCover, tvTitle and tvDescription.
		coverView = (ImageView) ViewUtils.findView(this,
				ResourceUtils.getId(getContext(), "ivCover"));
		titleView = (TextView) ViewUtils.findView(this,
				ResourceUtils.getId(getContext(), "tvTitle"));
		descriptionView = (TextView) ViewUtils.findView(this, 
				ResourceUtils.getId(getContext(), "tvDescription"));
	}
	
	/**
	 * The argument must not be null, since equals is called on it; the stored file is what the
	 * load callback later compares against.
	 */
	public void bind(CloudFile cloudDisk) {
		if (!cloudDisk.equals(cloudFile)) {
			cloudFile = cloudDisk;
		}
		
		titleView.setText(cloudDisk.getName());
		// A null or empty description hides the line with GONE, so it takes no space in the row.
		if (TextUtils.isEmpty(cloudDisk.getDescription())) {
			descriptionView.setVisibility(View.GONE);
		} else {
			descriptionView.setVisibility(View.VISIBLE);
			descriptionView.setText(cloudDisk.getDescription());
		}
		
		// The cache path is used for the local lookup, for the comparison in the callback and for
		// the saved file, so a later bind with the same cover finds the bitmap locally.
		final String coverUrl = CachePathUtils.getCachePath(cloudDisk.getCover());
		Bitmap coverBitmap = imageLoader.getLocalBitmap(CachePathUtils.getCachePath(cloudDisk.getCover())); 
		if (coverBitmap != null) {
			coverView.setImageBitmap(coverBitmap);
		} else {
			// The default picture replaces whatever a reused row showed before, until the download
			// completes.
			coverView.setImageResource(ResourceUtils.getDrawableId(getContext(),
					"cloud_disk_default"));
			imageLoader.load(cloudDisk.getCover(), new SimpleLoadingListener() {
				@Override
				public void onComplete(String imageUri, View view,
						Bitmap loadedImage) {
					if (loadedImage != null) {
						// The cover is shown only if the row is still bound to a file with this
						// cover; the bitmap is saved either way.
						if (cloudFile != null && TextUtils.equals(coverUrl,
								CachePathUtils.getCachePath(cloudFile.getCover()))) {
							coverView.setImageBitmap(loadedImage);
						}
						BitmapUtils.saveBitmap(loadedImage, coverUrl);
					}
				}
			});
		}
	}
	
	public CloudFile getCloudFile() {
		return cloudFile;
	}
	
	public void setCloudFile(CloudFile cloudFile) {
		this.cloudFile = cloudFile;
	}
	
}

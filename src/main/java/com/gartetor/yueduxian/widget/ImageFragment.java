/*
 * Shows one image given by URL and can open the article detail screen for an optional article id.
 * On creation it uses the first source available: a bitmap kept in the saved state, a copy read
 * from a local file whose path is derived from the URL, or an asynchronous download. A downloaded
 * image is written to that file as PNG and then read back from disk before being shown. The shown
 * bitmap is put into the saved state, so recreation skips both the disk and the network.
 */
package com.gartetor.yueduxian.widget;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.gartetor.image.loader.SSImageLoader;
import com.gartetor.image.loader.SimpleOnLoadingListener;
import com.gartetor.resource.ResourcePathGenerator;
import com.gartetor.util.Utils;
import com.gartetor.yueduxian.R;
import com.gartetor.yueduxian.ui.ArticleDetailActivity;

public class ImageFragment extends Fragment implements View.OnClickListener {
	private static final String IMAGE_DOWNLOAD_URL = "image_download_url";
	private static final String KEY_DATA = "mBitmap";

	private SSImageLoader mImageLoader = SSImageLoader.getInstance();
	public static final String ARTICLE_ID = "article_id";

	private ImageView imageView;
	private Bitmap mBitmap;

	public static ImageFragment newInstance(String imgUrl, String articleId) {
		ImageFragment imageFragment = new ImageFragment();

		Bundle args = new Bundle();
		args.putString(IMAGE_DOWNLOAD_URL, imgUrl);
		// A null id is left out of the arguments, so onClick reads null and opens nothing.
		if (articleId != null) {
			args.putString(ARTICLE_ID, articleId);
		}
		imageFragment.setArguments(args);

		return imageFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_image, container, false);
		imageView = (ImageView) v.findViewById(R.id.imageView);
		return v;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mBitmap != null) {
			outState.putParcelable(KEY_DATA, mBitmap);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// onCreateView has already set imageView by this point, which setImageView needs.
		if (savedInstanceState != null && savedInstanceState.getParcelable(KEY_DATA) != null) {
			mBitmap = savedInstanceState.getParcelable(KEY_DATA);
			setImageView();
		} else {
			Bundle bundle = getArguments();
			final String url = bundle.getString(IMAGE_DOWNLOAD_URL);
			final String path = ResourcePathGenerator.getLocalImagePathByUrlMd5(url);
			mBitmap = getLocalImg();
			if (mBitmap != null) {
				setImageView();
			} else {
				mImageLoader.loadImage(url, new SimpleOnLoadingListener() {

					@Override
					public void onComplete(String imageUri, View view, Bitmap loadedImage) {
						// A failed load leaves the view as it was. The image is shown from the
						// saved file rather than from loadedImage, so what is displayed matches
						// the cache.
						if (loadedImage != null) {
							Utils.savePNG(loadedImage, path);
							mBitmap = getLocalImg();
							setImageView();
						}
					}
				});
				setImageView();
			}
		}
	}

	/**
	 * Reads the cached file synchronously from the same URL-derived path that onActivityCreated
	 * saves to; callers treat a null result as not cached.
	 */
	private Bitmap getLocalImg() {
		Bundle bundle = getArguments();
		String url = bundle.getString(IMAGE_DOWNLOAD_URL);
		String path = ResourcePathGenerator.getLocalImagePathByUrlMd5(url);
		return mImageLoader.loadLocalImageSync(path);
	}

	private void setImageView() {
		if (mBitmap != null)
			imageView.setImageBitmap(mBitmap);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onClick(View v) {
		Bundle bundle = getArguments();
		String articleId = bundle.getString(ARTICLE_ID);
		if (articleId != null) {
			Intent intent = new Intent(getActivity(), ArticleDetailActivity.class);
			intent.putExtra("artcleId", articleId);
			intent.putExtra("backName", "首页");
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.hold);
		}
	}
}

package com.gartetor.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.gartetor.scholarship.ui.BookDetailActivity;

/**
 * Opens what a WeChat message names, by the int "_key_WeiXinLoading_type" among its extras:
 * {@link #TYPE_BOOK} is a book given by its number ({@link BookDetailActivity#D},
 * {@link BookDetailActivity#DX_NUMBER}, {@link BookDetailActivity#LANGUAGE}), opened in the book
 * detail screen, which loads it from the server. The screen then closes.
 */
public class WeiXinLoadingActivity extends Activity {

	public static final String KEY_TYPE = "_key_WeiXinLoading_type";
	public static final int TYPE_BOOK = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		if (extras != null && extras.getInt(KEY_TYPE) == TYPE_BOOK) {
			Intent intent = new Intent(this, BookDetailActivity.class);
			intent.putExtras(extras);
			// The type key is taken off so that the book screen gets only the book's own extras.
			intent.removeExtra(KEY_TYPE);
			startActivity(intent);
		}
		// Closes in every case, also with no extras or an unknown type, so this screen never stays
		// open.
		finish();
	}
}

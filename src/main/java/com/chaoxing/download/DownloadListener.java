package com.chaoxing.download;

import android.content.Context;

/**
 * A listener of a transfer; see {@link DownloadCallback}. Uploads also tell a stop (onPause); the
 * upload rows and callbacks implement only the events they follow.
 */
public interface DownloadListener extends DownloadCallback {

	default void onPause(String tag) {
	}

	/**
	 * Returns false unless a listener overrides it.
	 */
	default boolean handleProgress(String tag, Context context, long speed, long length) {
		return false;
	}

	@Override
	default void onCancel(String tag) {
	}

	@Override
	default boolean onFileLength(String tag, Context context, long completedLength, long totalLength) {
		return false;
	}
}

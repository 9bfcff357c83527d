package com.chaoxing.download;

import android.content.Context;

/**
 * A DownloadListener doing nothing, with the book download's further events: a download resumed
 * ({@link #onRestart}) and the file saved ({@link #onFileSaved}, also heard as {@link #onFinish}).
 * A completed download is also heard as {@link #onSuccess}.
 */
public class DownloadListenerAdapter implements DownloadListener {

	@Override
	public void onWaiting(String tag) {
	}

	@Override
	public void onStart(String tag) {
	}

	/** The download of a book already on the shelf started again. */
	public void onRestart(String tag) {
	}

	@Override
	public boolean onFileLength(String tag, Context context, long completedLength,
			long totalLength) {
		// False lets the download go on.
		return false;
	}

	@Override
	public void onProgress(String tag, long completedLength, long totalLength, long speed) {
	}

	/** The book's file is in place. */
	public void onFileSaved(String tag) {
		// An override that does not call super stops onFinish from being heard.
		onFinish(tag);
	}

	public void onFinish(String tag) {
	}

	@Override
	public void onCompleted(String tag) {
		// An override that does not call super stops onSuccess from being heard.
		onSuccess(tag);
	}

	public void onSuccess(String tag) {
	}

	@Override
	public void onCancel(String tag) {
	}

	@Override
	public void onError(String tag, Throwable error) {
	}

	@Override
	public void onRelease() {
	}
}

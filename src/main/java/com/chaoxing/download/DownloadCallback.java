package com.chaoxing.download;

import android.content.Context;

/**
 * What a transfer tells its listeners, each call naming the transfer (a book's ssid). Calls come
 * on the main thread, but onFileLength on the transfer's own thread.
 */
public interface DownloadCallback {

	/** Queued behind other transfers. */
	void onWaiting(String tag);

	void onStart(String tag);

	/**
	 * The length of the file became known; a listener returns true to have the transfer
	 * stopped.
	 */
	boolean onFileLength(String tag, Context context, long completedLength, long totalLength);

	/**
	 * speed is in bytes per second since the transfer began; totalLength is -1 when the server
	 * sends no length.
	 */
	void onProgress(String tag, long completedLength, long totalLength, long speed);

	/**
	 * Sent after the shelf has recorded the file as downloaded.
	 */
	void onCompleted(String tag);

	void onCancel(String tag);

	void onError(String tag, Throwable error);

	/** The transfer has ended and lets its listeners go. */
	void onRelease();
}

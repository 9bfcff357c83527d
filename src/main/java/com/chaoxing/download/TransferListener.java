package com.chaoxing.download;

import android.content.Context;

/** A listener of a transfer task of a service, each call naming the task. */
public interface TransferListener {

	void onStart(String id);

	/** The length became known; a listener returns true to have the transfer stopped. */
	boolean onPrepare(String id, Context context, long offset, long length);

	void onProgress(String id, long offset, long length, long fileLength);

	void onCompleted(String id);

	void onCancel(String id);

	void onRestart(String id);

	void onError(String id, Throwable error);

	void onRelease();
}

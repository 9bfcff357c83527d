package com.chaoxing.upload;

import com.chaoxing.download.DownloadListener;

/** The upload views' name for {@link UploadTasks#removeListener}. */
public class UploadManager {

	public static void removeListener(String upid, DownloadListener listener) {
		// Only removes the listener; the upload itself goes on.
		UploadTasks.removeListener(upid, listener);
	}
}

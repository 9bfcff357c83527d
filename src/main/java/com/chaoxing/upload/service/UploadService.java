package com.chaoxing.upload.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.chaoxing.download.DownloadListener;
import com.chaoxing.upload.FileUploader;
import com.chaoxing.upload.UploadTasks;
import com.chaoxing.upload.entity.UploadFileInfo;

/**
 * The upload service the cloud screens bind: its binder queues uploads of local files to the
 * cloud disk ({@link UploadTasks}) and lets screens follow, stop or cancel them.
 */
public class UploadService extends Service {

	/**
	 * Every binder works on the static state of UploadTasks, so all binds see the same uploads.
	 */
	private final UploadBinder binder = new UploadBinder();

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	public class UploadBinder extends Binder {

		/** Queues the upload; both listeners (either may be null) follow it. */
		public void upload(UploadFileInfo info, DownloadListener callback, DownloadListener listener) {
			// Listeners are added before queuing, so they hear onWaiting. If the upload is already
			// queued or running, they simply join it.
			UploadTasks.addListener(info.getUpid(), callback);
			UploadTasks.addListener(info.getUpid(), listener);
			FileUploader.upload(info);
		}

		/** Drops the upload; its listeners hear onCancel. */
		public void cancel(String upid) {
			FileUploader.stop(upid, true);
		}

		/** Stops the upload; its listeners hear onPause. */
		public void stop(String upid) {
			FileUploader.stop(upid, false);
		}

		public boolean isUploading(String upid) {
			// Also true while the upload is still queued.
			return UploadTasks.isRunning(upid);
		}

		public void addListener(String upid, DownloadListener listener) {
			UploadTasks.addListener(upid, listener);
		}

		public void removeListener(String upid, DownloadListener listener) {
			UploadTasks.removeListener(upid, listener);
		}
	}
}

/*
 * Listens to one upload task from the upload service and mirrors its life cycle into UploadManager
 * and the file's completed flag. Start and waiting add the file to the manager or reset its state
 * to 0; pause and error set it to 2; completion sets 1, stamps the upload time, saves it through
 * the manager and broadcasts ACTION_UPLOAD_SUCCESS with the file attached. UploadServiceClient
 * builds one instance for each upload call.
 */
package com.gartetor.cloud.upload;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.chaoxing.download.DownloadListener;
import com.chaoxing.upload.entity.UploadFileInfo;
import com.chaoxing.util.AppConfig;
import com.gartetor.cloud.manager.UploadManager;

public final class UploadCallback implements DownloadListener {
	public static String ACTION_UPLOAD_SUCCESS = AppConfig.ACTION_PREFIX
			+ ".uploadSuccess";
	private String TAG = UploadCallback.class.getName();
	private Context context;
	private UploadFileInfo uploadInfo;
	private UploadManager listener;

	public UploadCallback(Context context, UploadFileInfo uploadInfo, UploadManager listener) {
		super();
		this.context = context;
		this.uploadInfo = uploadInfo;
		this.listener = listener;
	}

	@Override
	public void onStart(String taskId) {
		Log.i(TAG, "onStart" + taskId);
		// 在这里通知管理器开始上传
		if (listener != null) {
			// The manager is checked by the file's upid, while updateState is given the task id
			// the service reports.
			if (!listener.contains(uploadInfo.getUpid())) {
				listener.add(uploadInfo);
			}else {
				listener.updateState(taskId, 0);
			}
			
		}
	}

	@Override
	public void onPause(String taskId) {
		uploadInfo.setCompleted(2);
		// 上传暂停
		if (listener != null) {
			listener.updateState(taskId, 2);
		}

	}

	@Override
	public void onCompleted(String upid) {
		Log.i(TAG, upid + "onCompleted");
		// Callbacks for other ids are ignored, so only the file this callback was built for is
		// marked done.
		if (uploadInfo != null && upid.equals(uploadInfo.getUpid())) {
			uploadInfo.setCompleted(1);
			uploadInfo.setUploadTime(System.currentTimeMillis());
			if (listener != null) {

				// 更新上传文件列表状态
				listener.update(uploadInfo);
			}
			// 广播通知
			Intent intent = new Intent(ACTION_UPLOAD_SUCCESS);
			intent.putExtra("uploadFile", uploadInfo);
			context.sendBroadcast(intent);
		}
	}

	@Override
	public void onProgress(String taskId, long speed, long downloadLength,
			long totalLength) {

		// 进度更新

	}

	@Override
	public void onError(String taskId, Throwable e) {
		Log.i(TAG, taskId + "onError");
		// Errors are handled as pauses, which leaves the file at state 2 so the upload list offers
		// it for resume.
		onPause(taskId);

	}

	@Override
	public void onRelease() {

	}

	@Override
	public void onWaiting(String taskId) {
		onStart(taskId);
	}

	@Override
	public int hashCode() {
		return uploadInfo.hashCode();
	}

	@Override
	public boolean handleProgress(String upid, Context context, long speed,
			long downloadLength) {
		return false;
	}

}

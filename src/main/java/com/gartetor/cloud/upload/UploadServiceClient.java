/*
 * Binds to the upload service through the action in AppConfig and forwards upload, cancel, stop,
 * status and listener calls to its binder. The binder field is set only in onServiceConnected, so
 * every call needs the bound connection to be established first.
 */
package com.gartetor.cloud.upload;

import android.content.ComponentName;
import android.os.IBinder;

import com.chaoxing.download.DownloadListener;
import com.chaoxing.download.book.ServiceConnector;
import com.chaoxing.upload.entity.UploadFileInfo;
import com.chaoxing.upload.service.UploadService;
import com.chaoxing.util.AppConfig;
import com.gartetor.cloud.manager.UploadManager;

public class UploadServiceClient extends ServiceConnector {

	private UploadService.UploadBinder service;
	
	@Override
	protected String getServiceAction() {
		return AppConfig.UPLOAD_SERVICE_ACTION;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		super.onServiceConnected(name, binder);
		service = (UploadService.UploadBinder) binder;
	}
	
	/**
	 * 上传文件
	 */
	public void upload(UploadManager uploadManager, UploadFileInfo uploadInfo, DownloadListener callback) {
		// Each upload gets a fresh UploadCallback tying the service to the manager; the caller's
		// own listener, which may be null, is passed alongside it.
		UploadCallback _callback = new UploadCallback(context, uploadInfo, uploadManager);
		service.upload(uploadInfo, _callback, callback);
	}
	
	/**
	 * 取消上传
	 */
	public void cancelUpload(String taskId) {
		service.cancel(taskId);
	}
	
	/**
	 * 暂停上传
	 */
	public void stopUpload(String taskId) {
		service.stop(taskId);
	}
	
	/**
	 * 判断文件是否正在上传
	 */
	public boolean isUploading(String upid) {
		return service.isUploading(upid);
	}
	
	/**
	 * 添加下载回调接口
	 */
	public void addUploadListener(String upid, DownloadListener callback) {
		service.addListener(upid, callback);
	}
	
	/**
	 * 移除下载回调接口
	 */
	public void removeUploadListener(String upid, DownloadListener callback) {
		service.removeListener(upid, callback);
	}
}

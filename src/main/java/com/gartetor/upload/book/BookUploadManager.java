/*
 * Client side of a bound upload service. BaseServiceConnection binds to the service named by
 * getServiceName, onServiceConnected keeps the UploadBinder, and every other method forwards to it
 * by transfer id. Those calls need the connection first, because until then uploadService is null.
 */
package com.gartetor.upload.book;

import android.content.ComponentName;
import android.os.IBinder;

import com.chaoxing.download.TransferListener;
import com.chaoxing.download.book.BaseServiceConnection;
import com.chaoxing.upload.dao.UploadFileDao;
import com.chaoxing.upload.entity.UploadFileInfo;
import com.chaoxing.upload.service.UploadService;
import com.chaoxing.util.AppConfig;

public class BookUploadManager extends BaseServiceConnection {

	private UploadService.UploadBinder uploadService;
	
	public BookUploadManager(){
		super();
	}
	
	@Override
	protected String getServiceName() {
		return AppConfig.UPLOAD_SERVICE_NAME;
	}
	
	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		super.onServiceConnected(name, service);
		// The binder returned by the upload service is expected to be an UploadBinder.
		uploadService = (UploadService.UploadBinder) service;
	}
	
	public void addTask(UploadFileDao uploader,
			UploadFileInfo fileInfo, TransferListener callback) {
		// Each task gets two listeners: a BookUploadCallback that keeps the DAO record and user
		// messages in step, plus the caller's own callback.
		BookUploadCallback _callback = new BookUploadCallback(context, fileInfo, uploader);
		uploadService.addTask(fileInfo, _callback, callback);
	}
	
	public void start(String transid) {
		uploadService.start(transid);
	}
	
	public void stop(String transid) {
		uploadService.stop(transid);
	}
	
	public boolean isRunning(String transid) {
		return uploadService.isRunning(transid);
	}
	
	public void addListener(String transid, TransferListener callback) {
		uploadService.addListener(transid, callback);
	}
	
	public void removeListener(String transid, TransferListener callback) {
		uploadService.removeListener(transid, callback);
	}

}

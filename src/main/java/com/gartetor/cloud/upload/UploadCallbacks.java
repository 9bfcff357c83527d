/*
 * Groups two callback interfaces: UploadEventListener receives per-file retry, pause and delete
 * requests plus registration of UploadStateListener objects, which expose finish and unbind hooks.
 */
package com.gartetor.cloud.upload;

import com.chaoxing.upload.entity.UploadFileInfo;

public class UploadCallbacks {
	
	public static interface UploadStateListener {
		
		public void onFinish();
		
		public void unbind();
		
	}
	
	public static interface UploadEventListener {
		
		public void onRegister(UploadStateListener listener);
		
		public void onRetry(UploadFileInfo uploadFile);
		
		public void onPause(UploadFileInfo uploadFile);
		
		public void onDelete(UploadFileInfo uploadFile);
		
		public void onUnregister(UploadStateListener listener);
	}

}

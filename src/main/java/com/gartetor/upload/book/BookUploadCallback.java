/*
 * Keeps a stored upload record in step with one upload's life cycle. onStart and onRestart insert
 * the UploadFileInfo through the DAO when its upid is not stored yet; onCancel, onError and
 * onCompleted delete the record for the event's upid. Error and completion show a toast chosen by
 * file type, and completion also broadcasts UPLOAD_SUCCESS_ACTION carrying the file info.
 */
package com.gartetor.upload.book;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.chaoxing.download.TransferListener;
import com.chaoxing.upload.dao.UploadFileDao;
import com.chaoxing.upload.entity.UploadFileInfo;

public final class BookUploadCallback implements TransferListener{

	private UploadFileInfo fileInfo;
	private Context context;
	private UploadFileDao uploader;
	private String tag = BookUploadCallback.class.getName();
	
	/**
	 * Receivers must register this exact action string to hear about finished uploads.
	 */
	public static String UPLOAD_SUCCESS_ACTION = "com.superlib.uploadSuccess";
	
	public BookUploadCallback(Context context, UploadFileInfo fileInfo, UploadFileDao uploader){
		this.context = context;
		this.fileInfo = fileInfo;
		this.uploader = uploader;
	}
	
	@Override
	public void onProgress(String upid, long offset, long length, long fileLength) {
	}

	@Override
	public boolean onPrepare(String upid, Context ctx, long offset, long length) {
		return false;
	}

	@Override
	public void onCancel(String upid) {
		Log.i(tag, "onCancel" + upid);
		uploader.delete(upid);
	}

	@Override
	public void onStart(String upid) {
		Log.i(tag, "onStart" + upid);
		// The check uses this task's own upid, so a restart that calls onStart again does not
		// insert a second row.
		if(!uploader.exists(fileInfo.getUpid())){
			uploader.insert(fileInfo);
		}
	}

	@Override
	public void onError(String upid, Throwable t) {
		Log.i(tag, upid + "onError");
		// The toast appears only when the event belongs to this task; TextUtils.equals also copes
		// with either id being null.
		if(fileInfo != null && TextUtils.equals(fileInfo.getUpid(), upid)){
			if(fileInfo.getFileType() == UploadFileInfo.bookType){
				Toast.makeText(context, "图书上传出错!", Toast.LENGTH_SHORT).show();
			}else if(fileInfo.getFileType() == UploadFileInfo.audioType){
				Toast.makeText(context, "有声读物上传出错!", Toast.LENGTH_SHORT).show();
			}
		}
		// A failed upload reuses the cancel path, so its record is removed just like a cancelled
		// one.
		onCancel(upid);
	}

	@Override
	public void onCompleted(String upid) {
		Log.i(tag, upid + "onCompleted");
		if(fileInfo != null && TextUtils.equals(fileInfo.getUpid(), upid)){
			if(fileInfo.getFileType() == UploadFileInfo.bookType){
				Toast.makeText(context, "恭喜,图书上传成功了!", Toast.LENGTH_SHORT).show();
			}else if(fileInfo.getFileType() == UploadFileInfo.audioType){
				Toast.makeText(context, "恭喜,有声读物上传成功了!", Toast.LENGTH_SHORT).show();
			}
			Intent intent = new Intent(UPLOAD_SUCCESS_ACTION);
			intent.putExtra("uploadFile", fileInfo);
			context.sendBroadcast(intent);
		}
		// The record is deleted by the event's upid even when it does not match fileInfo.
		uploader.delete(upid);
	}

	@Override
	public void onRestart(String transid) {
		onStart(transid);
	}

	@Override
	public void onRelease() {
	}

	/**
	 * Hashes by the file info, so fileInfo must be non-null whenever this callback is put in a
	 * hash-based collection.
	 */
	@Override
	public int hashCode() {
		return fileInfo.hashCode();
	}

}

/*
 * A Parcelable record that screens hand to the upload service's binder. FileUploader sends upid,
 * title, autor, fileType, abstracts, md5 and owner as text parts, then posts the file at localPath
 * to uploadUrl. Null text fields go out as empty strings.
 */
package com.chaoxing.upload.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A local file to upload to the reader's cloud disk, with its description and its state:
 * completed 0 running, 1 done, 2 paused or failed.
 */
public class UploadFileInfo implements Parcelable {

	/** fileType of books of the shelf. */
	public static int bookType = 1;
	/** fileType of audio files. */
	public static int audioType = 2;

	/**
	 * Key for the queue, running state and listeners in UploadTasks; while one upload with this
	 * upid is queued or running, a second one with the same upid is not started.
	 */
	private String upid;
	private String title;
	private String autor;
	/**
	 * Sent as a decimal string, e.g. audioType gives "2".
	 */
	private int fileType;
	private String abstracts;
	/**
	 * FileUploader reads the file's length and name from this path when sending starts; the name
	 * becomes the filename of the file part.
	 */
	private String localPath;
	private String uploadUrl;
	private String md5;
	private String owner;
	private int completed;
	private long uploadTime;
	/**
	 * An int, so it holds lengths only up to Integer.MAX_VALUE bytes; FileUploader's progress uses
	 * the file's own long length instead.
	 */
	private int fileLength;
	private int uploadedLength;

	public UploadFileInfo() {
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them; a field added to one side and
	 * not the other shifts every later value.
	 */
	private UploadFileInfo(Parcel in) {
		upid = in.readString();
		title = in.readString();
		autor = in.readString();
		fileType = in.readInt();
		abstracts = in.readString();
		localPath = in.readString();
		uploadUrl = in.readString();
		md5 = in.readString();
		owner = in.readString();
		completed = in.readInt();
		uploadTime = in.readLong();
		fileLength = in.readInt();
		uploadedLength = in.readInt();
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(upid);
		out.writeString(title);
		out.writeString(autor);
		out.writeInt(fileType);
		out.writeString(abstracts);
		out.writeString(localPath);
		out.writeString(uploadUrl);
		out.writeString(md5);
		out.writeString(owner);
		out.writeInt(completed);
		out.writeLong(uploadTime);
		out.writeInt(fileLength);
		out.writeInt(uploadedLength);
	}

	@Override
	public int describeContents() {
		// Zero because the parcel carries only strings and numbers, no file descriptors.
		return 0;
	}

	/**
	 * Parcelable needs this static field to rebuild instances, e.g. when the info travels in an
	 * Intent extra.
	 */
	public static final Creator<UploadFileInfo> CREATOR = new Creator<UploadFileInfo>() {
		@Override
		public UploadFileInfo createFromParcel(Parcel in) {
			return new UploadFileInfo(in);
		}

		@Override
		public UploadFileInfo[] newArray(int size) {
			return new UploadFileInfo[size];
		}
	};

	public String getUpid() {
		return upid;
	}

	public void setUpid(String upid) {
		this.upid = upid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAutor() {
		return autor;
	}

	public void setAutor(String autor) {
		this.autor = autor;
	}

	public int getFileType() {
		return fileType;
	}

	public void setFileType(int fileType) {
		this.fileType = fileType;
	}

	public String getAbstracts() {
		return abstracts;
	}

	public void setAbstracts(String abstracts) {
		this.abstracts = abstracts;
	}

	public String getLocalPath() {
		return localPath;
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	public String getUploadUrl() {
		return uploadUrl;
	}

	public void setUploadUrl(String uploadUrl) {
		this.uploadUrl = uploadUrl;
	}

	public String getMd5() {
		return md5;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public int getCompleted() {
		return completed;
	}

	public void setCompleted(int completed) {
		this.completed = completed;
	}

	public long getUploadTime() {
		return uploadTime;
	}

	public void setUploadTime(long uploadTime) {
		this.uploadTime = uploadTime;
	}

	public int getFileLength() {
		return fileLength;
	}

	public void setFileLength(int fileLength) {
		this.fileLength = fileLength;
	}

	public int getUploadedLength() {
		return uploadedLength;
	}

	public void setUploadedLength(int uploadedLength) {
		this.uploadedLength = uploadedLength;
	}

}

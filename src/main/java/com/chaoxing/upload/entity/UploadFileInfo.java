package com.chaoxing.upload.entity;

/** A file to upload; the upload screen's "uploadType" extra names the kind of file it offers. */
public class UploadFileInfo {

	/** Upload type: books from the shelf. */
	public static final int bookType = 1;
}

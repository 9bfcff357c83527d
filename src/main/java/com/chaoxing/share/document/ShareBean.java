/*
 * Plain holder that a ShareListener fills when the user picks a target; SharePopupWindow reads its
 * subject, content and url to build the text it sends.
 */
package com.chaoxing.share.document;

import android.graphics.Bitmap;

/** What is shared: type, link, subject, text and picture. */
public class ShareBean {

	private int type;
	/**
	 * Appended after Constants.SHARE_START to form the link; a null subject, content or url
	 * appears as the word null in the sent text.
	 */
	private String url;
	private String subject;
	private String content;
	private String imgPath;
	private Bitmap image;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getImgPath() {
		return imgPath;
	}

	public void setImgPath(String imgPath) {
		this.imgPath = imgPath;
	}

	public Bitmap getImage() {
		return image;
	}

	public void setImage(Bitmap image) {
		this.image = image;
	}
}

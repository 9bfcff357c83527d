/*
 * A plain holder of one shelf change; BookshelfManager.saveBookSyncs copies its five fields into
 * one row of the sync table, storing the key under the syncKey column.
 */
package com.chaoxing.bookshelf.dao;

/** A change of the user's bookshelf to send to the shelf sync server. */
public class BookSync {

	private String uid;
	private int source;
	private int operate;
	private String key;
	private String content;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public int getSource() {
		return source;
	}

	public void setSource(int source) {
		this.source = source;
	}

	public int getOperate() {
		return operate;
	}

	public void setOperate(int operate) {
		this.operate = operate;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}

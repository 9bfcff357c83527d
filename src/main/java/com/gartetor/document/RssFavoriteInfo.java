/*
 * Plain holder for one favourite, with no logic beyond getters and setters. AccountInfo fills only
 * newsId and title from its preferences, so favourites read from there have every other field null
 * or 0.
 */
package com.gartetor.document;

/** One favourite: the resource's id, title, cover, text, author, address, type and when it was added. */
public class RssFavoriteInfo {

	/**
	 * AccountInfo builds the preference key as "favorite_" plus this id, so two favourites with
	 * the same id share one entry.
	 */
	private String newsId;
	/**
	 * The only other field AccountInfo stores, as the value of the favorite_ entry.
	 */
	private String title;
	private String cover;
	private String abstracts;
	private String author;
	private String detailUrl;
	private String pubData;
	private int resourceType;
	private int insertTime;

	public String getNewsId() {
		return newsId;
	}

	public void setNewsId(String newsId) {
		this.newsId = newsId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public String getAbstracts() {
		return abstracts;
	}

	public void setAbstracts(String abstracts) {
		this.abstracts = abstracts;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getDetailUrl() {
		return detailUrl;
	}

	public void setDetailUrl(String detailUrl) {
		this.detailUrl = detailUrl;
	}

	public String getPubData() {
		return pubData;
	}

	public void setPubData(String pubData) {
		this.pubData = pubData;
	}

	public int getResourceType() {
		return resourceType;
	}

	public void setResourceType(int resourceType) {
		this.resourceType = resourceType;
	}

	public int getInsertTime() {
		return insertTime;
	}

	public void setInsertTime(int insertTime) {
		this.insertTime = insertTime;
	}

}

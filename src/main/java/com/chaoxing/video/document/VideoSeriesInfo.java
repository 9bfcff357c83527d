/*
 * Holds one list item as the video list fetcher reads it; the fetcher turns every item into both a
 * category and a series, and keys absent from the item leave empty strings.
 */
package com.chaoxing.video.document;

import java.io.Serializable;

/** One video series: id, title, cover and speaker. */
public class VideoSeriesInfo implements Serializable {

	private String serid;
	private String title;
	private String cover;
	/**
	 * Read from the item's "speaker" key.
	 */
	private String keySpeaker;
	private String abstracts;

	public String getSerid() {
		return serid;
	}

	public void setSerid(String serid) {
		this.serid = serid;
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

	public String getKeySpeaker() {
		return keySpeaker;
	}

	public void setKeySpeaker(String keySpeaker) {
		this.keySpeaker = keySpeaker;
	}

	public String getAbstracts() {
		return abstracts;
	}

	public void setAbstracts(String abstracts) {
		this.abstracts = abstracts;
	}

}

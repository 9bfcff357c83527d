package com.chaoxing.video.data;

import com.chaoxing.video.document.VideoSeriesInfo;

import java.util.ArrayList;

/** The video list fetcher as the video search uses it: load, then status, count and series. */
public class VideoCategoryFetcher {

	private final com.chaoxing.video.net.VideoCategoryFetcher fetcher = new com.chaoxing.video.net.VideoCategoryFetcher();
	/**
	 * Starts at NO_URL, so getStatus before any load reports that there is no address.
	 */
	private int status = com.chaoxing.video.net.VideoCategoryFetcher.NO_URL;

	public void load(String url) {
		fetcher.setUrl(url);
		status = fetcher.fetch();
	}

	public int getStatus() {
		return status;
	}

	public int getCount() {
		return fetcher.getCount();
	}

	public ArrayList<VideoSeriesInfo> getCategories() {
		// The series list of the last load; getCount stays -1 until a load succeeds.
		return fetcher.getSeriesList();
	}
}

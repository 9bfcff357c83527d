package com.chaoxing.video.database;

import com.chaoxing.video.data.VideoCategoryFetcher;

/** Queries the video server: a loaded fetcher for the address. */
public class VideoDatabase {

	public VideoCategoryFetcher query(String url) {
		// A new fetcher per query, so results are never shared. The fetch has finished when query
		// returns.
		VideoCategoryFetcher fetcher = new VideoCategoryFetcher();
		fetcher.load(url);
		return fetcher;
	}
}

package com.gartetor.cloud.history;

/**
 * The cloud search's history record: the app's search history record under the names the cloud
 * search uses (type is the channel, time the search time).
 */
public class SearchHistory extends com.gartetor.scholarship.document.SearchHistory {

	public int getType() {
		// Type and channel are one stored value, so setting either changes the other.
		return getChannel();
	}

	public void setType(int type) {
		setChannel(type);
	}

	public long getTime() {
		return getSearchTime();
	}

	public void setTime(long time) {
		setSearchTime(time);
	}
}

package com.gartetor.document;

/** A channel chosen for offline reading: its name, the address of its page and how far its download is (0-100). */
public class RssDownloadCollectionsInfo {

	/**
	 * The name is also the file name of the saved page, homeFolder/rss/NAME.html.
	 */
	private String name;
	private String url;
	/**
	 * Starts at 0. The download service sets 0 when a channel begins, then 100 if saved or 0 if
	 * not.
	 */
	private int progress;

	public RssDownloadCollectionsInfo(String name, String url) {
		this.name = name;
		this.url = url;
	}

	public String getName() {
		return name;
	}

	public String getUrl() {
		return url;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}
}

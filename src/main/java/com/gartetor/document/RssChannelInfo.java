package com.gartetor.document;

/** A subscription channel: its title, its address, and whether it opens with the viewer's client tools. */
public class RssChannelInfo {

	private String channel;
	private String url;
	/**
	 * This is an int, not a boolean. WebViewerParams carries the same int through its Parcel.
	 */
	private int useClientTool;

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getUseClientTool() {
		return useClientTool;
	}

	public void setUseClientTool(int useClientTool) {
		this.useClientTool = useClientTool;
	}
}

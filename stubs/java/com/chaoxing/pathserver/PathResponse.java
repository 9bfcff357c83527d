/*
 * Stand-in for the reader's path response (the pages of a document as the path server gives
 * them to the document reader, which is not part of this source tree): plain data.
 */
package com.chaoxing.pathserver;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class PathResponse implements Serializable {

	private String ssid;
	private int pages;
	/** Page counts by page kind. */
	public Map<Integer, Integer> pageInfo = new HashMap<Integer, Integer>();

	public String getSSId() {
		return ssid;
	}

	public void setSSId(String ssid) {
		this.ssid = ssid;
	}

	public int getPages() {
		return pages;
	}

	public void setPages(int pages) {
		this.pages = pages;
	}
}

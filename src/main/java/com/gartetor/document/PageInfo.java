package com.gartetor.document;

/** One page of a list reply: its size and the total count on the server. */
public class PageInfo {

	private int pageSize;
	/**
	 * This is the total over all pages. With pageSize 20 and totalCount 45 there are three pages.
	 */
	private int totalCount;

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}
}

/*
 * Callbacks for a paged list: reload from the start, or append the next page.
 */
package com.gartetor.bookstore.ui;

public interface PageLoadListener {
	
	public void onRefresh();
	
	public void onLoadMore();

}

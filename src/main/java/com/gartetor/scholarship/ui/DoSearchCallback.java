package com.gartetor.scholarship.ui;

/** A screen that runs a search for a keyword picked elsewhere (a history row). */
public interface DoSearchCallback {
	void doSearch(String keyword);
}

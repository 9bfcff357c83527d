/*
 * Lets a fragment hand a chosen keyword to its host. AbstractSearchActivity implements it, and its
 * history fragment calls it when an entry is clicked.
 */
package com.gartetor.scholarship.ui;

public interface SearchCallback {
	public void onQuerySubmitted(String key);
}

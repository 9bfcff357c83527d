/*
 * Callback by which a picked history keyword reaches the host activity.
 */
package com.gartetor.cloud.search;

public interface SearchCallback {
    public void onSearch(String s);
}

package com.baidu.mapapi.map;

import android.graphics.drawable.Drawable;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/* Stand-in for the Baidu map SDK (not served by any registry): a map renderer and route service, plain here. */
public class OverlayItem {
	private GeoPoint point;
	private String title;
	private String snippet;
	private Drawable marker;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		this.point = point;
		this.title = title;
		this.snippet = snippet;
	}

	public GeoPoint getPoint() {
		return point;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setSnippet(String snippet) {
		this.snippet = snippet;
	}

	public void setMarker(Drawable marker) {
		this.marker = marker;
	}
}

package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/* Stand-in for the Baidu map SDK (not served by any registry): a map renderer and route service, plain here. */
public class MapController {
	private GeoPoint center;
	private int zoom;

	public void enableClick(boolean enable) {
	}

	public boolean setZoom(int zoom) {
		this.zoom = zoom;
		return true;
	}

	public void setCenter(GeoPoint center) {
		this.center = center;
	}

	/**
	 * Does nothing in this stub; the SDK zooms the map so that the span fits.
	 */
	public void zoomToSpan(int latSpanE6, int lonSpanE6) {
	}

	public void animateTo(GeoPoint point) {
		this.center = point;
	}

	int getZoom() {
		return zoom;
	}

	public GeoPoint getCenter() {
		return center;
	}
}

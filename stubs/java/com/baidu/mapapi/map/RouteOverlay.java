package com.baidu.mapapi.map;

import android.app.Activity;

import com.baidu.mapapi.search.MKRoute;

/* Stand-in for the Baidu map SDK (not served by any registry): a map renderer and route service, plain here. */
public class RouteOverlay extends Overlay {
	public RouteOverlay(Activity activity, MapView mapView) {
	}

	public void setData(MKRoute data) {
	}

	/**
	 * Always 0 in this stub; the SDK gives the route's span.
	 */
	public int getLatSpanE6() {
		return 0;
	}

	public int getLonSpanE6() {
		return 0;
	}
}

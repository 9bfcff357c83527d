package com.baidu.mapapi.map;

import android.graphics.Point;

/* Stand-in for the Baidu map SDK (not served by any registry): a map renderer and route service, plain here. */
public class Overlay {
	/** A tap at these pixels of the view; true when this overlay took it. */
	boolean tap(MapView view, int x, int y) {
		return false;
	}

	/** A tap this near a point (24 px each way) is on it. */
	static boolean near(Point p, int x, int y) {
		return Math.abs(p.x - x) <= 24 && Math.abs(p.y - y) <= 24;
	}
}

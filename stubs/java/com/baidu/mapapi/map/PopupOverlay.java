package com.baidu.mapapi.map;

import android.graphics.Bitmap;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/* Stand-in for the Baidu map SDK (not served by any registry): a map renderer and route service, plain here. */
public class PopupOverlay extends Overlay {
	public PopupOverlay(MapView mapView, PopupClickListener listener) {
	}

	public void showPopup(Bitmap[] bitmaps, GeoPoint point, int yOffset) {
	}

	public void showPopup(Bitmap bitmap, GeoPoint point, int yOffset) {
	}

	public void hidePop() {
	}
}

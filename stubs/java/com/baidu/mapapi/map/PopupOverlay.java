package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.graphics.Point;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/* Stand-in for the Baidu map SDK (not served by any registry): a map renderer and route service, plain here. */
/** The bubble of its map view: its pictures side by side, centred yOffset px above the point; a tap on picture i
 * is the listener's onClickedPopup(i). */
public class PopupOverlay extends Overlay {
	private final MapView mapView;
	private final PopupClickListener listener;
	private Bitmap[] bitmaps;
	private GeoPoint point;
	private int yOffset;

	public PopupOverlay(MapView mapView, PopupClickListener listener) {
		this.mapView = mapView;
		this.listener = listener;
		mapView.popup = this;
	}

	public void showPopup(Bitmap[] bitmaps, GeoPoint point, int yOffset) {
		this.bitmaps = bitmaps;
		this.point = point;
		this.yOffset = yOffset;
	}

	public void showPopup(Bitmap bitmap, GeoPoint point, int yOffset) {
		showPopup(new Bitmap[] { bitmap }, point, yOffset);
	}

	public void hidePop() {
		bitmaps = null;
	}

	boolean tap(int x, int y) {
		if (bitmaps == null) {
			return false;
		}
		Point p = mapView.toPixels(point);
		int width = 0, height = 0;
		for (Bitmap b : bitmaps) {
			width += b.getWidth();
			height = Math.max(height, b.getHeight());
		}
		int left = p.x - width / 2, bottom = p.y - yOffset;
		if (x < left || x >= left + width || y < bottom - height || y > bottom) {
			return false;
		}
		int i = 0;
		while (x >= left + bitmaps[i].getWidth()) {
			left += bitmaps[i++].getWidth();
		}
		if (listener != null) {
			listener.onClickedPopup(i);
		}
		return true;
	}
}

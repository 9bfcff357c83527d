package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/* Stand-in for the Baidu map SDK (not served by any registry): a map renderer and route service, plain here. */
public class MyLocationOverlay extends Overlay {
	private LocationData data;

	public MyLocationOverlay(MapView mapView) {
	}

	public void setData(LocationData data) {
		this.data = data;
	}

	protected boolean dispatchTap() {
		return false;
	}

	@Override
	boolean tap(MapView view, int x, int y) {
		return data != null && near(view.toPixels(new GeoPoint((int) (data.latitude * 1e6), (int) (data.longitude * 1e6))), x, y)
				&& dispatchTap();
	}
}

package com.baidu.mapapi.map;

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
}

package com.baidu.mapapi.map;

import android.graphics.Bitmap;

/* Stand-in for the Baidu map SDK (not served by any registry): a map renderer and route service, plain here. */
public interface MKMapViewListener {
	void onMapMoveFinish();

	void onClickMapPoi(MapPoi poi);

	void onGetCurrentMap(Bitmap bitmap);

	void onMapAnimationFinish();

	void onMapLoadFinish();
}

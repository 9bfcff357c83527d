package com.gartetor.yueduxian.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.baidu.mapapi.map.MapView;

/** The venue map of {@link LibraryMapActivity}, with the venues and the user's location drawn on it. */
public class MyLocationMapView extends MapView {

	public MyLocationMapView(Context context) {
		super(context);
	}

	/**
	 * Used when the map is inflated from a layout; the attributes go to MapView.
	 */
	public MyLocationMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

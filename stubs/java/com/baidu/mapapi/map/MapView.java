package com.baidu.mapapi.map;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.baidu.mapapi.BMapManager;

import java.util.ArrayList;
import java.util.List;

/* Stand-in for the Baidu map SDK (not served by any registry): a map renderer and route service, plain here. */
/** No map engine: the view keeps its controller state and overlays and draws a plain background. */
public class MapView extends FrameLayout {
	private final MapController controller = new MapController();
	private final List<Overlay> overlays = new ArrayList<Overlay>();

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapController getController() {
		return controller;
	}

	public void setBuiltInZoomControls(boolean on) {
	}

	public void regMapViewListener(BMapManager manager, MKMapViewListener listener) {
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public void refresh() {
		invalidate();
	}

	public void onPause() {
	}

	public void onResume() {
	}

	public void destroy() {
		overlays.clear();
	}

	public void onSaveInstanceState(Bundle state) {
	}

	public void onRestoreInstanceState(Bundle state) {
	}
}

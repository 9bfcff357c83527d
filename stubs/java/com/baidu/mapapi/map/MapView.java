package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.baidu.mapapi.BMapManager;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

/* Stand-in for the Baidu map SDK (not served by any registry): a map renderer and route service, plain here. */
/** No map engine: the view keeps its controller state and overlays and draws a plain background; a tap goes to
 * the bubble, then to the overlays from the top one down, on a plain projection around the centre. */
public class MapView extends FrameLayout {
	private final MapController controller = new MapController();
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	PopupOverlay popup;

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapController getController() {
		return controller;
	}

	/**
	 * Shows no zoom buttons in this stub, unlike the SDK's map view.
	 */
	public void setBuiltInZoomControls(boolean on) {
	}

	public void regMapViewListener(BMapManager manager, MKMapViewListener listener) {
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			int x = (int) event.getX(), y = (int) event.getY();
			boolean taken = popup != null && popup.tap(x, y);
			for (int i = overlays.size() - 1; i >= 0 && !taken; i--) {
				taken = overlays.get(i).tap(this, x, y);
			}
		}
		return true;
	}

	/** Pixels per microdegree: 256 for the world's width at zoom 0, twice as many each level up. */
	private double scale() {
		return 256 * Math.pow(2, controller.getZoom()) / 360e6;
	}

	Point toPixels(GeoPoint p) {
		GeoPoint c = controller.getCenter();
		return new Point(getWidth() / 2 + (int) Math.round((p.getLongitudeE6() - c.getLongitudeE6()) * scale()),
				getHeight() / 2 - (int) Math.round((p.getLatitudeE6() - c.getLatitudeE6()) * scale()));
	}

	GeoPoint fromPixels(int x, int y) {
		GeoPoint c = controller.getCenter();
		return new GeoPoint(c.getLatitudeE6() - (int) Math.round((y - getHeight() / 2) / scale()),
				c.getLongitudeE6() + (int) Math.round((x - getWidth() / 2) / scale()));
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

package com.baidu.mapapi.map;

import android.graphics.drawable.Drawable;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

/* Stand-in for the Baidu map SDK (not served by any registry): a map renderer and route service, plain here. */
public class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	private final List<Item> items = new ArrayList<Item>();

	/**
	 * Both arguments are ignored, and no marker is drawn here.
	 */
	public ItemizedOverlay(Drawable defaultMarker, MapView mapView) {
	}

	public void addItem(Item item) {
		items.add(item);
	}

	public Item getItem(int index) {
		return items.get(index);
	}

	public List<Item> getAllItem() {
		return items;
	}

	public boolean removeAll() {
		items.clear();
		return true;
	}

	protected boolean onTap(int index) {
		return false;
	}

	public boolean onTap(GeoPoint point, MapView mapView) {
		return false;
	}

	/** A tap on an item (the top one first) is onTap(index), elsewhere onTap(point, view). */
	@Override
	boolean tap(MapView view, int x, int y) {
		for (int i = items.size() - 1; i >= 0; i--) {
			if (near(view.toPixels(items.get(i).getPoint()), x, y)) {
				return onTap(i);
			}
		}
		return onTap(view.fromPixels(x, y), view);
	}
}

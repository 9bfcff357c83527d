/*
 * Supplies journal catalog names to a wheel widget through WheelAdapter, looked up by index in the
 * given list.
 */
package com.gartetor.scholarship.ui;

import com.gartetor.scholarship.document.JourCatalogInfo;
import com.gartetor.scholarship.widget.WheelAdapter;

import java.util.ArrayList;

public class CatalogWheelAdapter implements WheelAdapter {

	/**
	 * Marks that no item is preselected.
	 */
	public static final int NO_SELECTION = -1;
	private ArrayList<JourCatalogInfo> catalogs;
	private int selectedIndex;
	
	public CatalogWheelAdapter(ArrayList<JourCatalogInfo> catalogs,
			int selectedIndex) {
		this.catalogs = catalogs;
		this.selectedIndex = selectedIndex;
	}

	public CatalogWheelAdapter(ArrayList<JourCatalogInfo> catalogs) {
		this(catalogs, NO_SELECTION);
	}

	@Override
	public String getItem(int index) {
		// An out-of-range index gives null instead of throwing.
		if (index >= 0 && index < catalogs.size())
			return catalogs.get(index).getName();
		return null;
	}

	@Override
	public int getItemsCount() {
		return catalogs.size();
	}

	@Override
	public int getMaximumLength() {
		// Returns the length of the longest catalog name.
		int maxLength = 0;
		for (JourCatalogInfo catalog : catalogs) {
			int length = catalog.getName().length();
			if (length > maxLength)
				maxLength = length;
		}
		// Example: the names "Art" and "Physics" give 7; an empty list gives 0.
		return maxLength;
	}
}

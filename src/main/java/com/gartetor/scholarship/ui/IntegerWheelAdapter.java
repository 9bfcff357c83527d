/*
 * Supplies integer values to a wheel widget as text, listing them from the end of the list back to
 * the start and adding an adjustable offset to each one.
 */
package com.gartetor.scholarship.ui;

import com.gartetor.scholarship.widget.WheelAdapter;

import java.util.ArrayList;

public class IntegerWheelAdapter implements WheelAdapter {

	public static final int NO_SELECTION = -1;
	private ArrayList<Integer> values;
	private int selectedIndex;
	// Added to each value when it is shown
	private int offset = 0;

	public IntegerWheelAdapter(ArrayList<Integer> values, int selectedIndex) {
		this.values = values;
		this.selectedIndex = selectedIndex;
		this.offset = 0;
	}

	public IntegerWheelAdapter(ArrayList<Integer> values) {
		this(values, NO_SELECTION);
	}

	// Items are shown in reverse order of the list
	@Override
	public String getItem(int index) {
		// Example: with values [2020, 2021, 2022] and offset 1, index 0 shows "2023" and index 2
		// shows "2021". An out-of-range index gives null.
		if (index >= 0 && index < values.size())
			return Integer.valueOf(values.get(values.size() - index - 1) + offset).toString();
		return null;
	}

	@Override
	public int getItemsCount() {
		return values.size();
	}

	@Override
	public int getMaximumLength() {
		return selectedIndex;
	}
	
	/**
	 * Returns the adapter's own list, so changes made through it change what the wheel shows.
	 */
	public ArrayList<Integer> getValues() {
		return values;
	}

	/**
	 * The new offset applies from the next getItem call.
	 */
	public void setOffset(int offset) {
		this.offset = offset;
	}
}

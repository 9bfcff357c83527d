package com.baidu.location;

/* Stand-in for the Baidu location SDK (not served by any registry): a device reading. It reports the
 * location the setting "baidu.location" ("latitude,longitude") gives, and nothing without it. */
public class LocationClientOption {
	private int scanSpan;

	/**
	 * Ignored here, as is the coordinate type; only the scan span is kept.
	 */
	public void setOpenGps(boolean open) {
	}

	public void setCoorType(String type) {
	}

	public void setScanSpan(int millis) {
		scanSpan = millis;
	}

	int getScanSpan() {
		return scanSpan;
	}
}

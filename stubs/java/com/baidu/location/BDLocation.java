package com.baidu.location;

/* Stand-in for the Baidu location SDK (not served by any registry): a device reading. It reports the
 * location the setting "baidu.location" ("latitude,longitude") gives, and nothing without it. */
public class BDLocation {
	private final double latitude;
	private final double longitude;

	public BDLocation(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/**
	 * Always 0 here, unlike the SDK's accuracy radius.
	 */
	public float getRadius() {
		return 0f;
	}

	public float getDerect() {
		return 0f;
	}
}

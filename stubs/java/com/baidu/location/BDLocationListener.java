package com.baidu.location;

/* Stand-in for the Baidu location SDK (not served by any registry): a device reading. It reports the
 * location the setting "baidu.location" ("latitude,longitude") gives, and nothing without it. */
public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);

	void onReceivePoi(BDLocation location);
}

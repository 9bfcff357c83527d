package com.baidu.location;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/* Stand-in for the Baidu location SDK (not served by any registry): a device reading. It reports the
 * location the setting "baidu.location" ("latitude,longitude") gives, and nothing without it. */
public class LocationClient {
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private boolean started;

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
	}

	public void start() {
		started = true;
		requestLocation();
	}

	public void stop() {
		started = false;
	}

	public int requestLocation() {
		String setting = System.getProperty("baidu.location");
		if (!started || setting == null || !setting.contains(",")) {
			return 1;
		}
		String[] parts = setting.split(",");
		BDLocation location = new BDLocation(Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()));
		for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
			listener.onReceiveLocation(location);
		}
		return 0;
	}
}

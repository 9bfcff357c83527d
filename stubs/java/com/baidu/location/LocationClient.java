package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/* Stand-in for the Baidu location SDK (not served by any registry): a device reading. It reports the
 * location the setting "baidu.location" ("latitude,longitude") gives, and nothing without it. As the
 * SDK, it reports later, never inside start() or requestLocation(): posted, then every scan span. */
public class LocationClient {
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean started;
	private int scanSpan;
	private final Runnable report = new Runnable() {
		@Override
		public void run() {
			String setting = System.getProperty("baidu.location");
			if (!started || setting == null || !setting.contains(",")) {
				return;
			}
			String[] parts = setting.split(",");
			BDLocation location = new BDLocation(Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()));
			for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
				listener.onReceiveLocation(location);
			}
		}
	};
	private final Runnable scan = new Runnable() {
		@Override
		public void run() {
			report.run();
			// as the SDK: a span under one second means a single report
			if (started && scanSpan >= 1000) {
				handler.postDelayed(this, scanSpan);
			}
		}
	};

	/**
	 * The context is ignored; readings come from the system property, not from a device.
	 */
	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		scanSpan = option.getScanSpan();
	}

	public void start() {
		started = true;
		handler.post(scan);
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(scan);
		handler.removeCallbacks(report);
	}

	public int requestLocation() {
		if (!started || System.getProperty("baidu.location") == null) {
			return 1;
		}
		handler.post(report);
		return 0;
	}
}

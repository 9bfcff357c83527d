package com.baidu.mapapi;

import android.content.Context;

/**
 * Stand-in for the Baidu map SDK's engine manager (not served by any registry). There is no map
 * engine here: init reports a working network and a valid key, and succeeds.
 */
public class BMapManager {

	private final Context context;

	public BMapManager(Context context) {
		this.context = context;
	}

	/**
	 * The listener is never called; success needs only a context.
	 */
	public boolean init(MKGeneralListener listener) {
		return context != null;
	}
}

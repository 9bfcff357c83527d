package com.gartetor.wenhuatong.util;

/** Told when a screen part has loaded its data (or failed to). */
public interface onDataReadyCallBack {
	/**
	 * isSuccess is false when the data failed to load.
	 */
	void onDataReady(boolean isSuccess);
}

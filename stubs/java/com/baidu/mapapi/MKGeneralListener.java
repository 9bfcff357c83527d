package com.baidu.mapapi;

/** Stand-in for the Baidu map SDK's listener of the engine's network and key state. */
public interface MKGeneralListener {
	void onGetNetworkState(int iError);

	void onGetPermissionState(int iError);
}

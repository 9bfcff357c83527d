package com.iflytek.cloud;

/**
 * Stand-in for the iFlytek MSC speech SDK's init callback (not served by any registry). Code 0 means
 * the recogniser is ready.
 */
public interface InitListener {
	void onInit(int code);
}

package com.chaoxing.download;

/** The answer to a yes/no dialog: 1 yes, 2 no. */
public interface DialogCallback {
	/**
	 * Called at most once per registration, since the registry drops the callback when it hands it
	 * out.
	 */
	void onResult(int result);
}

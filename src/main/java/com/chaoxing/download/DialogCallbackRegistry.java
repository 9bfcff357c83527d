package com.chaoxing.download;

import java.util.HashMap;
import java.util.Map;

/** The callbacks waiting for the answer of a yes/no dialog, by the id the dialog is given. */
public class DialogCallbackRegistry {

	private static final Map<String, DialogCallback> callbacks = new HashMap<String, DialogCallback>();

	public static synchronized void register(String id, DialogCallback callback) {
		// Registering an id again replaces its callback.
		callbacks.put(id, callback);
	}

	/** The callback of the id, which is then forgotten; null when there is none. */
	public static synchronized DialogCallback getCallback(String id) {
		// Removed on the first fetch, so a second answer for the same id gets null.
		return callbacks.remove(id);
	}
}

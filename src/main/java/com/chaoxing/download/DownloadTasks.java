package com.chaoxing.download;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The running book downloads, by ssid, and the listeners following each; the downloads run on a
 * small pool of threads, their events are delivered on the main thread.
 */
public class DownloadTasks {

	/** One event, delivered to each listener of a download. */
	public interface Event {
		void deliver(DownloadCallback listener);
	}

	private static final Set<String> running = new HashSet<String>();
	private static final Map<String, List<DownloadCallback>> listeners = new HashMap<String, List<DownloadCallback>>();
	/**
	 * At most two downloads run at once; the others wait in the executor's queue, which is when
	 * onWaiting is heard.
	 */
	private static final ExecutorService executor = Executors.newFixedThreadPool(2);
	/**
	 * Created on first use, under the class lock.
	 */
	private static Handler mainHandler;

	public static synchronized boolean isDownloading(String ssid) {
		return running.contains(ssid);
	}

	public static synchronized void addListener(String ssid, DownloadCallback listener) {
		// A null listener is ignored.
		if (listener == null) {
			return;
		}
		List<DownloadCallback> list = listeners.get(ssid);
		if (list == null) {
			list = new ArrayList<DownloadCallback>();
			listeners.put(ssid, list);
		}
		// A listener added twice still hears each event once.
		if (!list.contains(listener)) {
			list.add(listener);
		}
	}

	public static synchronized void removeListener(String ssid, DownloadCallback listener) {
		List<DownloadCallback> list = listeners.get(ssid);
		if (list != null) {
			// The list is kept, even when empty, until finish drops it.
			list.remove(listener);
		}
	}

	/** Runs the download of the ssid unless one is running; false when one was. */
	public static synchronized boolean start(String ssid, Runnable task) {
		// add returns false when the ssid is already running.
		if (!running.add(ssid)) {
			return false;
		}
		executor.execute(task);
		return true;
	}

	/** Ends the download of the ssid: its listeners hear onRelease and are let go. */
	public static void finish(String ssid) {
		// Posted before the listeners are dropped, so the ones following now still hear onRelease.
		post(ssid, new Event() {
			@Override
			public void deliver(DownloadCallback listener) {
				listener.onRelease();
			}
		});
		synchronized (DownloadTasks.class) {
			// From here on, start accepts the ssid again.
			running.remove(ssid);
			listeners.remove(ssid);
		}
	}

	/** Delivers the event on the main thread to the listeners the download has now. */
	public static void post(String ssid, final Event event) {
		final List<DownloadCallback> targets;
		synchronized (DownloadTasks.class) {
			List<DownloadCallback> list = listeners.get(ssid);
			// The copy is taken under the lock, so listeners added or removed later do not change
			// this delivery.
			targets = list == null ? new ArrayList<DownloadCallback>() : new ArrayList<DownloadCallback>(list);
			if (mainHandler == null) {
				mainHandler = new Handler(Looper.getMainLooper());
			}
		}
		// Events posted from one thread arrive on the main thread in the order they were posted.
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				for (DownloadCallback listener : targets) {
					event.deliver(listener);
				}
			}
		});
	}

	/** The listeners the download of the ssid has now. */
	public static synchronized List<DownloadCallback> getListeners(String ssid) {
		List<DownloadCallback> list = listeners.get(ssid);
		// A copy, so callers may iterate it while listeners change.
		return list == null ? new ArrayList<DownloadCallback>() : new ArrayList<DownloadCallback>(list);
	}
}

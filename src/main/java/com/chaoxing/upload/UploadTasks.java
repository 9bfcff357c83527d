package com.chaoxing.upload;

import android.os.Handler;
import android.os.Looper;

import com.chaoxing.download.DownloadListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The uploads to the cloud disk, by upid: those waiting, those running, and the listeners following
 * each. Uploads run one at a time; their events are delivered on the main thread.
 */
public class UploadTasks {

	/** One event, delivered to each listener of an upload. */
	public interface Event {
		void deliver(DownloadListener listener);
	}

	/**
	 * An upid is in waiting from start until the executor takes it up, and in running from then
	 * until finish.
	 */
	private static final Set<String> waiting = new HashSet<String>();
	private static final Set<String> running = new HashSet<String>();
	/** The uploads asked to stop, with the event their listeners hear. */
	private static final Map<String, Event> stopped = new HashMap<String, Event>();
	private static final Map<String, List<DownloadListener>> listeners = new HashMap<String, List<DownloadListener>>();
	/**
	 * One thread, so uploads are sent one after another in start order.
	 */
	private static final ExecutorService executor = Executors.newSingleThreadExecutor();
	/**
	 * Created on the first post, under the lock. Events always run on the main looper.
	 */
	private static Handler mainHandler;

	/** Waiting or being sent. */
	public static synchronized boolean isRunning(String upid) {
		return running.contains(upid) || waiting.contains(upid);
	}

	public static synchronized boolean isWaiting(String upid) {
		return waiting.contains(upid);
	}

	public static synchronized void addListener(String upid, DownloadListener listener) {
		// Null is ignored, so callers may pass listeners that are absent.
		if (listener == null) {
			return;
		}
		List<DownloadListener> list = listeners.get(upid);
		if (list == null) {
			list = new ArrayList<DownloadListener>();
			listeners.put(upid, list);
		}
		// Duplicates are skipped so that a listener hears each event once.
		if (!list.contains(listener)) {
			list.add(listener);
		}
	}

	public static synchronized void removeListener(String upid, DownloadListener listener) {
		List<DownloadListener> list = listeners.get(upid);
		if (list != null) {
			list.remove(listener);
		}
	}

	/**
	 * Queues the upload unless it is queued or running; false when it was. A queued upload asked to
	 * stop is kept in its place instead.
	 */
	static synchronized boolean start(final String upid, final Runnable task) {
		// The upload is still queued but was stopped: removing the mark lets its queued task run,
		// so no second task is queued. The caller posts onWaiting again.
		if (waiting.contains(upid) && stopped.remove(upid) != null) {
			return true;
		}
		if (isRunning(upid)) {
			return false;
		}
		waiting.add(upid);
		stopped.remove(upid);
		executor.execute(new Runnable() {
			@Override
			public void run() {
				// The move from waiting to running happens under the lock. A stop therefore sees
				// the upload either queued, and posts its event at once, or running, and its event
				// is heard at finish.
				synchronized (UploadTasks.class) {
					waiting.remove(upid);
					if (stopped.remove(upid) != null) {
						return;
					}
					running.add(upid);
				}
				// Runs outside the lock, so stop, isStopped and the listener calls never wait for
				// the network.
				task.run();
			}
		});
		return true;
	}

	/**
	 * Marks the upload to be dropped; its listeners hear the event at once if it is queued, or once
	 * its sending has ended (finish) if it runs; nothing when it is neither.
	 */
	static synchronized void stop(String upid, Event event) {
		if (!isRunning(upid)) {
			return;
		}
		// Kept so that finish can deliver it in place of onError.
		stopped.put(upid, event);
		if (waiting.contains(upid)) {
			post(upid, event);
		}
	}

	static synchronized boolean isStopped(String upid) {
		return stopped.containsKey(upid);
	}

	/**
	 * Ends the sending: its listeners hear the outcome (when it failed and was asked to stop, the
	 * stop's event instead), then onRelease, and are let go; a new start waits for this.
	 */
	static synchronized void finish(String upid, boolean failed, Event outcome) {
		// Only a failure is turned into the stop's event; an upload that completes despite a stop
		// reports success.
		post(upid, failed && stopped.containsKey(upid) ? stopped.get(upid) : outcome);
		post(upid, new Event() {
			@Override
			public void deliver(DownloadListener listener) {
				listener.onRelease();
			}
		});
		running.remove(upid);
		waiting.remove(upid);
		stopped.remove(upid);
		// Listeners are dropped, so a later upload with the same upid has to add its listeners
		// again.
		listeners.remove(upid);
	}

	/** Delivers the event on the main thread to the listeners the upload has now. */
	static void post(String upid, final Event event) {
		final List<DownloadListener> targets;
		synchronized (UploadTasks.class) {
			List<DownloadListener> list = listeners.get(upid);
			// Copied under the lock. A listener added or removed after this call does not change
			// who hears this event.
			targets = list == null ? new ArrayList<DownloadListener>() : new ArrayList<DownloadListener>(list);
			if (mainHandler == null) {
				mainHandler = new Handler(Looper.getMainLooper());
			}
		}
		// Posted outside the lock; delivery happens later, on the main thread.
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				for (DownloadListener listener : targets) {
					event.deliver(listener);
				}
			}
		});
	}
}

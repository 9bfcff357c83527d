package com.chaoxing.download;

/** Views following a running book download; see {@link DownloadTasks}. */
public class DownloadViewRegistry {

	public static boolean isRegistered(String ssid) {
		// True while a download of the ssid runs, whether or not a view listens to it.
		return DownloadTasks.isDownloading(ssid);
	}

	public static void register(String ssid, DownloadListener view) {
		DownloadTasks.addListener(ssid, view);
	}

	public static void unregister(String ssid, DownloadListener view) {
		DownloadTasks.removeListener(ssid, view);
	}
}

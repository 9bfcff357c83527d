package com.chaoxing.download.book;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * The book download service the screens bind while they download: it keeps the app's process
 * alive for the downloads of {@link com.chaoxing.download.DownloadTasks}.
 */
public class BookDownloadService extends Service {

	/**
	 * The binder offers no calls; only the binding matters.
	 */
	private final IBinder binder = new Binder();

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
}

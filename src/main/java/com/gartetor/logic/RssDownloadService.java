/*
 * Bound service that fetches each offline channel's page on a background thread, one channel at a
 * time, and reports to a single listener on the main thread. Clients bind, call refreshOfflineList
 * to load the signed-in user's channels, optionally set the settings and listener, then call init
 * and start on the DownloadTaskManager. start does not clear canceled, so after stop a restart
 * needs init first, or the loop ends at once. The worker and the main thread share the list's
 * items, whose progress the worker writes.
 */
package com.gartetor.logic;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.chaoxing.util.ConstantModule;
import com.gartetor.dao.SqliteUserSettingDao;
import com.gartetor.document.RssDownloadCollectionsInfo;
import com.gartetor.document.UserSettingInfo;
import com.gartetor.school.SaveLoginInfo;
import com.gartetor.util.L;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Offline reading: downloads the page of each channel the user chose for offline reading into
 * homeFolder/rss, one after the other, and tells the listener how far it is (on the main thread).
 */
public class RssDownloadService extends Service {

	private static final String TAG = RssDownloadService.class.getSimpleName();

	private final List<RssDownloadCollectionsInfo> readOfflineList = new ArrayList<RssDownloadCollectionsInfo>();
	/**
	 * Bound to the main looper, so every listener call runs on the UI thread, whichever thread
	 * posts it.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final DownloadTaskManager taskManager = new DownloadTaskManager();
	private final RssDownloadBinder binder = new RssDownloadBinder();
	private UserSettingInfo userSettingInfo;
	private RssDownloadListener listener;

	/** Where offline download keeps a channel's page: homeFolder/rss/NAME.html. */
	public static File savedPage(String channel) {
		return new File(ConstantModule.homeFolder, "rss/" + channel + ".html");
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		taskManager.stop();
		super.onDestroy();
	}

	public interface RssDownloadListener {
		void onWifiOnlyDownload();

		void onReadOfflineListChanged();

		void onDownloadProgress(int index, String name, int progress);

		void onDownloadDone();
	}

	public class RssDownloadBinder extends Binder {

		/** Reloads the signed-in user's offline channels (the list object stays the same). */
		public void refreshOfflineList() {
			// Skipped while a download runs: reloading would put new objects in the list while the
			// worker kept updating the old ones.
			if (!taskManager.isRunning()) {
				readOfflineList.clear();
				readOfflineList.addAll(SqliteUserSettingDao.getInstance(RssDownloadService.this)
						.getOfflineChannels(SaveLoginInfo.getUsername(RssDownloadService.this)));
			}
		}

		public List<RssDownloadCollectionsInfo> getReadOfflineList() {
			return readOfflineList;
		}

		public DownloadTaskManager getDownloadTaskManager() {
			return taskManager;
		}

		public void setUserSettingInfo(UserSettingInfo info) {
			userSettingInfo = info;
		}

		public void setDownloadListener(RssDownloadListener downloadListener) {
			listener = downloadListener;
		}
	}

	public class DownloadTaskManager {

		private volatile boolean running;
		private volatile boolean canceled;
		/**
		 * Stays -1 until the first channel is handled, then holds the position of the last channel
		 * handled, whether it was saved or not.
		 */
		private volatile int index = -1;
		private volatile int downloadCount;

		public void init() {
			canceled = false;
			index = -1;
			downloadCount = 0;
		}

		public void resetDownloadList() {
			for (RssDownloadCollectionsInfo info : readOfflineList) {
				info.setProgress(0);
			}
		}

		public void start() {
			if (readOfflineList.isEmpty()) {
				return;
			}
			// Only a stored setting of 1 blocks the download off Wi-Fi; with no settings set, it
			// goes ahead on any network.
			if (userSettingInfo != null && userSettingInfo.getWifiOnly() == 1 && !onWifi()) {
				post(new Runnable() {
					@Override
					public void run() {
						listener.onWifiOnlyDownload();
					}
				});
				return;
			}
			// Set before the thread starts, so isRunning is already true when start returns.
			running = true;
			new Thread(new Runnable() {
				@Override
				public void run() {
					download();
				}
			}).start();
		}

		private void download() {
			// The worker loops over a copy, so a change to the shared list during the run does not
			// shift the queue under it.
			final List<RssDownloadCollectionsInfo> items = new ArrayList<RssDownloadCollectionsInfo>(readOfflineList);
			// canceled is checked only between channels, so a page that is downloading still
			// finishes before the loop stops.
			for (int i = 0; i < items.size() && !canceled; i++) {
				final RssDownloadCollectionsInfo item = items.get(i);
				final int at = i;
				progress(at, item, 0);
				boolean saved = save(item);
				if (saved) {
					downloadCount++;
				}
				index = at;
				// A failed channel ends at 0, not 100; with three channels of which two are saved,
				// getTotalItemProgress ends at 200.
				progress(at, item, saved ? 100 : 0);
				post(new Runnable() {
					@Override
					public void run() {
						listener.onReadOfflineListChanged();
					}
				});
			}
			// Cleared before the done message is posted, so a listener that reacts to it can
			// already call refreshOfflineList.
			running = false;
			post(new Runnable() {
				@Override
				public void run() {
					listener.onDownloadDone();
				}
			});
		}

		private void progress(final int at, final RssDownloadCollectionsInfo item, final int progress) {
			item.setProgress(progress);
			post(new Runnable() {
				@Override
				public void run() {
					listener.onDownloadProgress(at, item.getName(), progress);
				}
			});
		}

		/** Saves the channel's page as homeFolder/rss/NAME.html; false when it cannot be fetched. */
		private boolean save(RssDownloadCollectionsInfo item) {
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(item.getUrl()).openConnection();
				if (conn.getResponseCode() != 200) {
					return false;
				}
				File page = savedPage(item.getName());
				// Creates homeFolder/rss on first use, since FileOutputStream cannot create
				// missing folders.
				page.getParentFile().mkdirs();
				InputStream in = conn.getInputStream();
				OutputStream out = new FileOutputStream(page);
				byte[] buf = new byte[8192];
				// read returns -1 at the end of the stream, which ends the copy.
				for (int n; (n = in.read(buf)) > 0;) {
					out.write(buf, 0, n);
				}
				out.close();
				in.close();
				return true;
			} catch (Exception e) {
				L.i(TAG, item.getUrl() + ": " + e);
				return false;
			}
		}

		/**
		 * Each listener call goes through here, so it runs on the main thread and is dropped if no
		 * listener is set when it runs.
		 */
		private void post(final Runnable r) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (listener != null) {
						r.run();
					}
				}
			});
		}

		private boolean onWifi() {
			NetworkInfo info = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
			// No active network gives false, so a Wi-Fi-only user gets onWifiOnlyDownload when
			// offline.
			return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
		}

		public void stop() {
			canceled = true;
		}

		public boolean isCanceled() {
			return canceled;
		}

		public boolean isRunning() {
			return running;
		}

		/** The progress of the whole queue: 100 for each channel saved plus the current one's. */
		public int getTotalItemProgress() {
			// The sum across the whole list; with four channels, one saved and the next just
			// started, it is 100.
			int total = 0;
			for (RssDownloadCollectionsInfo info : readOfflineList) {
				total += info.getProgress();
			}
			return total;
		}

		public int getIndex() {
			return index;
		}

		public int getDownloadCount() {
			return downloadCount;
		}
	}
}

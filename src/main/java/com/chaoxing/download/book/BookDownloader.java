/*
 * Runs one book download per ssid through DownloadTasks. download checks the shelf, stores the
 * book with completed 0 and queues fetchBook on the task pool. fetchBook streams the HTTP response
 * into a ".tmp" file, renames it into place, sets the completed flag, and posts events, while copy
 * reports progress. Every event goes through DownloadTasks.post and reaches listeners on the main
 * thread, and every queued task ends with DownloadTasks.finish. The binding made by init or attach
 * also supplies the context that onFileLength receives.
 */
package com.chaoxing.download.book;

import android.app.Activity;
import android.content.Context;
import android.util.Base64;

import com.chaoxing.dao.ShelfDao;
import com.chaoxing.dao.SqliteShelfDao;
import com.chaoxing.document.Book;
import com.chaoxing.download.DownloadCallback;
import com.chaoxing.download.DownloadListenerAdapter;
import com.chaoxing.download.DownloadTasks;
import com.chaoxing.download.error.FileAlreadyExistException;
import com.chaoxing.util.AppConfig;
import com.chaoxing.util.BookFileUtils;
import com.chaoxing.util.HttpConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Puts books on the bookshelf and downloads their files into the shelf's folder, telling the
 * listeners of each book (by ssid) how it goes; binds the download service while in use.
 */
public class BookDownloader extends ServiceConnector {

	/**
	 * Minimum gap between two onProgress events, in milliseconds.
	 */
	private static final long PROGRESS_INTERVAL = 200;

	@Override
	protected String getServiceAction() {
		return AppConfig.DOWNLOAD_SERVICE_ACTION;
	}

	public void init(Context context) {
		bind(context);
	}

	public void attach(Context context) {
		bind(context);
	}

	public void release() {
		unbind();
	}

	public void addBook(Book book, ShelfDao shelfDao, DownloadCallback listener) {
		download(book, shelfDao, listener, null, null, null);
	}

	public void download(Book book, ShelfDao shelfDao, DownloadCallback listener) {
		download(book, shelfDao, listener, null, null, null);
	}

	/**
	 * Puts the book on the shelf and downloads its file (pdzUrl, else bookProtocol; a relative
	 * address is taken from server), with HTTP basic authentication when a user name is given.
	 * A book whose file is already downloaded gets onError with FileAlreadyExistException; a
	 * book being downloaded only gains the listener.
	 */
	public void download(final Book book, final ShelfDao shelfDao, DownloadCallback listener,
			final String server, final String user, final String password) {
		final String ssid = book.ssid;
		if (DownloadTasks.isDownloading(ssid)) {
			addListener(ssid, listener);
			return;
		}
		final File file = BookFileUtils.getBookFile(book);
		Book stored = shelfDao.get(ssid, SqliteShelfDao.BOOK_INFO_MAPPER);
		// Both the shelf flag and the file on disk are required, so a flagged book whose file has
		// gone is downloaded again.
		if (stored != null && stored.completed == 1 && file.isFile()) {
			addListener(ssid, listener);
			DownloadTasks.post(ssid, new DownloadTasks.Event() {
				@Override
				public void deliver(DownloadCallback l) {
					l.onError(ssid, new FileAlreadyExistException(file.getPath()));
				}
			});
			// finish posts onRelease after the error; the main-thread handler runs posts in order,
			// so listeners hear onError first.
			DownloadTasks.finish(ssid);
			return;
		}
		// A shelf book whose file is not yet downloaded counts as a restart;
		// DownloadListenerAdapter listeners hear it as onRestart instead of onStart.
		final boolean restart = stored != null;
		book.bookPath = file.getAbsolutePath();
		book.completed = 0;
		shelfDao.addBook(book);
		addListener(ssid, listener);
		// context is set by bind, so it is null until init or attach has been called.
		final Context appContext = context == null ? null : context.getApplicationContext();
		DownloadTasks.post(ssid, new DownloadTasks.Event() {
			@Override
			public void deliver(DownloadCallback l) {
				l.onWaiting(ssid);
			}
		});
		// start runs the task only when no download of the ssid is running; otherwise it returns
		// false and this task is dropped.
		DownloadTasks.start(ssid, new Runnable() {
			@Override
			public void run() {
				fetchBook(appContext, book, shelfDao, file, restart, server, user, password);
			}
		});
	}

	private void fetchBook(Context appContext, Book book, ShelfDao shelfDao, File file,
			final boolean restart, String server, String user, String password) {
		final String ssid = book.ssid;
		// Writing under a ".tmp" name and renaming only on success keeps a partial file out of
		// bookPath.
		File temp = new File(file.getPath() + ".tmp");
		try {
			DownloadTasks.post(ssid, new DownloadTasks.Event() {
				@Override
				public void deliver(DownloadCallback l) {
					if (restart && l instanceof DownloadListenerAdapter) {
						((DownloadListenerAdapter) l).onRestart(ssid);
					} else {
						l.onStart(ssid);
					}
				}
			});
			String address = book.pdzUrl != null ? book.pdzUrl : book.bookProtocol;
			// A relative address is resolved against server the way a relative link is; an address
			// containing a scheme is used as it is.
			if (server != null && server.length() > 0 && !address.contains("://")) {
				address = new URL(new URL(server), address).toString();
			}
			HttpURLConnection conn = open(address, user, password);
			try {
				int code = conn.getResponseCode();
				// Any status other than 200 becomes an IOException, which the catch below reports
				// through onError.
				if (code != HttpURLConnection.HTTP_OK) {
					throw new IOException("HTTP " + code + ": " + address);
				}
				// getContentLength is -1 when the server sends no length; that value is passed on
				// unchanged as total.
				final long total = conn.getContentLength();
				// Called on the task's thread with the listeners present at this moment; the first
				// one to return true stops the transfer, and later listeners are not asked.
				for (DownloadCallback l : DownloadTasks.getListeners(ssid)) {
					if (l.onFileLength(ssid, appContext, 0, total)) {
						DownloadTasks.post(ssid, new DownloadTasks.Event() {
							@Override
							public void deliver(DownloadCallback l) {
								l.onCancel(ssid);
							}
						});
						// Nothing has been written yet; the finally block still calls finish.
						return;
					}
				}
				file.getParentFile().mkdirs();
				copy(ssid, conn.getInputStream(), temp, total);
			} finally {
				conn.disconnect();
			}
			// Grouped as (the old file exists and cannot be deleted) or (the rename fails); either
			// case counts as a failure to save.
			if (file.exists() && !file.delete() || !temp.renameTo(file)) {
				throw new IOException("cannot save " + file);
			}
			DownloadTasks.post(ssid, new DownloadTasks.Event() {
				@Override
				public void deliver(DownloadCallback l) {
					if (l instanceof DownloadListenerAdapter) {
						((DownloadListenerAdapter) l).onFileSaved(ssid);
					}
				}
			});
			// The flag is set only once the file is in place, so a failure before this leaves
			// completed at 0 for the next attempt.
			shelfDao.updateCompletedFlag(ssid);
			book.completed = 1;
			DownloadTasks.post(ssid, new DownloadTasks.Event() {
				@Override
				public void deliver(DownloadCallback l) {
					l.onCompleted(ssid);
				}
			});
		} catch (final Exception e) {
			// Removes any partial temp file; the shelf entry keeps completed 0, so the next
			// download counts as a restart.
			temp.delete();
			DownloadTasks.post(ssid, new DownloadTasks.Event() {
				@Override
				public void deliver(DownloadCallback l) {
					l.onError(ssid, e);
				}
			});
		} finally {
			DownloadTasks.finish(ssid);
		}
	}

	private void copy(final String ssid, InputStream in, File target, final long total)
			throws IOException {
		OutputStream out = new FileOutputStream(target);
		try {
			byte[] buffer = new byte[16384];
			long done = 0;
			long start = System.currentTimeMillis();
			long reported = 0;
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
				done += n;
				long now = System.currentTimeMillis();
				// reported starts at 0, so the first chunk always reports. done == total forces a
				// final event when the length is known: a 40000-byte file read in 16384-byte
				// chunks reports at 40000 even if less than 200 ms have passed.
				if (now - reported >= PROGRESS_INTERVAL || done == total) {
					reported = now;
					final long completed = done;
					// Average bytes per second since the copy began: 1000000 bytes after 2000 ms
					// gives 500000. max(1, …) avoids dividing by zero within the first
					// millisecond.
					final long speed = completed * 1000 / Math.max(1, now - start);
					DownloadTasks.post(ssid, new DownloadTasks.Event() {
						@Override
						public void deliver(DownloadCallback l) {
							l.onProgress(ssid, completed, total, speed);
						}
					});
				}
			}
		} finally {
			out.close();
			in.close();
		}
	}

	private static HttpURLConnection open(String address, String user, String password)
			throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		conn.setRequestProperty("User-Agent", HttpConstants.USER_AGENT);
		// A null or empty user means no Authorization header is sent; a null password is sent as
		// empty.
		if (user != null && user.length() > 0) {
			String credentials = user + ":" + (password == null ? "" : password);
			conn.setRequestProperty("Authorization", "Basic "
					+ Base64.encodeToString(credentials.getBytes("UTF-8"), Base64.NO_WRAP));
		}
		return conn;
	}

	/** Fetches the cover of the book into the given file, in the background. */
	public void downloadCover(Activity activity, String ssid, final String url, final String path) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = open(url, null, null);
					try {
						if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
							File file = new File(path);
							file.getParentFile().mkdirs();
							OutputStream out = new FileOutputStream(file);
							InputStream in = conn.getInputStream();
							try {
								byte[] buffer = new byte[8192];
								int n;
								while ((n = in.read(buffer)) != -1) {
									out.write(buffer, 0, n);
								}
							} finally {
								out.close();
								in.close();
							}
						}
					} finally {
						conn.disconnect();
					}
				} catch (IOException e) {
					// a book without its cover is still readable
				}
			}
		}).start();
	}

	public void addListener(String ssid, DownloadCallback listener) {
		DownloadTasks.addListener(ssid, listener);
	}

	public void removeListener(String ssid, DownloadCallback listener) {
		DownloadTasks.removeListener(ssid, listener);
	}
}

package com.gartetor.bookstore.task;

import com.gartetor.task.TaskListener;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Resolves a book's acquisition link (following redirects) to the address of its file; the result
 * is that address, or null when the link does not answer with a file.
 */
public class OpdsLibraryTask extends ListenerTask<String, String> {

	private final String url;

	public OpdsLibraryTask(String url, TaskListener listener) {
		super(listener);
		this.url = url;
	}

	/** The key this task was made for. */
	public String getUrl() {
		return url;
	}

	public boolean isDone() {
		return isFinished();
	}

	@Override
	protected String doInBackground(String... params) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(params[0]).openConnection();
			// HEAD fetches only headers. After redirects are followed, getURL() is the address
			// that finally answered.
			connection.setInstanceFollowRedirects(true);
			connection.setConnectTimeout(10000);
			connection.setRequestMethod("HEAD");
			int code = connection.getResponseCode();
			// Only a 2xx answer counts. Any other code or any exception gives null.
			return code >= 200 && code < 300 ? connection.getURL().toString() : null;
		} catch (Exception e) {
			return null;
		} finally {
			if (connection != null) {
				// The connection is closed on every path, including failures.
				connection.disconnect();
			}
		}
	}
}

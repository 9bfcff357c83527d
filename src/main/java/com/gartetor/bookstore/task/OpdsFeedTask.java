package com.gartetor.bookstore.task;

import android.content.Context;

import com.gartetor.bookstore.util.HttpOpdsFeed;
import com.gartetor.bookstore.util.LinkUtil;
import com.gartetor.bookstore.util.OpdsEntry;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Loads one page of an OPDS catalogue through the feed and hands over one entry at a time, as a
 * map from its kind ("dir" a sub-catalogue, "register" a sign-up link, "data" a book) to the entry.
 */
public class OpdsFeedTask extends ListenerTask<String, Void> {

	private HttpOpdsFeed feed;

	public OpdsFeedTask(Context context) {
		// The context is not kept. A listener must be set before execute for the entries to reach
		// anyone.
		super(null);
	}

	public void setFeed(HttpOpdsFeed feed) {
		this.feed = feed;
	}

	public boolean isRunning() {
		return getStatus() == Status.RUNNING;
	}

	@Override
	protected Void doInBackground(String... params) {
		String url = params[0];
		feed.setBaseUrl(url);
		InputStream in = feed.openStream(url);
		// With no stream, nothing is delivered; the result is null, as on success.
		if (in == null) {
			return null;
		}
		try {
			// The root page also carries the catalogue's search links.
			feed.parse(in, url.equals(feed.getSessionId()));
		} finally {
			try {
				in.close();
			} catch (Exception e) {
			}
		}
		for (OpdsEntry entry : feed.getEntries()) {
			if (isCancelled()) {
				break;
			}
			Map<String, OpdsEntry> item = new HashMap<String, OpdsEntry>();
			// A link that is both a sub-feed and a sign-up counts as a sub-feed. Each map holds
			// exactly one key.
			if (LinkUtil.isSubfeedLink(entry.getAlternateLink())) {
				item.put("dir", entry);
			} else if (LinkUtil.isSignupLink(entry.getAlternateLink())) {
				item.put("register", entry);
			} else {
				item.put("data", entry);
			}
			deliver(item);
		}
		return null;
	}
}

package com.gartetor.bookstore.task;

import android.content.Context;

import com.gartetor.bookstore.document.OpdsLibraryInfo;
import com.gartetor.bookstore.util.HttpOpdsFeed;
import com.gartetor.util.FileNameUtils;

import java.io.InputStream;

/**
 * Checks that a URL is an OPDS catalogue: loads and parses its feed; the result is the library
 * (title, subtitle as summary, the URL, its key and the search template the feed names), or null
 * when the feed cannot be loaded or has no entries.
 */
public class OpdsLoadTask extends ListenerTask<String, OpdsLibraryInfo> {

	private HttpOpdsFeed loader;

	public OpdsLoadTask(Context context) {
		super(null);
	}

	public void setOpdsLoader(HttpOpdsFeed loader) {
		this.loader = loader;
	}

	@Override
	protected OpdsLibraryInfo doInBackground(String... params) {
		// The URL is trimmed once, so the main URL, the base URL and the uuid key all come from
		// the same text.
		String url = params[0].trim();
		loader.setMainUrl(url);
		loader.setBaseUrl(url);
		InputStream in = loader.openStream(url);
		if (in == null) {
			return null;
		}
		try {
			// Parsed as a root page, so the feed also reads the catalogue's search template.
			loader.parse(in, true);
		} finally {
			try {
				in.close();
			} catch (Exception e) {
			}
		}
		// A feed that parses but has no entries is not taken as a catalogue.
		if (loader.getEntries().isEmpty()) {
			return null;
		}
		return new OpdsLibraryInfo(loader.getTitle(), loader.getSummary(), url, FileNameUtils.getUuid(url),
				loader.getSearchUrl());
	}
}

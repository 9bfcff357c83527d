package com.gartetor.bookstore.task;

import com.gartetor.bookstore.BookstoreUrls;
import com.gartetor.bookstore.document.BookGroup;
import com.gartetor.bookstore.util.BookJsonParser;
import com.gartetor.task.TaskListener;
import com.gartetor.util.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

/** Loads the bookstore's hot groups and hands them over one group at a time; the result is the list, or null on failure. */
public class HotBookTask extends ListenerTask<Void, List<BookGroup>> {

	public HotBookTask(TaskListener listener) {
		super(listener);
	}

	@Override
	protected List<BookGroup> doInBackground(Void... params) {
		List<BookGroup> groups = new ArrayList<BookGroup>();
		// When parsing fails, nothing is delivered and the listener gets only null.
		if (!BookJsonParser.parseBookCategories(NetworkUtils.getContent(BookstoreUrls.HOT_BOOKS_URL), groups)) {
			return null;
		}
		for (BookGroup group : groups) {
			// A cancel stops delivery, yet the whole parsed list is still returned.
			if (isCancelled()) {
				break;
			}
			deliver(group);
		}
		return groups;
	}
}

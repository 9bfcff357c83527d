package com.gartetor.bookstore.task;

import com.gartetor.bookstore.BookstoreUrls;
import com.gartetor.bookstore.document.BookGroup;
import com.gartetor.bookstore.util.BookJsonParser;
import com.gartetor.task.TaskListener;
import com.gartetor.util.NetworkUtils;

/** Loads the bookstore's recommended group; the result is the group, or null on failure. */
public class BookListTask extends ListenerTask<Void, BookGroup> {

	public BookListTask(TaskListener listener) {
		super(listener);
	}

	@Override
	protected BookGroup doInBackground(Void... params) {
		BookGroup group = new BookGroup();
		// The parser fills the group in place; when it reports false, the half-filled group is
		// dropped and null is returned.
		if (!BookJsonParser.parseBookDetail(NetworkUtils.getContent(BookstoreUrls.RECOMMEND_URL), group)) {
			return null;
		}
		return group;
	}
}

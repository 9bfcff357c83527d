package com.gartetor.bookstore.task;

import com.gartetor.bookstore.document.BookInfo;
import com.gartetor.bookstore.util.BookJsonParser;
import com.gartetor.document.Insets;
import com.gartetor.task.TaskListener;
import com.gartetor.util.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads one page of a book list from the given URL and hands over one book at a time; the result
 * is the page's paging values (see {@link BookJsonParser#parseBookList}), or null on failure.
 */
public class BookSearchTask extends ListenerTask<String, Insets> {

	public BookSearchTask(TaskListener listener) {
		super(listener);
	}

	@Override
	protected Insets doInBackground(String... params) {
		List<BookInfo> books = new ArrayList<BookInfo>();
		// All books are parsed before any is delivered, so the paging values do not depend on the
		// delivery.
		Insets insets = BookJsonParser.parseBookList(NetworkUtils.getContent(params[0]), books);
		for (BookInfo book : books) {
			// After a cancel, the remaining books are not delivered, but the paging values are
			// still returned.
			if (isCancelled()) {
				break;
			}
			deliver(book);
		}
		return insets;
	}
}

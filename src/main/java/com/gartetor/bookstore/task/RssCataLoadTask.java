package com.gartetor.bookstore.task;

import com.gartetor.bookstore.document.RssCataInfo;
import com.gartetor.bookstore.util.BookJsonParser;
import com.gartetor.task.TaskListener;
import com.gartetor.util.NetworkUtils;

import java.util.List;

/** Loads a library's category list from the given URL and hands over one category at a time; the result is the list. */
public class RssCataLoadTask extends ListenerTask<String, List<RssCataInfo>> {

	public RssCataLoadTask(TaskListener listener) {
		super(listener);
	}

	@Override
	protected List<RssCataInfo> doInBackground(String... params) {
		// The whole list is delivered item by item and then returned; a cancel stops only the
		// delivery.
		List<RssCataInfo> catalogs = BookJsonParser.parseRssCatalogs(NetworkUtils.getContent(params[0]));
		for (RssCataInfo cata : catalogs) {
			if (isCancelled()) {
				break;
			}
			deliver(cata);
		}
		return catalogs;
	}
}

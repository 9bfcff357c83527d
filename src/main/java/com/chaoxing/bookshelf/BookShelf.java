/*
 * The activity keeps a list of shelf books and a map of download percentages, and the inner
 * adapter reads both to draw each row. One listener object is registered with the downloader for
 * each book being fetched, and every download event it gets updates the map or reloads the list.
 * The list is reloaded on each resume. A click either starts a download or builds a reader intent.
 * On destroy the listener is removed for each listed book before the downloader is released.
 */
package com.chaoxing.bookshelf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.chaoxing.dao.ShelfDao;
import com.chaoxing.document.Book;
import com.chaoxing.download.DownloadListenerAdapter;
import com.chaoxing.download.DownloadTasks;
import com.chaoxing.download.book.BookDownloader;
import com.chaoxing.util.BookReaderUtils;
import com.gartetor.yueduxian.R;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import roboguice.activity.RoboActivity;

/**
 * The bookshelf screen: the books of the shelf database, the last added first, with their
 * download state; a downloaded book opens in the reader, an unfinished one not downloading
 * downloads again.
 */
public class BookShelf extends RoboActivity implements AdapterView.OnItemClickListener {

	@Inject
	private ShelfDao shelfDao;

	/**
	 * The adapter's only data; loadBooks clears and refills this same list in place, so the
	 * adapter never needs a new list.
	 */
	private final List<Book> books = new ArrayList<Book>();
	/** Percent done of the books downloading now. */
	private final Map<String, Integer> progress = new HashMap<String, Integer>();
	/**
	 * One shared instance for every registration, so onDestroy can remove it under each ssid.
	 */
	private final ShelfListener shelfListener = new ShelfListener();
	private BookDownloader downloader;
	private ShelfAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bookshelf);
		ListView list = (ListView) findViewById(R.id.lvBookshelf);
		list.setEmptyView(findViewById(R.id.tvBookshelfEmpty));
		adapter = new ShelfAdapter();
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		// Made and initialised once per activity; onDestroy releases it after removing the
		// listeners.
		downloader = new BookDownloader();
		downloader.init(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume picks up books added or finished while the screen was hidden.
		loadBooks();
	}

	@Override
	protected void onDestroy() {
		for (Book book : books) {
			// Runs for every listed book, including finished ones that were never registered.
			downloader.removeListener(book.ssid, shelfListener);
		}
		downloader.release();
		super.onDestroy();
	}

	/** Reads the shelf again and follows the books still downloading. */
	private void loadBooks() {
		books.clear();
		books.addAll(shelfDao.getAllshelfbooks());
		for (Book book : books) {
			// Only unfinished books (completed other than 1) with a running task get the listener,
			// so finished rows get no progress events.
			if (book.completed != 1 && DownloadTasks.isDownloading(book.ssid)) {
				downloader.addListener(book.ssid, shelfListener);
			}
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Book book = books.get(position);
		// An unfinished book with no running task starts downloading instead of opening; the
		// redraw lets its row show the new task.
		if (book.completed != 1 && !DownloadTasks.isDownloading(book.ssid)) {
			downloader.download(book, shelfDao, shelfListener);
			adapter.notifyDataSetChanged();
			return;
		}
		// Only a completed book gets a reader intent; an unfinished book still downloading ends up
		// with null and shows the not-ready toast, as does a null from createReadIntent.
		Intent intent = book.completed == 1 ? BookReaderUtils.createReadIntent(true, this, book)
				: null;
		if (intent == null) {
			Toast.makeText(this, R.string.bookshelf_book_not_ready, Toast.LENGTH_SHORT).show();
			return;
		}
		startActivity(intent);
	}

	private class ShelfListener extends DownloadListenerAdapter {

		@Override
		public void onProgress(String ssid, long completedLength, long totalLength, long speed) {
			// An unknown or zero total is skipped, which also avoids dividing by zero; for
			// example, 512 of 2048 bytes gives 512 * 100 / 2048 = 25, computed in long before the
			// cast.
			if (totalLength > 0) {
				progress.put(ssid, (int) (completedLength * 100 / totalLength));
				adapter.notifyDataSetChanged();
			}
		}

		@Override
		public void onCompleted(String ssid) {
			// Dropping the percent before reloading makes the row fall back to the stored
			// completed flag or the task state.
			progress.remove(ssid);
			loadBooks();
		}

		@Override
		public void onError(String ssid, Throwable error) {
			progress.remove(ssid);
			loadBooks();
		}
	}

	private class ShelfAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return books.size();
		}

		@Override
		public Book getItem(int position) {
			return books.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Rows have no stable id of their own, so the position serves as one.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Context context = parent.getContext();
			// A recycled row is reused; a new one is inflated only when there is none.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.bookshelf_item, parent,
						false);
			}
			Book book = getItem(position);
			((TextView) convertView.findViewById(R.id.tvShelfBookTitle)).setText(book.title);
			String state;
			// The order matters: the stored completed flag comes first, then a known percent, then
			// a running task with no progress yet, and otherwise the book is not downloaded.
			if (book.completed == 1) {
				state = context.getString(R.string.bookshelf_downloaded);
			} else if (progress.containsKey(book.ssid)) {
				state = context.getString(R.string.bookshelf_downloading_progress,
						progress.get(book.ssid));
			} else if (DownloadTasks.isDownloading(book.ssid)) {
				state = context.getString(R.string.bookshelf_downloading);
			} else {
				state = context.getString(R.string.bookshelf_not_downloaded);
			}
			((TextView) convertView.findViewById(R.id.tvShelfBookState)).setText(state);
			return convertView;
		}
	}
}

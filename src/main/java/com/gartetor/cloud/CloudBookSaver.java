/*
 * Turns a cloud file into a shelf Book and hands it to the downloader for adding. It fills the
 * Book from the file's name, URL, suffix and md5. It gives the Book an id derived from md5 plus
 * name, and a category read from shared preferences. Once a book is added, it reports the book to
 * stats and shows a dialog that can jump to the bookshelf. Its DAOs and preferences come from
 * dependency injection in the constructor.
 */
package com.gartetor.cloud;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.chaoxing.core.widget.DialogBuilder;
import com.chaoxing.dao.BookDao;
import com.chaoxing.dao.ShelfDao;
import com.chaoxing.document.Book;
import com.chaoxing.download.DownloadCallback;
import com.chaoxing.download.book.BookDownloader;
import com.chaoxing.util.AppConfig;
import com.gartetor.bookstore.R;
import com.gartetor.util.ActivityStatsHelper;
import com.gartetor.util.FileNameUtils;
import com.gartetor.util.NetworkUtils;
import com.google.inject.Inject;

import roboguice.RoboGuice;

public class CloudBookSaver {

	private Activity activity;
	private BookDownloader shelfManager;

	@Inject
	protected ShelfDao shelfDao;
	@Inject
	private BookDao bookDao;
	@Inject
	private SharedPreferences preferences;

	private DownloadCallback fileDownloader;

	public CloudBookSaver(Activity activity, BookDownloader shelfManager) {
		this.activity = activity;
		this.shelfManager = shelfManager;
		// Injection fills shelfDao, bookDao and preferences; addToShelf relies on preferences
		// being set here.
		RoboGuice.getInjector(activity).injectMembersWithoutViews(this);
	}

	/**
	 * Uses the callback stored through setFileDownloader, which is null if that was never called.
	 */
	public void addToShelf(CloudFile file) {
		addToShelf(file, fileDownloader);
	}

	public void addToShelf(CloudFile file, DownloadCallback fileDownloader) {
		String pdzURL = file.getUrl();
		Book b = new Book();
		// The hash key of md5 plus name gives the same id for the same file each time it is added.
		b.setSsid(FileNameUtils.getHashKey(file.getMd5() + file.getName()));
		b.book_source = 2;
		b.title = file.getName();
		b.bookProtocol = pdzURL;
		// The suffix gets a leading dot before the type lookup, so "pdf" is looked up as ".pdf".
		b.bookType = Book.getBookType("." + file.getSuffix());
		b.md5 = file.getMd5();

		// The stats report and the confirmation dialog happen only when the book was handed to the
		// downloader.
		if (tryAddBook(b, pdzURL, fileDownloader)) {
			ActivityStatsHelper
					.reportBook(activity, NetworkUtils.encodeParams(b.toNameValuePairs()));
			showAlert(R.string.already_add_to_bookshelf);
		}
	}

	private boolean tryAddBook(Book book, String pdzURL,
			DownloadCallback fileDownloader) {
		// With an empty ssid nothing is added and false is returned, so no dialog appears.
		if (!TextUtils.isEmpty(book.ssid)) {
			// The shelf category comes from the "classify" preference and is null when it is
			// unset.
			book.classify = preferences.getString("classify", null);
			book.pdzUrl = pdzURL;
			shelfManager.addBook(book, shelfDao, fileDownloader);
			return true;
		}
		return false;
	}

	private void showAlert(int messageId) {
		DialogBuilder dlg = new DialogBuilder(activity);
		dlg.setMessage(messageId).setPositiveButton(R.string.goto_bookshelf,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						openBookshelf();
					}
				}).setNegativeButton(R.string.i_know, null).show();
	}

	private void openBookshelf() {
		Intent intent = new Intent(AppConfig.ACTION_BOOKSHELF);
		// CLEAR_TOP brings an existing bookshelf activity to the front and clears the activities
		// above it.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
	}

	public DownloadCallback getFileDownloader() {
		return fileDownloader;
	}

	public void setFileDownloader(DownloadCallback fileDownloader) {
		this.fileDownloader = fileDownloader;
	}
}

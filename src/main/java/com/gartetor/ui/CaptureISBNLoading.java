package com.gartetor.ui;

import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.chaoxing.dao.ShelfDao;
import com.chaoxing.document.Book;
import com.chaoxing.download.DownloadListenerAdapter;
import com.chaoxing.download.book.BookDownloader;
import com.chaoxing.download.error.FileAlreadyExistException;
import com.gartetor.scholarship.ui.BookSearchHelper;
import com.gartetor.util.FileNameUtils;
import com.gartetor.util.RegexUtils;
import com.gartetor.util.ToastManager;
import com.gartetor.yueduxian.R;
import com.google.inject.Inject;

import roboguice.activity.RoboActivity;

/**
 * Handles a scanned code ("CaptureIsbn"). A library borrow machine's code, tagged "BORROWMACHINE:"
 * or "GEDE:", is followed by the address of the book file lent: the book is put on the bookshelf
 * and downloaded while a wait text shows, and the answer is result code 1 once it is there, else
 * RESULT_CANCELED with a toast. Other codes (plain ISBNs) are looked up with the ISBN lookup
 * (BookSearchHelper), which opens the book, the list of books or the web result it finds.
 */
public class CaptureISBNLoading extends RoboActivity {

	/** The result telling the caller the book is on the shelf. */
	public static final int RESULT_ADDED = 1;

	private static final String[] BORROW_TAGS = { "BORROWMACHINE:", "GEDE:" };

	@Inject
	private ShelfDao shelfDao;
	@Inject
	private SharedPreferences preferences;

	private BookDownloader downloader;
	private Book book;

	private final DownloadListenerAdapter listener = new DownloadListenerAdapter() {
		@Override
		public void onCompleted(String ssid) {
			setResult(RESULT_ADDED);
			finish();
		}

		@Override
		public void onError(String ssid, Throwable error) {
			// A book already downloaded is on the shelf as well.
			if (error instanceof FileAlreadyExistException) {
				onCompleted(ssid);
				return;
			}
			ToastManager.showTextToast(CaptureISBNLoading.this, R.string.borrow_book_failed);
			setResult(RESULT_CANCELED);
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String code = getIntent().getStringExtra("CaptureIsbn");
		TextView text = new TextView(this);
		text.setGravity(Gravity.CENTER);
		setContentView(text);
		String address = borrowedFile(code);
		if (address == null) {
			text.setText(code);
			lookUp(RegexUtils.getISBN(code));
			return;
		}
		text.setText(R.string.borrow_book_adding);
		String name = Uri.parse(address).getLastPathSegment();
		int dot = name == null ? -1 : name.lastIndexOf('.');
		book = new Book();
		book.setSsid(FileNameUtils.getFileName(address));
		book.title = dot < 0 ? name : name.substring(0, dot);
		book.bookProtocol = address;
		book.pdzUrl = address;
		book.bookType = Book.getBookType(dot < 0 ? null : name.substring(dot));
		book.book_source = 2;
		book.classify = preferences.getString("classify", null);
		downloader = new BookDownloader();
		downloader.init(this);
		downloader.download(book, shelfDao, listener);
	}

	@Override
	protected void onDestroy() {
		if (downloader != null) {
			downloader.removeListener(book.ssid, listener);
			downloader.release();
		}
		super.onDestroy();
	}

	/** Looks a plain ISBN up: the lookup opens what it finds; a toast says when nothing is found. */
	private void lookUp(final String isbn) {
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					return new BookSearchHelper(CaptureISBNLoading.this).search(isbn, "isbn") != null;
				} catch (Exception e) {
					return false;
				}
			}

			@Override
			protected void onPostExecute(Boolean found) {
				if (!found) {
					ToastManager.showTextToast(CaptureISBNLoading.this, R.string.opds_no_book);
				}
				setResult(found ? RESULT_OK : RESULT_CANCELED);
				finish();
			}
		}.execute();
	}

	/** The book file's address a borrow machine's code carries after its tag, or null. */
	private static String borrowedFile(String code) {
		if (code != null) {
			for (String tag : BORROW_TAGS) {
				int at = code.indexOf(tag);
				if (at >= 0) {
					return code.substring(at + tag.length()).trim();
				}
			}
		}
		return null;
	}
}

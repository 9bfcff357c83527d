/*
 * Stand-in for the document reader (a renderer of pdz/epub/pdf... pages that is not part of this
 * source tree): a plain screen that names the book and its file and renders nothing.
 */
package com.chaoxing.widget;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chaoxing.document.Book;
import com.chaoxing.util.BookFileUtils;

public class ReaderEx4Phone extends Activity {

	public static final String NOTICE = "阅读器替身：不显示文档内容";

	private TextView titleView;
	private TextView fileView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView notice = new TextView(this);
		notice.setText(NOTICE);
		titleView = new TextView(this);
		fileView = new TextView(this);
		layout.addView(notice);
		layout.addView(titleView);
		layout.addView(fileView);
		setContentView(layout);

		Book book = getIntent().getParcelableExtra("bookInfo");
		String title = getIntent().getStringExtra("title");
		if (title == null && book != null) {
			title = book.title;
		}
		String file = getFile(book);
		titleView.setText(title == null ? "" : title);
		fileView.setText(file == null ? "" : file);
	}

	/** The document named by the intent: its data, else the shelf file of its book. */
	protected String getFile(Book book) {
		Uri data = getIntent().getData();
		if (data != null) {
			return data.getPath();
		}
		return book == null ? null : BookFileUtils.getBookFile(book).getPath();
	}

	public String getShownTitle() {
		return titleView.getText().toString();
	}

	public String getShownFile() {
		return fileView.getText().toString();
	}
}

/*
 * Stand-in for the reader's path request screen (it resolves a book protocol into pages and
 * hands them to the document reader, which is not part of this source tree): it names the book
 * protocol it was given, renders nothing and answers RESULT_OK.
 */
package com.chaoxing.pathserver;

import android.os.Bundle;

import com.chaoxing.document.Book;
import com.chaoxing.widget.ReaderEx4Phone;

public class PathRequestActivity extends ReaderEx4Phone {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_OK);
	}

	@Override
	protected String getFile(Book book) {
		return getIntent().getStringExtra("bookProtocal");
	}
}

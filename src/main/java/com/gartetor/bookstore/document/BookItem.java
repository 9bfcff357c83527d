package com.gartetor.bookstore.document;

/** A book or a series shown in the bookstore lists: a title, a cover and its kind (1 book, 2 series). */
public class BookItem {

	protected String title;
	protected String bookCover;
	/**
	 * 1 means a book and 2 a series; the field is 0 until set.
	 */
	protected int type;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getBookCover() {
		return bookCover;
	}

	public void setBookCover(String bookCover) {
		this.bookCover = bookCover;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}

/*
 * Keeps shelf entries and book rows in step. addBook writes both in one transaction. The reads
 * join each shelf entry to its book row through SHELF_BOOKS, so an entry without a book row is
 * never returned. BOOK_INFO_MAPPER turns a joined row or a plain books row into a Book, giving
 * null or 0 for absent columns.
 */
package com.chaoxing.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.chaoxing.document.Book;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.ArrayList;
import java.util.List;

/** ShelfDao on the bookshelf database: a shelf entry joined with its book. */
@Singleton
public class SqliteShelfDao implements ShelfDao {

	/**
	 * b.* plus s.completed gives the mapper every book column and the download flag; callers
	 * append a WHERE or ORDER BY clause.
	 */
	private static final String SHELF_BOOKS = "SELECT b.*, s.completed FROM "
			+ ShelfDatabase.TABLE_SHELF + " s JOIN " + ShelfDatabase.TABLE_BOOKS
			+ " b ON b.ssid = s.ssid";

	/** Maps a book row (with the shelf's completed column, where present) to a Book. */
	public static final RowMapper<Book> BOOK_INFO_MAPPER = new RowMapper<Book>() {
		@Override
		public Book mapRow(Cursor c) {
			Book book = new Book();
			book.ssid = string(c, "ssid");
			book.title = string(c, "title");
			book.author = string(c, "author");
			book.publisher = string(c, "publisher");
			book.publishdate = string(c, "publishdate");
			book.subject = string(c, "subject");
			book.description = string(c, "description");
			book.classify = string(c, "classify");
			book.cover = string(c, "cover");
			book.bookProtocol = string(c, "bookProtocol");
			book.pdzUrl = string(c, "pdzUrl");
			book.bookPath = string(c, "bookPath");
			book.md5 = string(c, "md5");
			book.bookType = integer(c, "bookType");
			book.book_source = integer(c, "book_source");
			book.pageNum = integer(c, "pageNum");
			// A books-only row, such as one from getByMd5, has no completed column, so completed
			// comes out as 0.
			book.completed = integer(c, "completed");
			return book;
		}
	};

	private static String string(Cursor c, String column) {
		int index = c.getColumnIndex(column);
		// getColumnIndex returns -1 for an absent column, and the helper then gives null instead
		// of failing.
		return index < 0 ? null : c.getString(index);
	}

	private static int integer(Cursor c, String column) {
		int index = c.getColumnIndex(column);
		return index < 0 ? 0 : c.getInt(index);
	}

	private final ShelfDatabase database;

	@Inject
	public SqliteShelfDao(ShelfDatabase database) {
		this.database = database;
	}

	@Override
	public boolean isExist(String ssid) {
		// Checks only the shelf table; a book stored in the books table alone is not on the shelf.
		Cursor c = database.getReadableDatabase().query(ShelfDatabase.TABLE_SHELF,
				new String[] { "ssid" }, "ssid=?", new String[] { String.valueOf(ssid) }, null,
				null, null);
		try {
			return c.moveToFirst();
		} finally {
			c.close();
		}
	}

	@Override
	public <T> T get(String ssid, RowMapper<T> mapper) {
		Cursor c = database.getReadableDatabase().rawQuery(SHELF_BOOKS + " WHERE s.ssid=?",
				new String[] { String.valueOf(ssid) });
		try {
			// Null when the ssid has no shelf entry or no book row to join it to.
			return c.moveToFirst() ? mapper.mapRow(c) : null;
		} finally {
			c.close();
		}
	}

	@Override
	public void addBook(Book book) {
		SQLiteDatabase db = database.getWritableDatabase();
		db.beginTransaction();
		try {
			// CONFLICT_REPLACE overwrites any stored book row with the given fields, unlike
			// BookDao.insertIfNotExist.
			db.insertWithOnConflict(ShelfDatabase.TABLE_BOOKS, null,
					SqliteBookDao.toValues(book), SQLiteDatabase.CONFLICT_REPLACE);
			ContentValues values = new ContentValues();
			values.put("completed", book.completed);
			// Updating first keeps an existing entry's addTime, so a re-added book keeps its place
			// in getAllshelfbooks. A new entry with the current time is inserted only when no row
			// was updated.
			if (db.update(ShelfDatabase.TABLE_SHELF, values, "ssid=?",
					new String[] { book.ssid }) == 0) {
				values.put("ssid", book.ssid);
				values.put("addTime", System.currentTimeMillis());
				db.insert(ShelfDatabase.TABLE_SHELF, null, values);
			}
			// If this line is not reached, for instance because a write threw, endTransaction
			// rolls back both writes.
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	@Override
	public void updateCompletedFlag(String ssid) {
		ContentValues values = new ContentValues();
		values.put("completed", 1);
		database.getWritableDatabase().update(ShelfDatabase.TABLE_SHELF, values, "ssid=?",
				new String[] { ssid });
	}

	@Override
	public List<Book> getAllshelfbooks() {
		List<Book> books = new ArrayList<Book>();
		Cursor c = database.getReadableDatabase().rawQuery(
				SHELF_BOOKS + " ORDER BY s.addTime DESC", null);
		try {
			while (c.moveToNext()) {
				books.add(BOOK_INFO_MAPPER.mapRow(c));
			}
		} finally {
			c.close();
		}
		return books;
	}
}

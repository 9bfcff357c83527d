/*
 * Reads and writes rows of the books table through the shared ShelfDatabase. Each query opens a
 * cursor and closes it in finally. Rows become Book objects through SqliteShelfDao's mapper, and
 * toValues also feeds SqliteShelfDao.addBook, so the two DAOs must use the same column names.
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

/** BookDao on the bookshelf database. */
@Singleton
public class SqliteBookDao implements BookDao {

	private final ShelfDatabase database;

	@Inject
	public SqliteBookDao(ShelfDatabase database) {
		this.database = database;
	}

	@Override
	public boolean exist(String ssid) {
		// String.valueOf turns a null ssid into the text "null", so the selection argument itself
		// is never null.
		Cursor c = database.getReadableDatabase().query(ShelfDatabase.TABLE_BOOKS, new String[] { "ssid" }, "ssid=?",
				new String[] { String.valueOf(ssid) }, null, null, null);
		try {
			// moveToFirst is true only when at least one row matched.
			return c.moveToFirst();
		} finally {
			c.close();
		}
	}

	@Override
	public boolean insertIfNotExist(Book book) {
		SQLiteDatabase db = database.getWritableDatabase();
		// With CONFLICT_IGNORE a duplicate ssid leaves the stored row unchanged and
		// insertWithOnConflict returns -1, which becomes false here.
		return db.insertWithOnConflict(ShelfDatabase.TABLE_BOOKS, null, toValues(book),
				SQLiteDatabase.CONFLICT_IGNORE) != -1;
	}

	@Override
	public List<Book> getByMd5(String md5) {
		List<Book> books = new ArrayList<Book>();
		// A book with no md5 therefore matches nothing.
		if (md5 == null) {
			return books;
		}
		Cursor c = database.getReadableDatabase().query(ShelfDatabase.TABLE_BOOKS, null, "md5=?",
				new String[] { md5 }, null, null, null);
		try {
			while (c.moveToNext()) {
				books.add(SqliteShelfDao.BOOK_INFO_MAPPER.mapRow(c));
			}
		} finally {
			c.close();
		}
		return books;
	}

	@Override
	public void updateMd5(String ssid, String md5) {
		ContentValues values = new ContentValues();
		values.put("md5", md5);
		database.getWritableDatabase().update(ShelfDatabase.TABLE_BOOKS, values, "ssid=?",
				new String[] { ssid });
	}

	/**
	 * Writes every column of the books table; completed belongs to the shelf table, and fromType
	 * is not stored at all.
	 */
	static ContentValues toValues(Book book) {
		ContentValues v = new ContentValues();
		v.put("ssid", book.ssid);
		v.put("title", book.title);
		v.put("author", book.author);
		v.put("publisher", book.publisher);
		v.put("publishdate", book.publishdate);
		v.put("subject", book.subject);
		v.put("description", book.description);
		v.put("classify", book.classify);
		v.put("cover", book.cover);
		v.put("bookProtocol", book.bookProtocol);
		v.put("pdzUrl", book.pdzUrl);
		v.put("bookPath", book.bookPath);
		v.put("md5", book.md5);
		v.put("bookType", book.bookType);
		v.put("book_source", book.book_source);
		v.put("pageNum", book.pageNum);
		return v;
	}
}

/*
 * Holds one book's metadata, file source and download state as public fields that the DAOs and the
 * downloader read and write directly. It travels between components as a Parcelable and is sent as
 * request parameters through toNameValuePairs. getBookType maps a file extension to the index in
 * exts that bookType holds.
 */
package com.chaoxing.document;

import android.os.Parcel;
import android.os.Parcelable;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

/**
 * A book of the bookshelf: its metadata, where its file comes from and its download state.
 */
public class Book implements Parcelable {

	/** File extensions; a book's type is the index of its extension here. */
	public static final String[] exts = { ".pdz", ".epub", ".umd", ".html", ".txt", ".pdzx",
			".doc", ".ppt", ".xls", ".docx", ".pptx", ".xlsx", ".pdf" };

	/**
	 * The key of the book in both tables and the tag under which its download listeners are
	 * registered.
	 */
	public String ssid;
	public String title;
	public String author;
	public String publisher;
	public String publishdate;
	public String subject;
	public String description;
	public String classify;
	public String cover;
	public String bookProtocol;
	public String pdzUrl;
	/**
	 * Set by the downloader to the absolute path of the book's file.
	 */
	public String bookPath;
	public String md5;
	public int bookType;
	public int book_source;
	public int pageNum;
	/**
	 * Parcelled but not stored by the DAOs, so a book read back from the database has 0 here.
	 */
	public int fromType;
	/** 1 once the file is downloaded. */
	public int completed;

	public Book() {
	}

	/** The type of a file extension such as ".epub" (case ignored), or -1. */
	public static int getBookType(String ext) {
		if (ext != null) {
			// A linear scan: ".PDF" matches ".pdf" at index 12, while an unlisted extension or
			// null gives -1.
			for (int i = 0; i < exts.length; i++) {
				if (exts[i].equalsIgnoreCase(ext)) {
					return i;
				}
			}
		}
		return -1;
	}

	public String getSsid() {
		return ssid;
	}

	public void setSsid(String ssid) {
		this.ssid = ssid;
	}

	public String getTitle() {
		return title;
	}

	public String getAuthor() {
		return author;
	}

	public int getBookType() {
		return bookType;
	}

	public String getDescription() {
		return description;
	}

	public String getBookPath() {
		return bookPath;
	}

	public String getMd5() {
		return md5;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public int getCompleted() {
		return completed;
	}

	/** The book's fields as request parameters (for statistics), null values left out. */
	public List<NameValuePair> toNameValuePairs() {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		add(pairs, "ssid", ssid);
		add(pairs, "title", title);
		add(pairs, "author", author);
		// bookType and book_source are ints, so they are always sent (as "0" when unset); the
		// string fields are sent only when non-null.
		add(pairs, "bookType", String.valueOf(bookType));
		add(pairs, "bookSource", String.valueOf(book_source));
		add(pairs, "classify", classify);
		add(pairs, "subject", subject);
		// The protocol address is sent under the name "url".
		add(pairs, "url", bookProtocol);
		return pairs;
	}

	private static void add(List<NameValuePair> pairs, String name, String value) {
		if (value != null) {
			pairs.add(new BasicNameValuePair(name, value));
		}
	}

	@Override
	public int describeContents() {
		// 0 because no file descriptors are written.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// A Parcel carries no field names, so the order of writes here must match the reads in
		// CREATOR exactly; changing one side shifts every later field.
		dest.writeString(ssid);
		dest.writeString(title);
		dest.writeString(author);
		dest.writeString(publisher);
		dest.writeString(publishdate);
		dest.writeString(subject);
		dest.writeString(description);
		dest.writeString(classify);
		dest.writeString(cover);
		dest.writeString(bookProtocol);
		dest.writeString(pdzUrl);
		dest.writeString(bookPath);
		dest.writeString(md5);
		dest.writeInt(bookType);
		dest.writeInt(book_source);
		dest.writeInt(pageNum);
		dest.writeInt(fromType);
		dest.writeInt(completed);
	}

	public static final Creator<Book> CREATOR = new Creator<Book>() {
		@Override
		public Book createFromParcel(Parcel in) {
			Book book = new Book();
			// Reads the fields in the same order writeToParcel wrote them.
			book.ssid = in.readString();
			book.title = in.readString();
			book.author = in.readString();
			book.publisher = in.readString();
			book.publishdate = in.readString();
			book.subject = in.readString();
			book.description = in.readString();
			book.classify = in.readString();
			book.cover = in.readString();
			book.bookProtocol = in.readString();
			book.pdzUrl = in.readString();
			book.bookPath = in.readString();
			book.md5 = in.readString();
			book.bookType = in.readInt();
			book.book_source = in.readInt();
			book.pageNum = in.readInt();
			book.fromType = in.readInt();
			book.completed = in.readInt();
			return book;
		}

		@Override
		public Book[] newArray(int size) {
			return new Book[size];
		}
	};
}

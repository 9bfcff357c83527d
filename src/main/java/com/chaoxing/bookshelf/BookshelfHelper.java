package com.chaoxing.bookshelf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.gartetor.school.SaveLoginInfo;

/** Helpers of the screens that show shelf books. */
public class BookshelfHelper {

	/**
	 * openDiscussion appends the book's ssnum to this as given.
	 */
	private static final String COMMENTS_URL = "http://reader.example/api/note/comment/getComments.jspx?dxid=";

	private static final BookshelfHelper instance = new BookshelfHelper();

	public static BookshelfHelper getInstance() {
		return instance;
	}

	/** Opens the reviews of the book (by its ssnum) for reading and writing. */
	public void openDiscussion(Activity activity, String ssnum, String title, String bookCls) {
		Intent intent = new Intent();
		// The screen is started by class name, so this module needs no compile-time link to it.
		intent.setClassName(activity, "com.gartetor.scholarship.ui.BookReviewActivity");
		intent.putExtra("dxid", ssnum);
		intent.putExtra("bookName", title);
		intent.putExtra("commentUrl", COMMENTS_URL + ssnum);
		activity.startActivity(intent);
	}

	public String getUserName(Activity activity) {
		return SaveLoginInfo.getUsername(activity);
	}

	/** The id of the shelf on this device: the signed-in user's, "" when nobody is. */
	public String getShelfId(Context context) {
		String uid = SaveLoginInfo.getUid(context);
		// The id is never null, so callers can use it directly as a key or in text.
		return uid == null ? "" : uid;
	}
}

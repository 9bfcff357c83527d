package com.chaoxing.bookshelf;

import android.app.Activity;

/** The bookshelf screen. */
public class BookShelf extends Activity {
}

/*
 * Opens books from the bookstore home by clicking their cover views, which bookView finds by the
 * title beside them. Each test builds OpdsBookDetailActivity from the intent the home started. For
 * the hot book, the test taps download and then polls the ShelfDao taken from RoboGuice. It waits
 * until the book's shelf row exists and is marked complete, and checks that the stored file's text
 * begins with the book's opening.
 */
package com.gartetor.bookstore.ui;

import static com.gartetor.MainLooper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chaoxing.dao.ShelfDao;
import com.chaoxing.dao.SqliteShelfDao;
import com.chaoxing.document.Book;
import com.chaoxing.util.BookFileUtils;
import com.gartetor.bookstore.R;
import com.gartetor.server.ReplacementServer;
import com.gartetor.yueduxian.AppStart;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import roboguice.RoboGuice;

/** A book opened from the bookstore home (hot list or recommended row) and downloaded from its detail screen onto the shelf. */
@RunWith(RobolectricTestRunner.class)
public class OpdsBookDetailActivityTest {

	@Before
	public void setUp() throws Exception {
		ReplacementServer.start();
		ReplacementServer.reset();
		AppStart.bindServicesAsAndroidWould();
	}

	/** The hot-list book view showing the title. */
	private static View bookView(View view, String title) {
		// Matches a view that has id hot_book_title and the given text, then returns the
		// book_cover view from the same parent. The search is depth-first and the first match
		// wins. It returns null when nothing matches, which lets waitFor poll on it.
		if (view.getId() == R.id.hot_book_title && title.equals(((TextView) view).getText().toString())) {
			return ((View) view.getParent()).findViewById(R.id.book_cover);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = bookView(((ViewGroup) view).getChildAt(i), title);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void aSingleRecommendedBookOpensItsDetail() throws Exception {
		BookStoreActivity home = Robolectric.buildActivity(BookStoreActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), BookStoreActivity.class)).setup().get();
		View recommend = home.findViewById(R.id.fragment_recoment);
		// Searching only under fragment_recoment keeps this click off the hot list's own 儒林外史.
		waitFor(() -> bookView(recommend, "儒林外史") != null);
		bookView(recommend, "儒林外史").performClick();
		OpdsBookDetailActivity detail = Robolectric.buildActivity(OpdsBookDetailActivity.class,
				shadowOf(home).getNextStartedActivity()).setup().get();
		assertEquals("儒林外史", ((TextView) detail.findViewById(R.id.tvBookTitle)).getText().toString());
	}

	@Test
	public void downloadingAHotBookPutsItsFileOnTheShelf() throws Exception {
		BookStoreActivity home = Robolectric.buildActivity(BookStoreActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), BookStoreActivity.class)).setup().get();
		View hot = home.findViewById(R.id.fragment_bookList);
		waitFor(() -> bookView(hot, "边城") != null);
		bookView(hot, "边城").performClick();
		Intent opened = shadowOf(home).getNextStartedActivity();
		assertEquals(OpdsBookDetailActivity.class.getName(), opened.getComponent().getClassName());

		OpdsBookDetailActivity detail = Robolectric.buildActivity(OpdsBookDetailActivity.class, opened).setup().get();
		// The detail screen is expected to have finished loading at once, as the GONE check on
		// viewLoading below asserts.
		waitFor(() -> detail.findViewById(R.id.tvBookTitle) != null);
		assertEquals("边城", ((TextView) detail.findViewById(R.id.tvBookTitle)).getText().toString());
		assertEquals(View.GONE, detail.findViewById(R.id.viewLoading).getVisibility());
		detail.findViewById(R.id.btnDownload).performClick();

		ShelfDao shelfDao = RoboGuice.getInjector(RuntimeEnvironment.getApplication()).getInstance(ShelfDao.class);
		// The shelf key is the file name derived from the book's download address, the same value
		// the download is expected to store the book under.
		String ssid = com.gartetor.util.FileNameUtils.getFileName("http://bookstore.example/bookshelf/files/biancheng.txt");
		// isExist is checked before get, since the shelf row is polled before the download has
		// created it. completed == 1 is the state the test waits for before reading the file.
		waitFor(() -> shelfDao.isExist(ssid) && shelfDao.get(ssid, SqliteShelfDao.BOOK_INFO_MAPPER).completed == 1);
		Book stored = shelfDao.get(ssid, SqliteShelfDao.BOOK_INFO_MAPPER);
		assertEquals("边城", stored.title);
		File file = BookFileUtils.getBookFile(stored);
		assertNotNull(file);
		assertEquals(true, new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).startsWith("边城\n由四川过湖南去"));
	}
}

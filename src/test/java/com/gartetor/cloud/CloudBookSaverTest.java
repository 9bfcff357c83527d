/*
 * Opens CloudFileActivity directly for a disk object built in the test and waits for its three
 * files. The test taps the first file's add button and scans the shelf through the injected
 * ShelfDao. It waits until a book titled 红楼梦 is stored and complete, then checks that book's
 * download address, the start of its file text, and that a dialog was shown.
 */
package com.gartetor.cloud;

import static com.gartetor.ListRows.titles;
import static com.gartetor.MainLooper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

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

/** A file of a disk's folder, added to the bookshelf with its row's add button. */
@RunWith(RobolectricTestRunner.class)
public class CloudBookSaverTest {

	@Before
	public void setUp() throws Exception {
		ReplacementServer.start();
		ReplacementServer.reset();
		AppStart.bindServicesAsAndroidWould();
	}

	@Test
	public void theAddButtonPutsTheFileOnTheShelfAndFetchesIt() throws Exception {
		CloudFile disk = new CloudFile();
		disk.setId("d1");
		disk.setName("古典名著");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CloudFileActivity.class);
		// The screen reads the disk from the "disk" extra; "isDisk" set to true is part of how
		// this test opens it.
		intent.putExtra("disk", disk);
		intent.putExtra("isDisk", true);
		CloudFileActivity screen = Robolectric.buildActivity(CloudFileActivity.class, intent).setup().get();
		final ListView list = (ListView) screen.findViewById(R.id.lvContent);
		waitFor(() -> titles(list).size() == 3);
		assertEquals("红楼梦", titles(list).get(0));

		// ListView positions count header views first, so getHeaderViewsCount is the position of
		// the first file row. Its ivState view is the add button.
		list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.ivState).performClick();

		final ShelfDao shelfDao = RoboGuice.getInjector(RuntimeEnvironment.getApplication()).getInstance(ShelfDao.class);
		// A one-element array lets the lambda below store the found book, since a lambda can only
		// use effectively final locals.
		final Book[] saved = new Book[1];
		waitFor(() -> {
			// The test does not know the stored ssid, so it matches by title. It then re-reads the
			// book with BOOK_INFO_MAPPER to get completed and pdzUrl; if several books match, the
			// last one wins.
			for (Book book : shelfDao.getAllshelfbooks()) {
				if ("红楼梦".equals(book.title)) {
					saved[0] = shelfDao.get(book.ssid, SqliteShelfDao.BOOK_INFO_MAPPER);
				}
			}
			return saved[0] != null && saved[0].completed == 1;
		});
		assertEquals("http://pan.books.example/bookshelf/files/hongloumeng.txt", saved[0].pdzUrl);
		File file = BookFileUtils.getBookFile(saved[0]);
		assertTrue(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).startsWith("红楼梦\n第一回"));
		assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestDialog());
	}
}

/*
 * Robolectric tests that run BookDownloader against the local ReplacementServer and check every
 * result a download has. They check the order of listener events, the file under the home folder,
 * the shelf database row, and the rows the BookShelf screen shows. Each test blocks in waitFor
 * until the download calls onRelease, running the main looper meanwhile so that posted UI work
 * happens. The cases are a normal download, a missing file that is fetched again when tapped, a
 * refused second download, opening the reader, and a shelf opened while a download is blocked.
 */
package com.chaoxing.bookshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.chaoxing.dao.ShelfDao;
import com.chaoxing.dao.SqliteShelfDao;
import com.chaoxing.document.Book;
import com.chaoxing.download.DownloadListenerAdapter;
import com.chaoxing.download.book.BookDownloader;
import com.chaoxing.download.error.FileAlreadyExistException;
import com.chaoxing.util.AppConfig;
import com.chaoxing.util.BookFileUtils;
import com.chaoxing.util.ConstantModule;
import com.chaoxing.widget.ReaderEx4Phone;
import com.gartetor.server.ReplacementServer;
import com.gartetor.util.FileNameUtils;
import com.gartetor.yueduxian.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import roboguice.RoboGuice;

/** The bookshelf: books downloaded through BookDownloader, listed by the shelf, opened to read. */
@RunWith(RobolectricTestRunner.class)
public class BookShelfTest {

	/**
	 * Judging by the assertions, the server answers a request for files/<name> with the matching
	 * entry's content.
	 */
	private static final String BOOKS = "[{\"name\":\"sanguo.txt\",\"content\":\"三国演义 第一回\"}]";

	private ShelfDao shelfDao;

	@Before
	public void setUp() throws Exception {
		ReplacementServer.start();
		ReplacementServer.reset();
		ReplacementServer.useData("bookshelf/books.json", BOOKS);
		// The same ShelfDao the screens receive by injection, so rows written here are the ones
		// the shelf lists.
		shelfDao = RoboGuice.getInjector(RuntimeEnvironment.getApplication()).getInstance(ShelfDao.class);
	}

	/** The shelf screen as the main screen's "goto bookshelf" starts it. */
	private ActivityController<BookShelf> startShelf() {
		Intent intent = new Intent(ConstantModule.BookShelfAction);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Confirms that the manifest routes this action to BookShelf before the activity is built
		// directly.
		assertEquals(BookShelf.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(intent, 0).activityInfo.name);
		return Robolectric.buildActivity(BookShelf.class, intent).setup();
	}

	private static Book book(String url, String title) {
		Book book = new Book();
		// The ssid comes from the URL's file name, so every book built from the same URL shares
		// one shelf row and one file.
		book.setSsid(FileNameUtils.getFileName(url));
		book.title = title;
		book.bookProtocol = url;
		book.pdzUrl = url;
		book.bookType = Book.getBookType(".txt");
		book.book_source = 2;
		return book;
	}

	/** Records what a download tells its listener. */
	private static class Events extends DownloadListenerAdapter {
		/**
		 * Callbacks are appended in order as words, for example "start saved completed ".
		 */
		final StringBuilder log = new StringBuilder();
		/**
		 * The latest completed byte count reported by onProgress.
		 */
		long progress;
		Throwable error;
		boolean released;

		@Override
		public void onStart(String ssid) {
			log.append("start ");
		}

		@Override
		public void onProgress(String ssid, long completed, long total, long speed) {
			progress = completed;
		}

		@Override
		public void onFileSaved(String ssid) {
			log.append("saved ");
		}

		@Override
		public void onCompleted(String ssid) {
			log.append("completed ");
		}

		@Override
		public void onError(String ssid, Throwable e) {
			log.append("error ");
			error = e;
		}

		@Override
		public void onRelease() {
			released = true;
		}
	}

	private static void waitFor(Events events) throws InterruptedException {
		// The deadline is 10 seconds; each pass runs due main-looper messages so callbacks posted
		// there are delivered.
		long end = System.currentTimeMillis() + 10000;
		while (!events.released && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		// Fails the test if onRelease never came, rather than checking a half-finished download.
		assertTrue("download ended", events.released);
	}

	private static String row(ListView list, int position, int id) {
		// Builds a fresh row view for the position from the adapter, without relying on the list's
		// children having been laid out.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	@Test
	public void downloadedBookIsInShelfFolderDatabaseAndScreen() throws Exception {
		ActivityController<BookShelf> shelf = startShelf();
		Book book = book("http://m.books.example/bookshelf/files/sanguo.txt", "三国演义");
		Events events = new Events();
		BookDownloader downloader = new BookDownloader();
		downloader.init(shelf.get());
		downloader.download(book, shelfDao, events);
		waitFor(events);

		assertEquals("start saved completed ", events.log.toString());
		// Progress is counted in UTF-8 bytes of the content, not in characters.
		assertEquals("三国演义 第一回".getBytes(StandardCharsets.UTF_8).length, events.progress);
		File file = BookFileUtils.getBookFile(book);
		assertTrue(file.getPath().startsWith(AppConfig.homeFolder.getPath()));
		assertEquals("三国演义 第一回", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
		Book stored = shelfDao.get(book.ssid, SqliteShelfDao.BOOK_INFO_MAPPER);
		assertEquals(1, stored.completed);
		assertEquals("三国演义", stored.title);

		// Pausing and resuming makes the screen show the book stored after it was first set up.
		shelf.pause().resume();
		ListView list = (ListView) shelf.get().findViewById(R.id.lvBookshelf);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("三国演义", row(list, 0, R.id.tvShelfBookTitle));
		assertEquals("已下载", row(list, 0, R.id.tvShelfBookState));
		downloader.release();
	}

	@Test
	public void missingFileReportsErrorAndStaysUndownloadedUntilTappedAgain() throws Exception {
		Book book = book("http://m.books.example/bookshelf/files/nosuchbook.txt", "无此书");
		Events events = new Events();
		// This downloader is never given a context through init.
		new BookDownloader().download(book, shelfDao, events);
		waitFor(events);

		assertEquals("start error ", events.log.toString());
		// The error message must contain the HTTP status; the assertion message shows the whole
		// error if it does not.
		assertTrue(String.valueOf(events.error), events.error.getMessage().contains("404"));
		assertFalse(BookFileUtils.getBookFile(book).exists());
		// The failed book still has its database row, with completed left at 0, which is why the
		// shelf lists it.
		assertEquals(0, shelfDao.get(book.ssid, SqliteShelfDao.BOOK_INFO_MAPPER).completed);

		ListView list = (ListView) startShelf().get().findViewById(R.id.lvBookshelf);
		assertEquals("未下载完成", row(list, 0, R.id.tvShelfBookState));
		// Now the server has content for the same path, so a download triggered by the tap can
		// succeed.
		ReplacementServer.useData("bookshelf/books.json", "[{\"name\":\"nosuchbook.txt\",\"content\":\"后来有了\"}]");
		list.performItemClick(null, 0, 0);
		// Tapping an incomplete book opens no screen; it downloads again, and the row changes once
		// that finishes.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		com.gartetor.MainLooper.waitFor(() -> "已下载".equals(row(list, 0, R.id.tvShelfBookState)));
	}

	@Test
	public void downloadedBookIsNotFetchedAgain() throws Exception {
		Book book = book("http://m.books.example/bookshelf/files/sanguo.txt", "三国演义");
		Events first = new Events();
		new BookDownloader().download(book, shelfDao, first);
		waitFor(first);
		// Requests are counted after the first download; the second attempt must add none.
		int requests = fetches("/bookshelf/files/sanguo.txt");

		Events again = new Events();
		// A new Book with the same URL maps to the same ssid, and therefore to the same file that
		// already exists.
		new BookDownloader().download(book(book.pdzUrl, "三国演义"), shelfDao, again);
		waitFor(again);
		assertEquals("error ", again.log.toString());
		assertTrue(again.error instanceof FileAlreadyExistException);
		assertEquals(requests, fetches("/bookshelf/files/sanguo.txt"));
	}

	/** Requests of one path: other tests' late requests may be recorded meanwhile. */
	private static int fetches(String path) {
		int count = 0;
		for (ReplacementServer.Request request : ReplacementServer.recorded()) {
			count += request.path.equals(path) ? 1 : 0;
		}
		return count;
	}

	@Test
	public void openingShelfBookStartsReaderWithItsFile() throws Exception {
		Book book = book("http://m.books.example/bookshelf/files/sanguo.txt", "三国演义");
		Events events = new Events();
		new BookDownloader().download(book, shelfDao, events);
		waitFor(events);

		ListView list = (ListView) startShelf().get().findViewById(R.id.lvBookshelf);
		list.performItemClick(null, 0, 0);
		Intent read = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull(read);
		assertEquals(ConstantModule.ReaderExAction, read.getAction());
		File file = BookFileUtils.getBookFile(book);
		// The reader is given the book's file through the intent's data URI path.
		assertEquals(file.getPath(), read.getData().getPath());

		assertEquals(ReaderEx4Phone.class.getName(), RuntimeEnvironment.getApplication()
				.getPackageManager().resolveActivity(read, 0).activityInfo.name);
		// The class is set explicitly so that Robolectric builds the resolved reader activity with
		// this intent.
		read.setClass(RuntimeEnvironment.getApplication(), ReaderEx4Phone.class);
		ReaderEx4Phone reader = Robolectric.buildActivity(ReaderEx4Phone.class, read).setup().get();
		assertEquals("三国演义", reader.getShownTitle());
		assertEquals(file.getPath(), reader.getShownFile());
	}

	@Test
	public void shelfOpenedDuringDownloadShowsItDone() throws Exception {
		final CountDownLatch shelfShown = new CountDownLatch(1);
		// Holds the download thread in onFileLength until the shelf has been shown, so the shelf
		// sees the book mid-download.
		Events events = new Events() {
			@Override
			public boolean onFileLength(String ssid, Context context, long done, long total) {
				try {
					// The timeout keeps a failed test from hanging the download thread forever.
					shelfShown.await(10, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
				return false;
			}
		};
		Book book = book("http://m.books.example/bookshelf/files/sanguo.txt", "三国演义");
		new BookDownloader().download(book, shelfDao, events);

		ListView list = (ListView) startShelf().get().findViewById(R.id.lvBookshelf);
		// Read while the download is still held, before the latch is released.
		assertEquals("下载中", row(list, 0, R.id.tvShelfBookState));
		shelfShown.countDown();
		waitFor(events);
		// The same row, now showing that the download finished while the screen stayed open.
		assertEquals("已下载", row(list, 0, R.id.tvShelfBookState));
	}
}

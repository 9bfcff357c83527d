/*
 * Exercises BookSearchHelper as a scanner screen would, running the lookup on its own thread
 * against a bare Activity. The test then reads the intent that activity started. A Chinese word
 * passed with the isbn type still yields the books whose titles contain it, sent as a
 * searchResults extra. An ISBN shared by two books opens ISBNSearchBookListActivity, which loads
 * the hits itself and heads its list with the ISBN.
 */
package com.gartetor.scholarship.ui;

import static com.gartetor.ListRows.titles;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.gartetor.scholarship.R;
import com.gartetor.server.ReplacementServer;
import com.gartetor.widget.RealSleepClock;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/** An ISBN lookup with several hits opens the ISBN result list, titled with the ISBN and listing the hits; a word finds titles. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealSleepClock.class)
public class BookSearchHelperTest {

	@Before
	public void setUp() throws Exception {
		ReplacementServer.start();
		ReplacementServer.reset();
		// Two books share ISBN 9787000000001. The two 潮汕 books have no ISBN, so only a title match
		// can find them. 潮剧志 has a different ISBN and must turn up in neither lookup.
		ReplacementServer.useData("scholarship/resources.json", "["
				+ "{\"channel\":\"book\",\"title\":\"粤剧史话\",\"isbn\":\"9787000000001\",\"dxid\":\"1\",\"url\":\"http://scholar.example/detail?dxNumber=1&d=a\"},"
				+ "{\"channel\":\"book\",\"title\":\"粤剧史话（修订版）\",\"isbn\":\"9787000000001\",\"dxid\":\"2\",\"url\":\"http://scholar.example/detail?dxNumber=2&d=b\"},"
				+ "{\"channel\":\"book\",\"title\":\"潮汕工夫茶\",\"dxid\":\"4\"},{\"channel\":\"book\",\"title\":\"潮汕工夫茶图说\",\"dxid\":\"5\"},"
				+ "{\"channel\":\"book\",\"title\":\"潮剧志\",\"isbn\":\"9787000000002\",\"dxid\":\"3\"}]");
	}

	/** Looks the key up off the main thread, as a scanner screen would, and answers the screen it opens. */
	private static Intent lookUp(String key) throws InterruptedException {
		final Activity scanner = Robolectric.buildActivity(Activity.class).setup().get();
		// The search runs off the main thread, and join waits for it to end. This way the started
		// activity is already recorded when getNextStartedActivity reads it.
		Thread lookup = new Thread(() -> {
			try {
				new BookSearchHelper(scanner).search(key, "isbn");
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
		lookup.start();
		lookup.join();
		return shadowOf(scanner).getNextStartedActivity();
	}

	@Test
	public void aChineseWordListsTheBooksWhoseTitleHoldsIt() throws Exception {
		Intent open = lookUp("潮汕工夫茶");
		// Both title matches come back in data order; 潮剧志 and the 粤剧 books don't match the word.
		List<com.gartetor.document.SearchResultInfo> hits = open.getParcelableArrayListExtra("searchResults");
		assertEquals(Arrays.asList("潮汕工夫茶", "潮汕工夫茶图说"), Arrays.asList(hits.get(0).getTitle(), hits.get(1).getTitle()));
	}

	@Test
	public void severalHitsOpenTheIsbnListTitledWithTheIsbn() throws Exception {
		// Two hits for one ISBN must open the ISBN list screen rather than a single book.
		Intent open = lookUp("9787000000001");
		assertEquals(ISBNSearchBookListActivity.class.getName(), open.getComponent().getClassName());

		ISBNSearchBookListActivity results = Robolectric.buildActivity(ISBNSearchBookListActivity.class, open).setup().get();
		final ListView list = (ListView) results.findViewById(R.id.lvContent);
		// Polls until both titles show, up to 200 rounds of 50 ms looper time and 20 ms real
		// sleep.
		for (int i = 0; i < 200 && titles(list).size() < 2; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(20);
		}
		assertEquals(Arrays.asList("粤剧史话", "粤剧史话（修订版）"), titles(list));
		// The heading view is found under the list and must read 检索 followed by the ISBN and 的结果.
		assertEquals("检索 9787000000001 的结果", ((TextView) list.findViewById(R.id.tvTitle)).getText().toString());
	}
}

/*
 * Tests the review screen reached through the bookshelf helper. Opening a discussion on book 20001
 * must start an intent, which the test runs as BookReviewActivity. That screen must list only that
 * book's two reviews, and a review typed and sent must appear as a third row on top. Rows are read
 * back as title:detail strings, so one assert covers both fields.
 */
package com.gartetor.scholarship.ui;

import static com.gartetor.MainLooper.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.chaoxing.bookshelf.BookshelfHelper;
import com.gartetor.scholarship.R;
import com.gartetor.server.ReplacementServer;
import com.gartetor.widget.RealSleepClock;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A book's reviews, opened from the bookshelf helper: the server's reviews, then a posted one on top. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealSleepClock.class)
public class BookReviewActivityTest {

	@Before
	public void setUp() throws Exception {
		ReplacementServer.start();
		ReplacementServer.reset();
		// Two reviews belong to 20001, and the second has an empty username. The 20002 review must
		// never show.
		ReplacementServer.useData("scholarship/reviews.json", "["
				+ "{\"dxid\":\"20001\",\"username\":\"岭南书友\",\"userid\":\"501\",\"detail\":\"讲粤剧行当的部分写得很细。\"},"
				+ "{\"dxid\":\"20001\",\"username\":\"\",\"userid\":\"502\",\"detail\":\"史料扎实。\"},"
				+ "{\"dxid\":\"20002\",\"username\":\"潮州读者\",\"userid\":\"503\",\"detail\":\"别的书\"}]");
	}

	/**
	 * Builds each row through the adapter's getView and joins its tvTitle and tvDetail texts with
	 * a colon. Rows without a tvDetail view are skipped, so rows of other layouts don't count
	 * toward the sizes polled below.
	 */
	private static List<String> rows(ListView list) {
		ListAdapter adapter = list.getAdapter();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			TextView detail = (TextView) row.findViewById(R.id.tvDetail);
			if (detail != null) {
				rows.add(((TextView) row.findViewById(R.id.tvTitle)).getText() + ":" + detail.getText());
			}
		}
		return rows;
	}

	@Test
	public void listsTheServersReviewsAndShowsAPostedOne() throws Exception {
		Activity shelf = Robolectric.buildActivity(Activity.class).setup().get();
		BookshelfHelper.getInstance().openDiscussion(shelf, "20001", "粤剧史话", "K825");
		Intent open = shadowOf(shelf).getNextStartedActivity();
		BookReviewActivity reviews = Robolectric.buildActivity(BookReviewActivity.class, open).setup().get();
		final ListView list = (ListView) reviews.findViewById(R.id.lvReview);
		idleUntil(() -> rows(list).size() == 2);
		// The review with an empty username is expected to show its user id, 502, as its title.
		assertEquals(Arrays.asList("岭南书友:讲粤剧行当的部分写得很细。", "502:史料扎实。"), rows(list));

		((EditText) list.findViewById(R.id.etBookReview)).setText("唱腔一章值得细读");
		// The input box and send button are found under the list view, so they sit among its rows.
		// Clicking sends the typed text, and the poll waits for the list to grow to three.
		list.findViewById(R.id.ibtnReview).performClick();
		idleUntil(() -> rows(list).size() == 3);
		// The posted review must be first, with the title 0, ahead of the server's two.
		assertEquals("0:唱腔一章值得细读", rows(list).get(0));
	}
}

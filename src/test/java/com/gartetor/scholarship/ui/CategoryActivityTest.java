/*
 * These tests open the scholarship home for a channel, go from its navigation bar to the category
 * list, and from a category to its books or video series, each step built from the intent the
 * previous screen started. setUp serves categories of every channel in one file, so each list must
 * keep only its own channel's entries. The texts helper reads one text view per data row. The
 * series tests also change the served videos between scrolls to make one page request fail and
 * then retry it.
 */
package com.gartetor.scholarship.ui;

import static com.gartetor.MainLooper.idleUntil;
import static com.gartetor.MainLooper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.gartetor.scholarship.R;
import com.gartetor.server.ReplacementServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The book and video categories, opened from the scholarship home's navigation bar, and the books or series of one. */
@RunWith(RobolectricTestRunner.class)
public class CategoryActivityTest {

	@Before
	public void setUp() throws Exception {
		ReplacementServer.start();
		ReplacementServer.reset();
		// An empty recommendation list keeps the home screen's own content out of the way of these
		// tests.
		ReplacementServer.useData("scholarship/recommend.json", "[]");
		ReplacementServer.useData("scholarship/categories.json", "[{\"channel\":\"book\",\"id\":\"b1\",\"name\":\"地方文化\"},"
				+ "{\"channel\":\"book\",\"id\":\"b2\",\"name\":\"戏曲艺术\"},{\"channel\":\"journal\",\"id\":\"j1\",\"name\":\"艺术\"},"
				+ "{\"channel\":\"video\",\"id\":\"c1\",\"name\":\"文化讲座\"},{\"channel\":\"video\",\"id\":\"c2\",\"name\":\"建筑艺术\"},"
				+ "{\"channel\":\"newspaper\",\"id\":\"n1\",\"name\":\"综合日报\"}]");
		ReplacementServer.useData("scholarship/videos.json", "[{\"serid\":\"v1\",\"cid\":\"c1\",\"title\":\"岭南文化十讲\"},"
				+ "{\"serid\":\"v3\",\"cid\":\"c2\",\"title\":\"中国古代建筑\"}]");
		ReplacementServer.useData("scholarship/resources.json", "[{\"channel\":\"book\",\"cid\":\"b1\",\"title\":\"岭南文化概论\"},"
				+ "{\"channel\":\"book\",\"cid\":\"b2\",\"title\":\"中国戏曲史\"},{\"channel\":\"book\",\"cid\":\"b2\",\"title\":\"粤剧史\"}]");
	}

	private static List<String> texts(ListView list, int id) {
		ListAdapter adapter = list.getAdapter();
		List<String> texts = new ArrayList<String>();
		// Header and footer rows report a negative item view type (ListView's ignore and
		// header-or-footer constants), so only data rows are read.
		for (int i = 0; i < adapter.getCount(); i++) {
			TextView text = (TextView) adapter.getView(i, null, list).findViewById(id);
			if (text != null && adapter.getItemViewType(i) >= 0) {
				texts.add(text.getText().toString());
			}
		}
		return texts;
	}

	@Test
	public void listsTheBookCategoriesAndTheBooksOfTheTappedOne() throws Exception {
		ResourceChannelActivity home = Robolectric.buildActivity(ResourceChannelActivity.class).setup().get();
		home.findViewById(R.id.llNavigation).performClick();
		Intent open = shadowOf(home).getNextStartedActivity();
		assertEquals(CategoryActivity.class.getName(), open.getComponent().getClassName());

		CategoryActivity categories = Robolectric.buildActivity(CategoryActivity.class, open).setup().get();
		final ListView list = (ListView) categories.findViewById(R.id.lvContent);
		idleUntil(() -> !texts(list, R.id.tvName).isEmpty());
		// Only the two book categories are listed; the journal, video and newspaper entries in the
		// same file must be left out.
		assertEquals(Arrays.asList("地方文化", "戏曲艺术"), texts(list, R.id.tvName));

		// Row 1 is 戏曲艺术 (id b2), whose books are 中国戏曲史 and 粤剧史; 岭南文化概论 belongs to b1 and must not
		// appear.
		list.performItemClick(null, 1, 1);
		Intent books = shadowOf(categories).getNextStartedActivity();
		assertEquals(SearchCategoryActivity.class.getName(), books.getComponent().getClassName());
		SearchCategoryActivity bookList = Robolectric.buildActivity(SearchCategoryActivity.class, books).setup().get();
		final ListView results = (ListView) bookList.findViewById(R.id.lvContent);
		idleUntil(() -> !texts(results, R.id.tvTitle).isEmpty());
		assertEquals(Arrays.asList("中国戏曲史", "粤剧史"), texts(results, R.id.tvTitle));
	}

	/** The categories of a channel, opened from that channel's home, once listed. */
	private static CategoryActivity openCategories(int channel) throws Exception {
		Intent home = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), ResourceChannelActivity.class);
		// The channel extra picks which channel the home serves; without it the book channel is
		// shown, as the first test shows.
		ResourceChannelActivity screen = Robolectric.buildActivity(ResourceChannelActivity.class,
				home.putExtra("channel", channel)).setup().get();
		screen.findViewById(R.id.llNavigation).performClick();
		CategoryActivity categories = Robolectric.buildActivity(CategoryActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
		final ListView list = (ListView) categories.findViewById(R.id.lvContent);
		idleUntil(() -> !texts(list, R.id.tvName).isEmpty());
		return categories;
	}

	/** The series of the category in the given row, once the first page is listed. */
	private static ListView openSeries(int row) throws Exception {
		CategoryActivity categories = openCategories(ResourceChannelActivity.VIDEO_CHANNEL);
		((ListView) categories.findViewById(R.id.lvContent)).performItemClick(null, row, row);
		SearchVideoActivity series = Robolectric.buildActivity(SearchVideoActivity.class, shadowOf(categories).getNextStartedActivity()).setup().get();
		final ListView seriesList = (ListView) series.findViewById(R.id.lvContent);
		idleUntil(() -> !texts(seriesList, R.id.tvSearchRstTitle).isEmpty());
		return seriesList;
	}

	@Test
	public void listsTheVideoCategoriesAndTheSeriesOfTheTappedOne() throws Exception {
		CategoryActivity categories = openCategories(ResourceChannelActivity.VIDEO_CHANNEL);
		assertEquals(Arrays.asList("文化讲座", "建筑艺术"), texts((ListView) categories.findViewById(R.id.lvContent), R.id.tvName));
		// Row 1 is 建筑艺术 (c2), whose only series is v3, 中国古代建筑.
		assertEquals(Arrays.asList("中国古代建筑"), texts(openSeries(1), R.id.tvSearchRstTitle));
	}

	@Test
	public void aPageOfSeriesThatFailedIsLoadedOnTheNextScroll() throws Exception {
		StringBuilder videos = new StringBuilder("[");
		// Eleven series in c1 is one more than the first page holds, so a second page is needed
		// for the last one.
		for (int i = 1; i <= 11; i++) {
			videos.append(i == 1 ? "" : ",").append("{\"serid\":\"v").append(i).append("\",\"cid\":\"c1\",\"title\":\"第").append(i).append("讲\"}");
		}
		ReplacementServer.useData("scholarship/videos.json", videos.append("]").toString());
		final ListView list = openSeries(0);
		ListAdapter rows = list.getAdapter();
		idleUntil(() -> rows.getView(1, null, list).findViewById(R.id.rlCount).getVisibility() == View.VISIBLE);
		// The first page lists ten series, leaving 第11讲 for page 2.
		assertEquals(10, texts(list, R.id.tvSearchRstTitle).size());

		// An object where a list is expected makes the page 2 response fail.
		ReplacementServer.useData("scholarship/videos.json", "{}"); // the next page fails
		// firstVisibleItem 3 plus visibleItemCount 10 equals totalItemCount 13, so the list is at
		// its end and should ask for page 2.
		shadowOf(list).getOnScrollListener().onScroll(list, 3, 10, 13);
		waitFor(() -> ReplacementServer.recorded().toString().contains("page=2"));
		View spinner = rows.getView(rows.getCount() - 1, null, list).findViewById(R.id.rlWaitMore);
		// After the failed page the loading spinner in the last row must go away instead of
		// spinning forever.
		idleUntil(() -> spinner.getVisibility() != View.VISIBLE);

		ReplacementServer.useData("scholarship/videos.json", videos.toString());
		// The same scroll now retries page 2 with good data; the failure must not have marked that
		// page as loaded.
		shadowOf(list).getOnScrollListener().onScroll(list, 3, 10, 13);
		idleUntil(() -> texts(list, R.id.tvSearchRstTitle).size() == 11);
		assertEquals(11, texts(list, R.id.tvSearchRstTitle).size());
		assertEquals("第11讲", texts(list, R.id.tvSearchRstTitle).get(10));
	}

	@Test
	public void aNewspaperCategoryListOfOnePageShowsNoSpinnerAtItsEnd() throws Exception {
		ListView list = (ListView) openCategories(ResourceChannelActivity.NEWSPAPER_CHANNEL).findViewById(R.id.lvContent);
		// Scrolling so every row is visible puts the list at its end; with one newspaper category
		// there is no further page to load.
		shadowOf(list).getOnScrollListener().onScroll(list, 0, list.getCount(), list.getCount());
		View spinner = list.findViewById(R.id.rlWaitMore);
		// Passes whether the spinner row is absent or present but hidden.
		assertTrue(spinner == null || !spinner.isShown());
	}
}

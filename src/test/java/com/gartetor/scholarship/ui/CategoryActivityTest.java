package com.gartetor.scholarship.ui;

import static com.gartetor.MainLooper.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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
		ReplacementServer.useData("scholarship/recommend.json", "[]");
		// The journal category j1 must not show among the book categories; c1 and c2 are the video
		// ones.
		ReplacementServer.useData("scholarship/categories.json", "[{\"channel\":\"book\",\"id\":\"b1\",\"name\":\"地方文化\"},"
				+ "{\"channel\":\"book\",\"id\":\"b2\",\"name\":\"戏曲艺术\"},{\"channel\":\"journal\",\"id\":\"j1\",\"name\":\"艺术\"},"
				+ "{\"channel\":\"video\",\"id\":\"c1\",\"name\":\"文化讲座\"},{\"channel\":\"video\",\"id\":\"c2\",\"name\":\"建筑艺术\"}]");
		// Each series belongs to one video category, so tapping 建筑艺术 lists only 中国古代建筑.
		ReplacementServer.useData("scholarship/videos.json", "[{\"serid\":\"v1\",\"cid\":\"c1\",\"title\":\"岭南文化十讲\"},"
				+ "{\"serid\":\"v3\",\"cid\":\"c2\",\"title\":\"中国古代建筑\"}]");
		// Category b2 holds two books and b1 holds one; the tapped category decides which are
		// listed.
		ReplacementServer.useData("scholarship/resources.json", "[{\"channel\":\"book\",\"cid\":\"b1\",\"title\":\"岭南文化概论\"},"
				+ "{\"channel\":\"book\",\"cid\":\"b2\",\"title\":\"中国戏曲史\"},{\"channel\":\"book\",\"cid\":\"b2\",\"title\":\"粤剧史\"}]");
	}

	/**
	 * Each row is built fresh with no view to reuse. Rows lacking the id, or with a negative view
	 * type (headers, footers, ignored rows), are skipped.
	 */
	private static List<String> texts(ListView list, int id) {
		ListAdapter adapter = list.getAdapter();
		List<String> texts = new ArrayList<String>();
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
		// With no channel extra the home is on the book tab, so the bar opens the book categories.
		home.findViewById(R.id.llNavigation).performClick();
		Intent open = shadowOf(home).getNextStartedActivity();
		assertEquals(CategoryActivity.class.getName(), open.getComponent().getClassName());

		CategoryActivity categories = Robolectric.buildActivity(CategoryActivity.class, open).setup().get();
		final ListView list = (ListView) categories.findViewById(R.id.lvContent);
		idleUntil(() -> !texts(list, R.id.tvName).isEmpty());
		assertEquals(Arrays.asList("地方文化", "戏曲艺术"), texts(list, R.id.tvName));

		// Position 1 is expected to be 戏曲艺术 (b2), whose books are asserted below.
		list.performItemClick(null, 1, 1);
		Intent books = shadowOf(categories).getNextStartedActivity();
		assertEquals(SearchCategoryActivity.class.getName(), books.getComponent().getClassName());
		SearchCategoryActivity bookList = Robolectric.buildActivity(SearchCategoryActivity.class, books).setup().get();
		final ListView results = (ListView) bookList.findViewById(R.id.lvContent);
		idleUntil(() -> !texts(results, R.id.tvTitle).isEmpty());
		assertEquals(Arrays.asList("中国戏曲史", "粤剧史"), texts(results, R.id.tvTitle));
	}

	@Test
	public void listsTheVideoCategoriesAndTheSeriesOfTheTappedOne() throws Exception {
		// The "channel" extra puts the home on the video tab, so its categories are the video
		// ones.
		Intent home = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), ResourceChannelActivity.class);
		ResourceChannelActivity screen = Robolectric.buildActivity(ResourceChannelActivity.class,
				home.putExtra("channel", ResourceChannelActivity.VIDEO_CHANNEL)).setup().get();
		screen.findViewById(R.id.llNavigation).performClick();
		CategoryActivity categories = Robolectric.buildActivity(CategoryActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
		final ListView list = (ListView) categories.findViewById(R.id.lvContent);
		idleUntil(() -> !texts(list, R.id.tvName).isEmpty());
		assertEquals(Arrays.asList("文化讲座", "建筑艺术"), texts(list, R.id.tvName));

		list.performItemClick(null, 1, 1);
		SearchVideoActivity series = Robolectric.buildActivity(SearchVideoActivity.class, shadowOf(categories).getNextStartedActivity()).setup().get();
		final ListView seriesList = (ListView) series.findViewById(R.id.lvContent);
		// Series rows carry their title under tvSearchRstTitle, not tvTitle.
		idleUntil(() -> !texts(seriesList, R.id.tvSearchRstTitle).isEmpty());
		assertEquals(Arrays.asList("中国古代建筑"), texts(seriesList, R.id.tvSearchRstTitle));
	}
}

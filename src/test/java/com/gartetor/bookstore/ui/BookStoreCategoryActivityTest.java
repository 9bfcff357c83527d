/*
 * Opens a library from the bookstore home and drives its screens. openLibrary clicks the home's
 * second library entry and builds BookStoreCategoryActivity from the intent the home started. The
 * tests open a category and page its books with a simulated scroll, search the library by keyword,
 * and stop ReplacementServer to check the failure toast and empty list. The rows helper renders
 * every adapter row and gathers texts with BookStoreActivityTest.texts.
 */
package com.gartetor.bookstore.ui;

import static com.gartetor.bookstore.ui.BookStoreActivityTest.texts;
import static com.gartetor.MainLooper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.gartetor.bookstore.R;
import com.gartetor.cloud.search.BaseSearchActivity;
import com.gartetor.server.ReplacementServer;
import com.gartetor.yueduxian.AppStart;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A built-in library opened from the bookstore home: its categories, a category's paged books and its keyword search. */
@RunWith(RobolectricTestRunner.class)
public class BookStoreCategoryActivityTest {

	@Before
	public void setUp() throws Exception {
		ReplacementServer.start();
		ReplacementServer.reset();
		AppStart.bindServicesAsAndroidWould();
	}

	/** The category screen of the library 书库, as the home's library list opens it. */
	private static BookStoreCategoryActivity openLibrary() throws Exception {
		BookStoreActivity home = Robolectric.buildActivity(BookStoreActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), BookStoreActivity.class)).setup().get();
		ListView libraries = (ListView) home.findViewById(R.id.opdsLisbrary);
		// Waits for at least three entries so that position 1 exists. In the home test's order,
		// position 1 is 书库.
		waitFor(() -> libraries.getAdapter() != null && libraries.getAdapter().getCount() >= 3);
		// The click passes a null view, position 1 and id 0. Its effect is observed only through
		// the intent the home started, which is read next.
		libraries.performItemClick(null, 1, 0);
		Intent opened = shadowOf(home).getNextStartedActivity();
		return Robolectric.buildActivity(BookStoreCategoryActivity.class, opened).setup().get();
	}

	/**
	 * Asks the adapter for a fresh view at every position instead of reading the ListView's
	 * children, so rows that are not laid out still count. Positions whose item is null are
	 * skipped.
	 */
	private static List<String> rows(ListView list, int id) {
		List<String> found = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) != null) {
				found.addAll(texts(list.getAdapter().getView(i, null, list), id));
			}
		}
		return found;
	}

	@Test
	public void aCategoryListsItsBooksAndPagesOn() throws Exception {
		BookStoreCategoryActivity categories = openLibrary();
		ListView cataList = (ListView) categories.findViewById(R.id.categoryListView);
		// Waits for exactly two categories; the assertion then expects them in adapter order.
		waitFor(() -> cataList.getAdapter().getCount() == 2);
		assertEquals(Arrays.asList("古典小说", "历史"), rows(cataList, R.id.tvRssCataItemName));

		// Position 0 is 古典小说, the first category asserted above.
		cataList.performItemClick(null, 0, 0);
		BookCateDetailInfoActivity books = Robolectric.buildActivity(BookCateDetailInfoActivity.class,
				shadowOf(categories).getNextStartedActivity()).setup().get();
		ListView list = (ListView) books.findViewById(R.id.contentLv);
		waitFor(() -> rows(list, R.id.tvTitle).size() == 3);
		assertEquals(Arrays.asList("红楼梦", "西游记", "水浒传"), rows(list, R.id.tvTitle));

		// scrolled to the end of the first page
		shadowOf(list).getOnScrollListener().onScroll(list, 1, 3, 4);
		// The scroll reports first visible item 1, 3 visible items and 4 in total, so the last row
		// is on screen (1 + 3 = 4). The test then expects a second page, whose two titles are
		// appended after the first three.
		waitFor(() -> rows(list, R.id.tvTitle).size() == 5);
		assertEquals(Arrays.asList("红楼梦", "西游记", "水浒传", "三国演义", "儒林外史"), rows(list, R.id.tvTitle));
	}

	@Test
	public void aCategoryRowShowsNoDownloadIcon() throws Exception {
		ListView cataList = (ListView) openLibrary().findViewById(R.id.categoryListView);
		waitFor(() -> cataList.getAdapter().getCount() == 2);
		// Passes for both GONE and INVISIBLE; only VISIBLE fails.
		assertNotEquals(View.VISIBLE, cataList.getAdapter().getView(0, null, cataList).findViewById(R.id.ivDownloadState).getVisibility());
	}

	@Test
	public void theSearchScreenListsTheLibrarysBooksForTheKeyword() throws Exception {
		BookStoreCategoryActivity categories = openLibrary();
		categories.findViewById(R.id.btnSearch).performClick();
		BaseSearchActivity search = OpdsSiteActivityTest.searchScreen(shadowOf(categories).getNextStartedActivity());
		// With the search box still empty, the click is expected to start nothing, as the next
		// line checks.
		search.findViewById(R.id.btnSearch).performClick();
		assertNull(shadowOf(search).getNextStartedActivity());

		((EditText) search.findViewById(R.id.etSearch)).setText("记");
		search.findViewById(R.id.btnSearch).performClick();
		SearchOpdsResultActivity result = Robolectric.buildActivity(SearchOpdsResultActivity.class,
				shadowOf(search).getNextStartedActivity()).setup().get();
		ListView list = (ListView) result.findViewById(R.id.contentLv);
		waitFor(() -> rows(list, R.id.tvTitle).size() == 2);
		assertEquals(Arrays.asList("西游记", "史记选读"), rows(list, R.id.tvTitle));
	}

	@Test
	public void aServerThatIsDownShowsTheLoadFailure() throws Exception {
		// The server is stopped before openLibrary. openLibrary's wait for three libraries must
		// still pass, so the home's library list does not come from this server.
		ReplacementServer.stop();
		try {
			BookStoreCategoryActivity categories = openLibrary();
			waitFor(() -> categories.findViewById(R.id.pbContentWait).getVisibility() == View.GONE);
			// The category load fails, so the test expects this toast text and an empty category
			// list.
			assertEquals("数据加载失败", ShadowToast.getTextOfLatestToast());
			assertEquals(0, ((ListView) categories.findViewById(R.id.categoryListView)).getAdapter().getCount());
		} finally {
			// The server is restarted in finally, even when an assertion fails, so later tests
			// find it running.
			ReplacementServer.start();
		}
	}
}

/*
 * Checks that the bookstore home, started directly and built through Robolectric, fills its hot
 * sections, its recommended row and its library list once the loading spinner is gone. Each test
 * first starts and resets ReplacementServer and then binds the app's services. The static texts
 * helper walks a view tree and collects the text shown under one id. BookStoreCategoryActivityTest
 * reuses texts.
 */
package com.gartetor.bookstore.ui;

import static com.gartetor.MainLooper.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.gartetor.bookstore.R;
import com.gartetor.server.ReplacementServer;
import com.gartetor.yueduxian.AppStart;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The bookstore home, started directly as its manifest entry allows (nothing in the app starts it). */
@RunWith(RobolectricTestRunner.class)
public class BookStoreActivityTest {

	@Before
	public void setUp() throws Exception {
		// Runs before every test, so each test sees the server started and reset before the app's
		// services are bound.
		ReplacementServer.start();
		ReplacementServer.reset();
		AppStart.bindServicesAsAndroidWould();
	}

	/**
	 * Walks depth-first in child-index order, starting with view itself. It collects the text of
	 * each TextView whose id matches. Because order is kept and duplicates are not removed, the
	 * assertions can expect 西游记 twice. The result is an empty list when nothing matches.
	 */
	static List<String> texts(View view, int id) {
		List<String> found = new ArrayList<String>();
		if (view.getId() == id && view instanceof TextView) {
			found.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				found.addAll(texts(((ViewGroup) view).getChildAt(i), id));
			}
		}
		return found;
	}

	/**
	 * Builds the activity with an explicit intent and runs it through setup, which creates, starts
	 * and resumes it.
	 */
	private static BookStoreActivity start() {
		return Robolectric.buildActivity(BookStoreActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), BookStoreActivity.class)).setup().get();
	}

	@Test
	public void homeListsHotAndRecommendedBooksAndTheLibraries() throws Exception {
		BookStoreActivity home = start();
		View loading = home.findViewById(R.id.pbContentWait);
		// The lists are read only after the spinner is GONE; reading them earlier could find them
		// still empty.
		waitFor(() -> loading.getVisibility() == View.GONE);

		View hot = home.findViewById(R.id.fragment_bookList);
		// Searched within fragment_bookList only, so the recommended row's own hot_name and
		// hot_book_title views are not counted here.
		assertEquals(Arrays.asList("热门小说", "经典名著"), texts(hot, R.id.hot_name));
		assertEquals(Arrays.asList("西游记", "三国演义", "儒林外史", "边城", "红楼梦", "西游记", "水浒传"),
				texts(hot, R.id.hot_book_title));
		View recommend = home.findViewById(R.id.fragment_recoment);
		assertEquals(Arrays.asList("编辑推荐"), texts(recommend, R.id.hot_name));
		assertEquals(Arrays.asList("红楼梦", "四大名著", "儒林外史"), texts(recommend, R.id.hot_book_title));

		ListView libraries = (ListView) home.findViewById(R.id.opdsLisbrary);
		assertEquals(Arrays.asList("书世界", "书库", "爱看书苑"), texts(libraries, R.id.tvLibTitle));
	}
}

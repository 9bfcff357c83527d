/*
 * Checks the search icon of the cloud screens. The search helper taps the host's icon and fills in
 * CloudSearchActivity. It hands the search result back and returns the intent the host then
 * starts. The first test expects a results screen with two hits and a titled header, and a type
 * parameter of "1" on the last search request. The second test searches again from the results
 * screen itself and checks ReplacementServer's recorded requests. It expects the new intent to
 * cause exactly one more search, and bringing the screen back later to cause none.
 */
package com.gartetor.cloud.search;

import static com.gartetor.ListRows.titles;
import static com.gartetor.MainLooper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.gartetor.bookstore.R;
import com.gartetor.cloud.CloudDiskActivity;
import com.gartetor.server.ReplacementServer;
import com.gartetor.yueduxian.AppStart;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

/** The search icon of the cloud screens: the search screen's keyword and type come back and open the server's hits. */
@RunWith(RobolectricTestRunner.class)
public class CloudSearchResultTest {

	@Before
	public void setUp() throws Exception {
		ReplacementServer.start();
		ReplacementServer.reset();
		AppStart.bindServicesAsAndroidWould();
	}

	/** Taps the screen's search icon, searches the keyword and hands the result back; the intent the screen then starts. */
	private static Intent search(Activity host, String keyword) {
		// btnDone is the screen's search icon; it is expected to start the search screen for a
		// result.
		host.findViewById(R.id.btnDone).performClick();
		ShadowActivity.IntentForResult search = shadowOf(host).getNextStartedActivityForResult();
		CloudSearchActivity searchScreen = Robolectric.buildActivity(CloudSearchActivity.class, search.intent).setup().get();
		((EditText) searchScreen.findViewById(R.id.etSearch)).setText(keyword);
		searchScreen.findViewById(R.id.btnSearch).performClick();
		// Delivers the search screen's result code and intent to the host, which should then start
		// the results screen.
		shadowOf(host).receiveResult(search.intent, shadowOf(searchScreen).getResultCode(),
				shadowOf(searchScreen).getResultIntent());
		return shadowOf(host).getNextStartedActivity();
	}

	/**
	 * Counts the server's recorded requests whose path is /pan/search.
	 */
	private static int searches() {
		int count = 0;
		for (ReplacementServer.Request request : ReplacementServer.recorded()) {
			count += request.path.equals("/pan/search") ? 1 : 0;
		}
		return count;
	}

	@Test
	public void theSearchFromTheHotTabListsTheFilesMatchingTheKeyword() throws Exception {
		CloudDiskActivity host = Robolectric.buildActivity(CloudDiskActivity.class).setup().get();
		Intent results = search(host, "西游");
		assertEquals(CloudSearchResultActivity.class.getName(), results.getComponent().getClassName());
		CloudSearchResultActivity screen = Robolectric.buildActivity(CloudSearchResultActivity.class, results).setup().get();
		final ListView list = (ListView) screen.findViewById(R.id.lvContent);
		waitFor(() -> titles(list).size() == 2);
		assertEquals(Arrays.asList("西游记", "西游记选段"), titles(list));
		assertEquals("“西游”的搜索结果", ((TextView) screen.findViewById(R.id.tvTitle)).getText().toString());
		String type = null;
		for (ReplacementServer.Request request : ReplacementServer.recorded()) {
			// After the loop, type holds the type parameter of the last search request.
			type = request.path.equals("/pan/search") ? request.param("type") : type;
		}
		assertEquals("1", type);
	}

	@Test
	public void aSearchFromTheResultScreenReloadsItOnceAndReturningToItDoesNotReload() throws Exception {
		Intent first = search(Robolectric.buildActivity(CloudDiskActivity.class).setup().get(), "西游");
		ActivityController<CloudSearchResultActivity> controller = Robolectric.buildActivity(CloudSearchResultActivity.class, first).setup();
		final ListView list = (ListView) controller.get().findViewById(R.id.lvContent);
		waitFor(() -> titles(list).size() == 2);

		Intent again = search(controller.get(), "红楼");
		// The new intent reaches the existing results screen, which is then restarted. Exactly two
		// searches mean one load for the first intent and one reload for the second.
		controller.pause().stop().newIntent(again).restart().resume();
		waitFor(() -> titles(list).equals(Arrays.asList("红楼梦")));
		assertEquals(2, searches());

		controller.pause().stop().restart().resume();
		// Giving any late reload time and then idling the looper makes the unchanged count a check
		// that returning to the screen did not search again.
		Thread.sleep(300);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(2, searches());
	}
}

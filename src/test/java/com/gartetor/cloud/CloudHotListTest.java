/*
 * Checks the cloud disk's hot tab. With the server up, it lists two public disks, and tapping the
 * first one opens CloudFileActivity with that disk's three files. With the server stopped, the
 * spinner hides, the list stays empty and the pull-to-refresh list is no longer refreshing.
 * tearDown starts and resets the server again after each test.
 */
package com.gartetor.cloud;

import static com.gartetor.ListRows.titles;
import static com.gartetor.MainLooper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.gartetor.bookstore.R;
import com.gartetor.server.ReplacementServer;
import com.gartetor.yueduxian.AppStart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The cloud disk's hot tab: the public disks from the server; a tapped disk opens its files. */
@RunWith(RobolectricTestRunner.class)
public class CloudHotListTest {

	@Before
	public void setUp() throws Exception {
		ReplacementServer.start();
		ReplacementServer.reset();
		AppStart.bindServicesAsAndroidWould();
	}

	@After
	public void tearDown() throws Exception {
		// Undoes the second test's stop so that the server is running again after every test.
		ReplacementServer.start();
		ReplacementServer.reset();
	}

	@Test
	public void theHotTabListsTheServersDisksAndADiskOpensItsFiles() throws Exception {
		CloudDiskActivity screen = Robolectric.buildActivity(CloudDiskActivity.class).setup().get();
		final ListView list = (ListView) screen.findViewById(R.id.lvContent);
		waitFor(() -> titles(list).size() == 2);
		assertEquals(Arrays.asList("古典名著", "越剧唱段"), titles(list));

		// The first disk row comes after the header views, so its position is the header count.
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		Intent opened = shadowOf(screen).getNextStartedActivity();
		assertEquals(CloudFileActivity.class.getName(), opened.getComponent().getClassName());
		CloudFileActivity folder = Robolectric.buildActivity(CloudFileActivity.class, opened).setup().get();
		final ListView files = (ListView) folder.findViewById(R.id.lvContent);
		waitFor(() -> titles(files).size() == 3);
		assertEquals(Arrays.asList("红楼梦", "西游记", "水浒"), titles(files));
	}

	@Test
	public void aServerThatIsDownLeavesTheHotListEmptyAndStopsWaiting() throws Exception {
		ReplacementServer.stop();
		CloudDiskActivity screen = Robolectric.buildActivity(CloudDiskActivity.class).setup().get();
		final View wait = screen.findViewById(R.id.pbWait);
		waitFor(() -> wait.getVisibility() == View.GONE);
		assertEquals(0, titles((ListView) screen.findViewById(R.id.lvContent)).size());
		// A failed load must also end the list's refreshing state, or the pull indicator would
		// keep showing.
		assertFalse(((com.gartetor.widget.PullToRefreshAndLoadListView) screen.findViewById(R.id.lvContent)).isRefreshing());
	}
}

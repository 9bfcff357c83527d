/*
 * Drives the main screen and its reading tab under Robolectric against ReplacementServer, checking
 * which activity each tap starts and with which extras. Started activities are not launched for
 * the test: it takes the next started Intent from the activity's shadow and builds that activity
 * itself when it needs to go further. Loading is asynchronous, so every step that depends on
 * server data polls with waitFor until the views are filled. The reading tab's controller lives in
 * a field so that closeReadingTab can run it to destruction after each test, including a tab a
 * test replaced partway through.
 */
package com.gartetor.yueduxian.ui;

import static com.gartetor.MainLooper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ListView;

import com.chaoxing.util.ConstantModule;
import com.gartetor.document.WebViewerParams;
import com.gartetor.server.ReplacementServer;
import com.gartetor.ui.WebAppViewerActivity;
import com.gartetor.yueduxian.AppStart;
import com.gartetor.yueduxian.R;
import com.gartetor.yueduxian.widget.SelectBar4Menu;

import org.junit.After;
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

/** The screens the main screen's top bar and last tab open. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenEntriesTest {

	/**
	 * Controller of the reading tab the test built most recently, or null if the test never built
	 * one; a test that rebuilds the tab must store the new controller here so it is the one torn
	 * down.
	 */
	private ActivityController<WHTSlidingMenuActivity> readingTab;

	@After
	public void closeReadingTab() {
		// Null in tests that never call readingTab, such as thePersonCentreOpensTheFocusAreaEntry.
		if (readingTab != null) {
			// Runs the rest of the lifecycle in Android's order so no tab of this test is still
			// alive when the next test builds its own.
			readingTab.pause().stop().destroy();
		}
	}

	@Before
	public void setUp() throws Exception {
		// Every test needs the server running and reset, and the services bound, before any screen
		// is built, because each screen loads its menu or channels from the server.
		ReplacementServer.start();
		ReplacementServer.reset();
		AppStart.bindServicesAsAndroidWould();
	}

	/**
	 * Builds MainActivity through setup() with an explicit Intent and returns it only once the top
	 * menu has more than two children, which is when its entries are in place.
	 */
	private static MainActivity startMain() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
		SelectBar4Menu menu = (SelectBar4Menu) main.findViewById(R.id.topMenu);
		// The more-than-two bound lets theReadingTabListsTheSubscriptionChannels treat
		// getChildCount() - 1 as the entry it wants.
		waitFor(() -> menu.getContainer().getChildCount() > 2);
		return main;
	}

	/** The reading tab once its channels are listed (closed after the test: its fragment is one for the app). */
	private WHTSlidingMenuActivity readingTab(Intent reading) throws Exception {
		// Kept in the field rather than a local so the tab is still torn down when a later
		// assertion fails.
		readingTab = Robolectric.buildActivity(WHTSlidingMenuActivity.class, reading).setup();
		ListView channels = (ListView) readingTab.get().findViewById(R.id.lvChannels);
		// Three rows is the server's channel list; tests then address the channels by rows 0, 1
		// and 2.
		waitFor(() -> channels.getAdapter().getCount() == 3);
		return readingTab.get();
	}

	/** Taps the channel of that row; the web viewer it opens, with the page it was given. */
	private static WebViewerParams openChannel(WHTSlidingMenuActivity screen, int row) {
		((ListView) screen.findViewById(R.id.lvChannels)).performItemClick(null, row, row);
		// getNextStartedActivity consumes the Intent from the shadow's queue, so each call reads
		// the one its own click started.
		Intent viewer = shadowOf(screen).getNextStartedActivity();
		assertEquals(WebAppViewerActivity.class.getName(), viewer.getComponent().getClassName());
		// The channel's address travels in this Parcelable extra; comparing its getUrl separates
		// the server page from a saved file.
		return viewer.getParcelableExtra("webViewerParams");
	}

	@Test
	public void theReadingTabListsTheSubscriptionChannels() throws Exception {
		MainActivity main = startMain();
		SelectBar4Menu menu = (SelectBar4Menu) main.findViewById(R.id.topMenu);
		// The last child of the menu container is the entry that starts the reading tab.
		menu.getContainer().getChildAt(menu.getContainer().getChildCount() - 1).performClick();
		Intent reading = shadowOf(main).getNextStartedActivity();
		assertEquals(WHTSlidingMenuActivity.class.getName(), reading.getComponent().getClassName());
		WHTSlidingMenuActivity screen = readingTab(reading);
		// Row 1 is the channel that SignInTest shows must ask for a sign-in before it opens.
		assertEquals("龙源期刊", ((ListView) screen.findViewById(R.id.lvChannels)).getAdapter().getItem(1));
		// The waiting indicator must be gone once the channels are listed.
		assertEquals(View.GONE, screen.findViewById(R.id.rlPbWait).getVisibility());
	}

	@Test
	public void withNoNetworkAChannelOpensTheCopyOfflineDownloadSaved() throws Exception {
		WHTSlidingMenuActivity screen = readingTab(new Intent(RuntimeEnvironment.getApplication(), WHTSlidingMenuActivity.class));
		// Puts a saved page where offline download writes it, named after the first channel's
		// title, so the viewer has a local copy to fall back on.
		File saved = new File(ConstantModule.homeFolder, "rss/文化资讯.html");
		saved.getParentFile().mkdirs();
		Files.write(saved.toPath(), "<h1>文化资讯</h1>".getBytes(StandardCharsets.UTF_8));
		// With a network the first channel opens its server URL even though a saved copy exists.
		assertEquals("http://reading.example/rss/news.html", openChannel(screen, 0).getUrl());
		// A null active network makes the app see no connection, so the same tap must now open the
		// file URI.
		shadowOf((ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertEquals(Uri.fromFile(saved).toString(), openChannel(screen, 0).getUrl());
		// opened again while the server can't be reached, the tab lists the saved channels
		readingTab.pause().stop().destroy();
		ReplacementServer.stop();
		try {
			readingTab = Robolectric.buildActivity(WHTSlidingMenuActivity.class, new Intent(RuntimeEnvironment.getApplication(), WHTSlidingMenuActivity.class)).setup();
			ListView channels = (ListView) readingTab.get().findViewById(R.id.lvChannels);
			// Only a non-empty list is required: with the server down the rows come from saved
			// pages, not the three server channels.
			waitFor(() -> channels.getAdapter().getCount() > 0);
			// Looked up by title rather than assumed to be row 0.
			int row = ((ArrayAdapter<String>) channels.getAdapter()).getPosition("文化资讯");
			assertEquals(Uri.fromFile(saved).toString(), openChannel(readingTab.get(), row).getUrl());
		} finally {
			// In finally so a failing assertion does not leave the server down for later tests.
			ReplacementServer.start();
		}
	}

	@Test
	public void theChannelViewerGoesBackThroughThePagesFollowedBeforeClosing() throws Exception {
		WHTSlidingMenuActivity screen = readingTab(new Intent(RuntimeEnvironment.getApplication(), WHTSlidingMenuActivity.class));
		((ListView) screen.findViewById(R.id.lvChannels)).performItemClick(null, 2, 2);
		// Row 2 is tapped and its started Intent is built into a real viewer so its back handling
		// can be tried.
		WebAppViewerActivity viewer = Robolectric.buildActivity(WebAppViewerActivity.class,
				shadowOf(screen).getNextStartedActivity()).setup().get();
		// The WebView is the first child of the content view.
		WebView web = (WebView) ((ViewGroup) viewer.findViewById(android.R.id.content)).getChildAt(0);
		// Two history entries: the channel page and one page followed from it.
		shadowOf(web).pushEntryToHistory("http://reading.example/rss/classics.html");
		shadowOf(web).pushEntryToHistory("http://reading.example/shared/page/week");
		viewer.onBackPressed();
		// The first back steps back through the WebView history, so the viewer stays open.
		assertFalse(viewer.isFinishing());
		viewer.onBackPressed();
		// With no earlier page left, the second back finishes the viewer.
		assertTrue(viewer.isFinishing());
	}

	@Test
	public void thePersonCentreOpensTheFocusAreaEntry() throws Exception {
		MainActivity main = startMain();
		main.findViewById(R.id.btnUserInfo).performClick();
		Intent person = shadowOf(main).getNextStartedActivity();
		PersonCenterActivity screen = Robolectric.buildActivity(PersonCenterActivity.class, person).setup().get();
		GridView grid = (GridView) screen.findViewById(R.id.gvSettings);
		waitFor(() -> grid.getAdapter() != null);
		// Six entries, with the focus entry at index 4; its label is checked before the click so a
		// reordered grid fails here rather than opening the wrong screen.
		assertEquals(6, grid.getAdapter().getCount());
		int focus = 4;
		assertEquals(screen.getString(R.string.settings_priority_attention), grid.getAdapter().getItem(focus));
		grid.performItemClick(null, focus, focus);
		assertEquals(FocusActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}
}

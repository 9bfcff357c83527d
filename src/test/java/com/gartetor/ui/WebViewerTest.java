/*
 * Starts the two in-app web viewers with the url and title extras their callers send and checks
 * what each does with links and with leaving. Each viewer's layout holds an X5 WebView, and
 * systemView reaches the Android WebView under it to read the Robolectric shadow's loads and
 * history. TitledWebViewer lets links load in the view and steps back through history before it
 * closes. WebViewerActivity loads links itself and closes on a fling to the right only. The server
 * is started once for the class and given fresh page data before each test.
 */
package com.gartetor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.gartetor.server.ReplacementServer;
import com.gartetor.yueduxian.R;
import com.tencent.smtt.sdk.WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.net.URL;
import java.util.Scanner;

/** The in-app web viewers, started with the extras their callers send. */
@RunWith(RobolectricTestRunner.class)
public class WebViewerTest {

	/**
	 * Two pages, where the first links to the second by its id.
	 */
	private static final String PAGES = "[{\"id\":\"week\",\"title\":\"本周展览\",\"body\":\"书画展在二楼展厅。\",\"links\":[\"map\"]},"
			+ "{\"id\":\"map\",\"title\":\"展厅地图\",\"body\":\"一楼、二楼\",\"links\":[]}]";
	/**
	 * The test fetches this address over HTTP and expects HTML built from the week entry, with its
	 * title and a link to the map page.
	 */
	private static final String PAGE = "http://reading.example/shared/page/week";
	private static final String LINKED = "http://reading.example/shared/page/map";

	private ActivityController<?> controller;

	@BeforeClass
	public static void startServer() throws Exception {
		ReplacementServer.start();
	}

	@Before
	public void giveData() {
		ReplacementServer.reset();
		ReplacementServer.useData("shared_screens/pages.json", PAGES);
	}

	@After
	public void tearDown() {
		if (controller != null) {
			controller.pause().stop().destroy();
		}
	}

	/**
	 * getView returns the Android WebView inside the X5 one, and its shadow records loads and
	 * history.
	 */
	private static ShadowWebView systemView(android.app.Activity activity) {
		WebView x5 = (WebView) activity.findViewById(R.id.webview);
		return shadowOf((android.webkit.WebView) x5.getView());
	}

	@Test
	public void titledViewerLoadsThePageShowsTheTitleAndStepsBackThroughHistory() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TitledWebViewer.class)
				.putExtra("url", PAGE).putExtra("title", "本周展览");
		controller = Robolectric.buildActivity(TitledWebViewer.class, intent).setup();
		TitledWebViewer activity = (TitledWebViewer) controller.get();
		ShadowWebView web = systemView(activity);

		assertEquals(PAGE, web.getLastLoadedUrl());
		try (Scanner in = new Scanner(new URL(PAGE).openStream(), "UTF-8")) {
			// The \A delimiter matches only at the start of input, so next returns the whole page
			// as one token.
			String html = in.useDelimiter("\\A").next();
			assertTrue(html.contains("<title>本周展览</title>") && html.contains("/shared/page/map"));
		}
		assertEquals("本周展览", ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString());
		// This viewer hides btnDone.
		assertEquals(View.GONE, activity.findViewById(R.id.btnDone).getVisibility());

		// the page was shown, then a link on it was followed in the same view
		web.pushEntryToHistory(PAGE);
		// false means this viewer leaves the link to the view to load.
		assertFalse(web.getWebViewClient().shouldOverrideUrlLoading((android.webkit.WebView) ((WebView) activity.findViewById(R.id.webview)).getView(), LINKED));
		web.pushEntryToHistory(LINKED);

		// The first back goes back one entry to PAGE, and the second, with no entry left to go
		// back to, finishes the screen.
		activity.onBackPressed();
		assertEquals(PAGE, ((WebView) activity.findViewById(R.id.webview)).getUrl());
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	/**
	 * Sends a down, two moves at the thirds of the way and an up, 20 ms apart and drifting only 5
	 * pixels vertically. For example, 300 to 60 moves through 220 and 140.
	 */
	private static void fling(android.app.Activity activity, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 300, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX * 2 + toX) / 3, 302, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, (fromX + toX * 2) / 3, 304, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, toX, 305, 0));
	}

	@Test
	public void webViewerActivityLoadsLinksInItsViewAndClosesOnARightFlingOnly() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewerActivity.class)
				.putExtra("url", PAGE).putExtra("title", "本周展览");
		controller = Robolectric.buildActivity(WebViewerActivity.class, intent).setup();
		WebViewerActivity activity = (WebViewerActivity) controller.get();
		ShadowWebView web = systemView(activity);
		assertEquals(PAGE, web.getLastLoadedUrl());
		// Unlike TitledWebViewer, the title view here is expected visible.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.tvTitle).getVisibility());

		android.webkit.WebView view = (android.webkit.WebView) ((WebView) activity.findViewById(R.id.webview)).getView();
		// true means this viewer handles the link itself, and the shadow's last loaded URL shows
		// that it loaded LINKED.
		assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(view, LINKED));
		assertEquals(LINKED, web.getLastLoadedUrl());

		// A fling to the left leaves the screen open, and only the fling to the right finishes it.
		fling(activity, 300, 60);
		assertFalse(activity.isFinishing());
		fling(activity, 60, 300);
		assertTrue(activity.isFinishing());
	}
}

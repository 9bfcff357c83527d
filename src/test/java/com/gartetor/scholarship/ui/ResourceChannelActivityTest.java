/*
 * Checks the scholarship home. The book tab's recommendations show first, and the journal tab
 * swaps in its own. Voice input hands the recognised text to the channel search screen, a tap on
 * the search box opens that screen, and a keyword submitted from the keyboard opens the book
 * results. The spoken text comes from the SpeechRecognizer.TEXT_PROPERTY system property, which
 * tearDown clears. drawFrames is also used by the newspaper calendar test.
 */
package com.gartetor.scholarship.ui;

import static com.gartetor.ListRows.titles;
import static com.gartetor.MainLooper.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.gartetor.scholarship.R;
import com.gartetor.server.ReplacementServer;
import com.gartetor.ui.SpeechActivity;
import com.gartetor.widget.RealSleepClock;
import com.iflytek.cloud.SpeechRecognizer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The scholarship home: recommendations per tab, voice input and the search box. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealSleepClock.class)
public class ResourceChannelActivityTest {

	/**
	 * The data holds one book, two journals and one newspaper. The journal tab is expected to list
	 * only the first journal, so the second one, which has an rid and no issn, must not show.
	 */
	private static final String RECOMMEND = "[{\"channel\":\"book\",\"title\":\"岭南文化概论\",\"author\":\"陈泽泓\",\"dxid\":\"1\"},"
			+ "{\"channel\":\"journal\",\"title\":\"戏剧艺术\",\"magid\":\"m1\",\"issn\":\"0257-943X\"},"
			+ "{\"channel\":\"journal\",\"rid\":3,\"title\":\"美术研究\",\"magid\":\"m2\"},"
			+ "{\"channel\":\"newspaper\",\"title\":\"南方日报\",\"npid\":\"n1\"}]";

	@Before
	public void setUp() throws Exception {
		ReplacementServer.start();
		ReplacementServer.reset();
		ReplacementServer.useData("scholarship/recommend.json", RECOMMEND);
	}

	@After
	public void tearDown() {
		// A system property lasts for the whole JVM, so a text left here would reach the next
		// test's voice input.
		System.clearProperty(SpeechRecognizer.TEXT_PROPERTY);
	}

	/** The tab bar loads a channel when its underline has slid under the tapped tab, frame by frame. */
	static void drawFrames(View bar) {
		Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, bar.getWidth()), Math.max(1, bar.getHeight()), Bitmap.Config.ARGB_8888));
		// Thirty draws give the underline that many frames to reach the tapped tab before the
		// channel loads.
		for (int i = 0; i < 30; i++) {
			bar.draw(canvas);
		}
	}

	@Test
	public void listsATabsRecommendationsAndSendsSpokenTextToTheChannelSearch() throws Exception {
		ActivityController<ResourceChannelActivity> controller = Robolectric.buildActivity(ResourceChannelActivity.class).setup();
		ResourceChannelActivity screen = controller.get();
		final ListView list = (ListView) screen.findViewById(R.id.lvContent);
		idleUntil(() -> !titles(list).isEmpty());
		assertEquals(Arrays.asList("岭南文化概论"), titles(list));

		View bar = screen.findViewById(R.id.selectBar);
		drawFrames(bar);
		screen.findViewById(R.id.llJournal).performClick();
		drawFrames(bar);
		// The book row stays until the journal list replaces it, so the wait matches the exact
		// journal list.
		idleUntil(() -> titles(list).equals(Arrays.asList("戏剧艺术")));
		assertEquals(Arrays.asList("戏剧艺术"), titles(list));

		screen.findViewById(R.id.ivSpeak).performClick();
		ShadowActivity.IntentForResult speech = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(SpeechActivity.class.getName(), speech.intent.getComponent().getClassName());
		// The home is paused and stopped as if the speech screen covered it. The property is set
		// before SpeechActivity is built so that its recognizer returns that text.
		controller.pause().stop();
		System.setProperty(SpeechRecognizer.TEXT_PROPERTY, "粤剧");
		ActivityController<SpeechActivity> speechController = Robolectric.buildActivity(SpeechActivity.class, speech.intent).setup();
		final SpeechActivity speechScreen = speechController.get();
		idleUntil(speechScreen::isFinishing);
		// Results are not carried between separately built activities, so the speech screen's code
		// and intent are delivered to the home by hand before it is restarted and resumed.
		shadowOf(screen).receiveResult(speech.intent, shadowOf(speechScreen).getResultCode(),
				shadowOf(speechScreen).getResultIntent());
		speechController.pause().stop().destroy();
		controller.restart().resume();

		// The home starts the search once the result is in. The channel is the journal one because
		// that tab is selected, and the search box comes up holding the spoken text.
		Intent search = shadowOf(screen).getNextStartedActivity();
		assertEquals(SearchChannelActivity.class.getName(), search.getComponent().getClassName());
		assertEquals(ResourceChannelActivity.JOURNAL_CHANNEL, search.getIntExtra("channel", -1));
		ActivityController<SearchChannelActivity> searchController = Robolectric.buildActivity(SearchChannelActivity.class, search).setup();
		assertEquals("粤剧", ((EditText) searchController.get().findViewById(R.id.etSearch)).getText().toString());
		searchController.pause().stop().destroy();

		// A tap on the box opens the same search screen instead of editing in place, still for the
		// journal channel.
		screen.findViewById(R.id.etSearch).performClick();
		Intent tapped = shadowOf(screen).getNextStartedActivity();
		assertEquals(SearchChannelActivity.class.getName(), tapped.getComponent().getClassName());
		assertEquals(ResourceChannelActivity.JOURNAL_CHANNEL, tapped.getIntExtra("channel", -1));
	}

	@Test
	public void searchesTheTypedKeywordInTheTabsChannel() throws Exception {
		ReplacementServer.useData("scholarship/resources.json", "[{\"channel\":\"book\",\"title\":\"岭南文化概论\"},"
				+ "{\"channel\":\"book\",\"title\":\"中国戏曲史\"}]");
		ResourceChannelActivity screen = Robolectric.buildActivity(ResourceChannelActivity.class).setup().get();
		EditText box = (EditText) screen.findViewById(R.id.etSearch);
		box.setText("岭南");
		// IME_ACTION_SEARCH plays the keyboard's search key. With the default book tab selected,
		// the home starts the book results with the typed keyword.
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		Intent results = shadowOf(screen).getNextStartedActivity();
		assertEquals(SearchBookActivity.class.getName(), results.getComponent().getClassName());
		assertEquals("岭南", results.getStringExtra("searchKeyWord"));

		SearchBookActivity resultScreen = Robolectric.buildActivity(SearchBookActivity.class, results).setup().get();
		final ListView list = (ListView) resultScreen.findViewById(R.id.lvContent);
		idleUntil(() -> hits(list).size() > 0);
		// Only the first of the two books contains the keyword, so the results screen filters by
		// it.
		assertEquals(Arrays.asList("岭南文化概论"), hits(list));
	}

	/**
	 * Reads the list the same way as the journal test's names, but from tvTitle: each row is built
	 * fresh, and rows without the view or with a negative view type are skipped.
	 */
	private static List<String> hits(ListView list) {
		ListAdapter adapter = list.getAdapter();
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			TextView title = (TextView) adapter.getView(i, null, list).findViewById(R.id.tvTitle);
			if (title != null && adapter.getItemViewType(i) >= 0) {
				titles.add(title.getText().toString());
			}
		}
		return titles;
	}
}

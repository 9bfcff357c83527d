/*
 * Exercises the search screens and the screens they open. A spoken keyword fills the channel
 * search box, and its search button opens the book results and closes the search screen. The older
 * search panel passes its typed keyword on. A chapter hit opens the reader at its page, and a
 * thesis hit is opened for a result and keeps its list after the reader is cancelled. Every test
 * works from the same server resources unless it replaces them, and tearDown clears the speech
 * property that one test sets.
 */
package com.gartetor.scholarship.ui;

import static com.gartetor.ListRows.titles;
import static com.gartetor.MainLooper.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;


/** The channel search box, opened as ResourceChannelActivity.openSearchChannel opens it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealSleepClock.class)
public class SearchChannelActivityTest {

	/**
	 * Two books, a journal and a chapter. The journal title shares the book keyword used below, so
	 * the book search must keep to its own channel, and the chapter's pagenum and readerurl feed
	 * the reader extras.
	 */
	private static final String RESOURCES = "[{\"channel\":\"book\",\"title\":\"岭南文化概论\",\"author\":\"陈泽泓\"},"
			+ "{\"channel\":\"book\",\"title\":\"中国戏曲史\",\"author\":\"周贻白\"},"
			+ "{\"channel\":\"journal\",\"title\":\"岭南画派研究\",\"author\":\"王芳\"},"
			+ "{\"channel\":\"chapter\",\"title\":\"第三章 岭南民居\",\"pagenum\":\"45\",\"readerurl\":\"book://read?ssid=13000002\"}]";

	@Before
	public void setUp() throws Exception {
		ReplacementServer.start();
		ReplacementServer.reset();
		ReplacementServer.useData("scholarship/resources.json", RESOURCES);
	}

	@After
	public void tearDown() {
		System.clearProperty(SpeechRecognizer.TEXT_PROPERTY);
	}

	@Test
	public void spokenKeywordSearchesTheBookChannelAndListsTheServersHits() throws Exception {
		Intent open = new Intent(RuntimeEnvironment.getApplication(), SearchChannelActivity.class);
		open.putExtra("channel", com.gartetor.scholarship.AppConfig.CHANNELS[0]); // ResourceChannelActivity.BOOK_CHANNEL
		ActivityController<SearchChannelActivity> controller = Robolectric.buildActivity(SearchChannelActivity.class, open).setup();
		SearchChannelActivity screen = controller.get();

		screen.findViewById(R.id.ivSpeak).performClick();
		ShadowActivity.IntentForResult speech = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(SpeechActivity.class.getName(), speech.intent.getComponent().getClassName());
		// Pausing and stopping, setting the property before SpeechActivity exists, and delivering
		// the result by hand follow the same order the home screen test uses.
		controller.pause().stop();
		System.setProperty(SpeechRecognizer.TEXT_PROPERTY, "岭南");
		ActivityController<SpeechActivity> speechController = Robolectric.buildActivity(SpeechActivity.class, speech.intent).setup();
		final SpeechActivity speechScreen = speechController.get();
		idleUntil(speechScreen::isFinishing);
		shadowOf(screen).receiveResult(speech.intent, shadowOf(speechScreen).getResultCode(),
				shadowOf(speechScreen).getResultIntent());
		speechController.pause().stop().destroy();
		controller.restart().resume();
		// After restart and resume, the box holds the spoken text, so the result is applied by the
		// time the screen is back in front.
		assertEquals("岭南", ((EditText) screen.findViewById(R.id.etSearch)).getText().toString());

		// One click both starts the results, carrying the keyword under searchKeyWord, and
		// finishes this screen.
		screen.findViewById(R.id.btnSearch).performClick();
		Intent results = shadowOf(screen).getNextStartedActivity();
		assertEquals(SearchBookActivity.class.getName(), results.getComponent().getClassName());
		assertEquals("岭南", results.getStringExtra("searchKeyWord"));
		assertTrue(screen.isFinishing());

		SearchBookActivity resultScreen = Robolectric.buildActivity(SearchBookActivity.class, results).setup().get();
		final ListView list = (ListView) resultScreen.findViewById(R.id.lvContent);
		idleUntil(() -> !titles(list).isEmpty());
		// The journal entry also contains the keyword but is not listed, and only the first book
		// matches.
		assertEquals(java.util.Collections.singletonList("岭南文化概论"), titles(list));
	}

	@Test
	public void theOlderSearchPanelHandsItsKeywordToTheResultScreen() throws Exception {
		// Built with no intent extras, so the panel works without a channel.
		SearchResourceActivity panel = Robolectric.buildActivity(SearchResourceActivity.class).setup().get();
		((EditText) panel.findViewById(R.id.etSearch)).setText("戏曲");
		// This panel searches from ivSearch rather than btnSearch.
		panel.findViewById(R.id.ivSearch).performClick();
		Intent results = shadowOf(panel).getNextStartedActivity();
		SearchBookActivity resultScreen = Robolectric.buildActivity(SearchBookActivity.class, results).setup().get();
		final ListView list = (ListView) resultScreen.findViewById(R.id.lvContent);
		idleUntil(() -> !titles(list).isEmpty());
		// The keyword matches only the second book.
		assertEquals(java.util.Collections.singletonList("中国戏曲史"), titles(list));
	}

	@Test
	public void aChapterHitOpensTheReaderAtItsPage() throws Exception {
		Intent open = new Intent(RuntimeEnvironment.getApplication(), SearchChapterActivity.class).putExtra("searchKeyWord", "民居");
		SearchChapterActivity screen = Robolectric.buildActivity(SearchChapterActivity.class, open).setup().get();
		final ListView list = (ListView) screen.findViewById(R.id.lvContent);
		idleUntil(() -> !titles(list).isEmpty());
		// The click at position 2 opens the chapter's reader, as the extras below show.
		list.performItemClick(null, 2, 2);
		Intent reader = shadowOf(screen).getNextStartedActivity();
		assertEquals(com.chaoxing.pathserver.PathRequestActivity.class.getName(), reader.getComponent().getClassName());
		// The reader protocol is the readerurl with &usestyle=1 appended, and the pagenum text 45
		// arrives as the int extra page_no.
		assertEquals("book://read?ssid=13000002&usestyle=1", reader.getStringExtra("bookProtocal"));
		assertEquals(45, reader.getIntExtra("page_no", 0));
	}

	@Test
	public void aThesisHitStaysOpenWhenTheReaderIsLeftWithoutABook() throws Exception {
		// This replaces the data with a single thesis whose readerurl starts with
		// READ_ONLINE_PREFIX.
		ReplacementServer.useData("scholarship/resources.json", "[{\"channel\":\"thesis\",\"title\":\"岭南园林的空间研究\",\"readerurl\":\""
				+ com.gartetor.scholarship.ApiUrls.READ_ONLINE_PREFIX + "book://read?ssid=13000003\"}]");
		Intent open = new Intent(RuntimeEnvironment.getApplication(), SearchThesisActivity.class).putExtra("searchKeyWord", "园林");
		SearchThesisActivity screen = Robolectric.buildActivity(SearchThesisActivity.class, open).setup().get();
		final ListView list = (ListView) screen.findViewById(R.id.lvContent);
		idleUntil(() -> !titles(list).isEmpty());
		list.performItemClick(null, 2, 2);
		// Unlike the chapter, the thesis reader is started for a result, so the cancel below is
		// delivered back to this screen.
		ShadowActivity.IntentForResult reader = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(com.chaoxing.pathserver.PathRequestActivity.class.getName(), reader.intent.getComponent().getClassName());
		// A cancel with no data must leave the screen's list as it was.
		shadowOf(screen).receiveResult(reader.intent, android.app.Activity.RESULT_CANCELED, null);
		assertEquals(java.util.Collections.singletonList("岭南园林的空间研究"), titles(list));
	}
}

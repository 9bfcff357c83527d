/*
 * Exercises CloudSearchActivity, opened with the extras SearchLauncher would send for a first file
 * search. One test taps the voice button and runs SpeechActivity with its text taken from a system
 * property. It hands that result back, switches the search type to disk, and checks the keyword
 * and type in the screen's result. The other test seeds a culture-channel history row, searches
 * the same keyword twice, and checks two counts. It expects one cloud history entry with count 2,
 * while the culture row keeps count 1. RealSleepClock is installed as a shadow for the whole
 * class.
 */
package com.gartetor.cloud.search;

import static com.gartetor.MainLooper.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.gartetor.Singletons;
import com.gartetor.bookstore.R;
import com.gartetor.cloud.history.SearchHistory;
import com.gartetor.cloud.history.SearchHistoryDao;
import com.gartetor.ui.SpeechActivity;
import com.gartetor.wenhuatong.dao.SqliteSearchHistoryDao;
import com.gartetor.widget.RealSleepClock;
import com.gartetor.yueduxian.ui.WhtSearchActivity;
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

import java.util.ArrayList;
import java.util.List;

/** The cloud-disk search screen, opened for a result as SearchLauncher opens it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealSleepClock.class)
public class CloudSearchActivityTest {

	@Before
	public void setUp() throws Exception {
		Singletons.reset(SearchHistoryDao.class, SqliteSearchHistoryDao.class); // no keyword of another test
	}

	@After
	public void tearDown() {
		// Clears the voice text so it cannot reach a later test.
		System.clearProperty(SpeechRecognizer.TEXT_PROPERTY);
	}

	/** The intent of SearchLauncher.launchSearch on the first search: no stored keyword, file type. */
	private ActivityController<CloudSearchActivity> open() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CloudSearchActivity.class);
		intent.putExtra("hint", "请输入关键词");
		intent.putExtra("isSearchOut", true);
		// The cast picks the putExtra(String, String) overload; a bare null would be ambiguous
		// among putExtra's overloads.
		intent.putExtra("keyword", (String) null);
		intent.putExtra(CloudSearchActivity.EXTRA_SEARCH_TYPE, CloudSearchActivity.TYPE_FILE);
		return Robolectric.buildActivity(CloudSearchActivity.class, intent).setup();
	}

	private static void search(Activity screen, String keyword) {
		((EditText) screen.findViewById(R.id.etSearch)).setText(keyword);
		screen.findViewById(R.id.btnSearch).performClick();
	}

	@Test
	public void voiceInputFillsTheBoxAndTheSearchReturnsKeywordAndType() throws Exception {
		ActivityController<CloudSearchActivity> controller = open();
		CloudSearchActivity screen = controller.get();

		screen.findViewById(R.id.ivSpeak).performClick();
		ShadowActivity.IntentForResult speech = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(SpeechActivity.class.getName(), speech.intent.getComponent().getClassName());
		// Pauses and stops the search screen, as when the speech screen covers it.
		controller.pause().stop();

		// Set before the speech screen is built; the test then expects this text in the search
		// box.
		System.setProperty(SpeechRecognizer.TEXT_PROPERTY, "越剧唱段");
		ActivityController<SpeechActivity> speechController = Robolectric.buildActivity(SpeechActivity.class, speech.intent).setup();
		SpeechActivity speechScreen = speechController.get();
		// Runs the main looper until the speech screen has finished.
		idleUntil(speechScreen::isFinishing);
		// Hands the speech screen's result code and intent to the search screen as the answer to
		// its request.
		shadowOf(screen).receiveResult(speech.intent, shadowOf(speechScreen).getResultCode(),
				shadowOf(speechScreen).getResultIntent());
		// Destroyed so that its animation threads stop posting to the main looper.
		speechController.pause().stop().destroy();
		controller.restart().resume();
		assertEquals("越剧唱段", ((EditText) screen.findViewById(R.id.etSearch)).getText().toString());

		screen.findViewById(R.id.tvSearchType).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.btnTypeDisk).performClick();
		assertEquals("云盘", ((TextView) screen.findViewById(R.id.tvSearchType)).getText().toString());

		screen.findViewById(R.id.btnSearch).performClick();
		assertTrue(screen.isFinishing());
		// The search screen returns RESULT_OK with the keyword and type instead of opening results
		// itself.
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		Intent result = shadowOf(screen).getResultIntent();
		assertEquals("越剧唱段", result.getStringExtra("keyword"));
		// The default of 0 is used only if the extra is missing.
		assertEquals(CloudSearchActivity.TYPE_DISK, result.getIntExtra(CloudSearchActivity.EXTRA_SEARCH_TYPE, 0));
	}

	@Test
	public void aKeywordSearchedAgainIsKeptOnceInTheCloudHistoryOnly() {
		// Stores a culture-channel row for 非遗 with count 1 and search time 1 in the same store,
		// before any cloud search.
		SqliteSearchHistoryDao store = SqliteSearchHistoryDao.getInstance(RuntimeEnvironment.getApplication());
		com.gartetor.scholarship.document.SearchHistory culture = new com.gartetor.scholarship.document.SearchHistory();
		culture.setKeyword("非遗");
		culture.setChannel(WhtSearchActivity.CHANNEL_CULTURE);
		culture.setCount(1);
		culture.setSearchTime(1L);
		store.insert(culture);

		// Two separate screens each search 非遗 once, so the second search finds the first one's
		// entry.
		search(open().get(), "非遗");
		search(open().get(), "非遗");

		List<SearchHistory> cloud = new ArrayList<SearchHistory>();
		for (SearchHistory item : SearchHistoryDao.getInstance(RuntimeEnvironment.getApplication()).getHistory(0)) {
			if (item.getKeyword().equals("非遗")) {
				cloud.add(item);
			}
		}
		assertEquals(1, cloud.size());
		// A repeat search increments the one entry's count to 2 instead of adding a second entry.
		assertEquals(2, cloud.get(0).getCount());
		int cultureRows = 0;
		for (com.gartetor.scholarship.document.SearchHistory row : store.get(WhtSearchActivity.CHANNEL_CULTURE)) {
			if (row.getKeyword().equals("非遗")) {
				cultureRows++;
				assertEquals(1, row.getCount());
			}
		}
		// The seeded culture row is still the only culture row for 非遗, and it keeps count 1.
		assertEquals(1, cultureRows);
	}
}

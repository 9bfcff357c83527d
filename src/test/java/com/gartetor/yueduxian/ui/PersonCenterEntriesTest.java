/*
 * Opens entries of the person centre's settings grid from the main screen and checks the screen
 * each starts and what that screen then shows. openEntry is the shared path, also called from
 * SignInTest: it builds MainActivity, taps the user-info button, builds the person centre from the
 * started Intent and taps the grid item whose label equals the given string resource. Offline
 * download goes through downloadOffline, which pauses the download screen while its settings
 * screen picks channels and resumes it so the download runs. setUp resets the server, two
 * singletons and the saved channel pages, so no test sees another's favourites, choices or files.
 */
package com.gartetor.yueduxian.ui;

import static com.gartetor.MainLooper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.chaoxing.util.ConstantModule;
import com.gartetor.Singletons;
import com.gartetor.dao.SqliteUserSettingDao;
import com.gartetor.document.RssFavoriteInfo;
import com.gartetor.logic.RssDownloadService;
import com.gartetor.scholarship.AccountInfo;
import com.gartetor.server.ReplacementServer;
import com.gartetor.ui.settings.RssDownloadSettingsActivity;
import com.gartetor.yueduxian.AppStart;
import com.gartetor.yueduxian.R;
import com.gartetor.yueduxian.widget.SelectBar4Menu;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

/** The screens the person centre's settings grid opens, each from its entry. */
@RunWith(RobolectricTestRunner.class)
public class PersonCenterEntriesTest {

	@Before
	public void setUp() throws Exception {
		ReplacementServer.start();
		ReplacementServer.reset();
		AppStart.bindServicesAsAndroidWould();
		// no favourite, chosen channel or saved page of another test
		Singletons.reset(AccountInfo.class, SqliteUserSettingDao.class);
		// The three titles of the server's channels; savedPage gives the file a channel is saved
		// to, and deleting all three lets a test assert that an unchosen channel got no file.
		for (String channel : new String[] { "文化资讯", "经典阅读", "龙源期刊" }) {
			RssDownloadService.savedPage(channel).delete();
		}
	}

	/**
	 * Stores the uid and username the screens read as the signed-in user; commit writes before
	 * returning, so a screen built next already sees them.
	 */
	private static void signIn(String uid, String name) {
		RuntimeEnvironment.getApplication().getSharedPreferences("loginInfo", Context.MODE_PRIVATE).edit()
				.putString("uid", uid).putString("username", name).commit();
	}

	/** Opens the person centre from the main screen, taps the entry of that title and answers the Intent it starts. */
	static Intent openEntry(int title) throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
		SelectBar4Menu menu = (SelectBar4Menu) main.findViewById(R.id.topMenu);
		// Same wait as MainScreenEntriesTest's startMain, so the main screen has loaded before the
		// user-info button is tapped.
		waitFor(() -> menu.getContainer().getChildCount() > 2);
		main.findViewById(R.id.btnUserInfo).performClick();
		PersonCenterActivity person = Robolectric.buildActivity(PersonCenterActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		GridView grid = (GridView) person.findViewById(R.id.gvSettings);
		waitFor(() -> grid.getAdapter() != null);
		// Scans every item instead of trusting an index; if no label matches, nothing is tapped
		// and the returned Intent is null unless the person centre started something itself.
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			if (person.getString(title).equals(grid.getAdapter().getItem(i))) {
				grid.performItemClick(null, i, i);
			}
		}
		return shadowOf(person).getNextStartedActivity();
	}

	@Test
	public void favouritesListWhatWasFavourited() throws Exception {
		RssFavoriteInfo info = new RssFavoriteInfo();
		info.setNewsId("dx42");
		info.setTitle("浙江档案");
		// Added straight to the account singleton that setUp reset, so this is the only favourite
		// the list can show.
		AccountInfo.getInstance().addFavorite(info);
		Intent intent = openEntry(R.string.setting_my_favorites);
		assertEquals(WHTRssFavoriteActivity.class.getName(), intent.getComponent().getClassName());
		ListView list = (ListView) Robolectric.buildActivity(WHTRssFavoriteActivity.class, intent).setup().get()
				.findViewById(R.id.lvFavorite);
		assertEquals(1, list.getAdapter().getCount());
		// The adapter's item is the title string, not the RssFavoriteInfo.
		assertEquals("浙江档案", list.getAdapter().getItem(0));
	}

	@Test
	public void theLearningRecordShowsTheUsersPage() throws Exception {
		signIn("1001", "reader");
		Intent intent = openEntry(R.string.settings_learn);
		// The URL carries the uid that signIn stored, 1001.
		assertEquals("http://portal.example/apis/user/learning.jspx?uid=1001", intent.getStringExtra("url"));
		WHTLearningPortfolio screen = Robolectric.buildActivity(WHTLearningPortfolio.class, intent).setup().get();
		screen.findViewById(R.id.btnDone).performClick();
		assertTrue(screen.isFinishing());
	}

	/** Chooses the channels of those rows in offline download's settings, runs the download (after the given step) until done; its queue. */
	private static ListView downloadOffline(Runnable before, int... rows) throws Exception {
		// signIn runs before openEntry so the preferences already hold a user when the download
		// screen is created.
		signIn("1001", "reader");
		ActivityController<RssDownloadActivity> download = Robolectric.buildActivity(RssDownloadActivity.class,
				openEntry(R.string.settings_offline_download)).setup();
		// Runs the main looper's pending tasks so the download screen has finished starting before
		// btnAction is tapped.
		shadowOf(Looper.getMainLooper()).idle();
		download.get().findViewById(R.id.btnAction).performClick();
		Intent settings = shadowOf(download.get()).getNextStartedActivity();
		assertEquals(RssDownloadSettingsActivity.class.getName(), settings.getComponent().getClassName());
		// Paused while settings is in front, as Android would do when another activity covers it;
		// the resume below is what makes it pick up the chosen channels and run.
		download.pause();
		Activity setting = Robolectric.buildActivity(RssDownloadSettingsActivity.class, settings).setup().get();
		ListView channels = (ListView) setting.findViewById(R.id.lvChannels);
		waitFor(() -> channels.getAdapter() != null && channels.getAdapter().getCount() == 3);
		for (int row : rows) {
			// A tap toggles the check, so rows already checked are skipped to keep them chosen;
			// rows not passed are left as they were.
			if (!channels.isItemChecked(row)) {
				channels.performItemClick(null, row, row);
			}
		}
		// Runs after the channels are chosen and before the download resumes, letting a test
		// change server data in between.
		before.run();
		download.resume();
		// The download screen finishes itself once its queue is done.
		waitFor(() -> download.get().isFinishing());
		return (ListView) download.get().findViewById(R.id.lv_downLoadList);
	}

	@Test
	public void offlineDownloadFetchesTheChosenChannels() throws Exception {
		ListView queue = downloadOffline(() -> { }, 0, 2);
		// One queue row per chosen channel: rows 0 and 2 give two.
		assertEquals(2, queue.getAdapter().getCount());
		File dir = new File(ConstantModule.homeFolder, "rss");
		assertTrue(new File(dir, "文化资讯.html").isFile());
		assertTrue(new File(dir, "经典阅读.html").isFile());
		// Row 1 was not chosen, and setUp removed any file left from another test.
		assertFalse(new File(dir, "龙源期刊.html").exists());
	}

	@Test
	public void aChannelWhosePageIsGoneIsNotShownDone() throws Exception {
		// Replaces the server's channel list with one holding only the first channel, so the other
		// chosen channel (row 2) cannot be found when the download runs.
		ListView queue = downloadOffline(() -> ReplacementServer.useData("main/channels.json",
				"{\"channels\":[{\"channel\":\"文化资讯\",\"url\":\"http://reading.example/rss/news.html\"}]}"), 0, 2);
		// Queue row 1 is that second channel; getView builds its row so the title and progress
		// texts can be read.
		View failed = queue.getAdapter().getView(1, null, queue);
		assertEquals("经典阅读", ((TextView) failed.findViewById(android.R.id.text1)).getText().toString());
		// Progress stays at 0%, so the row is not shown as done.
		assertEquals("0%", ((TextView) failed.findViewById(android.R.id.text2)).getText().toString());
	}

	@Test
	public void theNewbieGuidePagesThrough() throws Exception {
		Intent intent = openEntry(R.string.settings_newhand_nav);
		WHTNewhandNavigationActivity screen = Robolectric.buildActivity(WHTNewhandNavigationActivity.class, intent).setup().get();
		ViewPager pager = (ViewPager) screen.findViewById(R.id.myContentContainer);
		// Three guide pages; index 2 is the last.
		assertEquals(3, pager.getAdapter().getCount());
		pager.setCurrentItem(2);
		// Lets the pager settle before its current item is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, pager.getCurrentItem());
		screen.findViewById(R.id.btnBack).performClick();
		assertTrue(screen.isFinishing());
	}
}

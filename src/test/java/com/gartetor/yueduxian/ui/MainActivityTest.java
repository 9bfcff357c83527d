/*
 * Drives MainActivity against ReplacementServer. The server's menus become tabs, and the home page
 * fills its picture, newest and hottest lists. Menu pages load by category and load the next page
 * at the end. The tests also change the focus area, check the set states left by failures, and
 * scan borrow codes that add a book to the shelf. start and scan keep the built activity in a
 * field that the helpers read. tearDown resets the server and starts it again, because some tests
 * stop it.
 */
package com.gartetor.yueduxian.ui;

import static com.gartetor.MainLooper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.chaoxing.bookshelf.BookShelf;
import com.chaoxing.util.BookFileUtils;
import com.chaoxing.util.ConstantModule;
import com.gartetor.server.ReplacementServer;
import com.gartetor.ui.CaptureISBNLoading;
import com.gartetor.util.FileNameUtils;
import com.gartetor.wenhuatong.document.ArticleNewsInfo;
import com.gartetor.yueduxian.AppStart;
import com.gartetor.yueduxian.R;
import com.gartetor.yueduxian.widget.ArticleListFragment;
import com.gartetor.yueduxian.widget.SelectBar4Menu;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The main screen as WHTLogo starts it, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Set by start or scan. Every helper below reads it, so one of those must run first.
	 */
	private MainActivity activity;

	@Before
	public void setUp() throws Exception {
		ReplacementServer.start();
		ReplacementServer.reset();
		AppStart.bindServicesAsAndroidWould();
	}

	@After
	public void tearDown() throws Exception {
		ReplacementServer.reset();
		ReplacementServer.start();
	}

	private MainActivity start() {
		Context app = RuntimeEnvironment.getApplication();
		return activity = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
	}

	/** The main screen's own wait panel (each list has one too). */
	private View waitPanel() {
		// Searches under the pull-to-refresh scroll view, because searching from the activity root
		// could reach a list's panel with the same id first.
		return activity.findViewById(R.id.pullToRefreshScrollView).findViewById(R.id.rlPbWait);
	}

	private List<String> tabs() {
		List<String> names = new ArrayList<String>();
		SelectBar4Menu menu = (SelectBar4Menu) activity.findViewById(R.id.topMenu);
		for (int i = 0; i < menu.getContainer().getChildCount(); i++) {
			names.add(((TextView) menu.getContainer().getChildAt(i)).getText().toString());
		}
		return names;
	}

	private static void collect(FragmentManager fm, List<ArticleListFragment> out) {
		for (Fragment f : fm.getFragments()) {
			// Unlike fragments in ArticleAndVenuesTest, this collects fragments that have no view
			// too. shown checks getView itself, while list does not.
			if (f instanceof ArticleListFragment) {
				out.add((ArticleListFragment) f);
			}
			if (f != null && f.isAdded()) {
				collect(f.getChildFragmentManager(), out);
			}
		}
	}

	/** The article ids a list shows, of the list of this search type (and category). */
	private List<String> shown(int searchType, int cataid) {
		List<ArticleListFragment> lists = new ArrayList<ArticleListFragment>();
		collect(activity.getSupportFragmentManager(), lists);
		List<String> ids = new ArrayList<String>();
		for (ArticleListFragment f : lists) {
			if (f.getView() != null && f.getArguments().getInt("search_type") == searchType
					&& (cataid < 0 || f.getArguments().getInt("search_cate") == cataid)) {
				ListAdapter adapter = f.getListView().getAdapter();
				for (int i = f.getListView().getHeaderViewsCount(); adapter != null && i < adapter.getCount(); i++) {
					Object item = adapter.getItem(i);
					if (item instanceof ArticleNewsInfo) {
						ids.add(((ArticleNewsInfo) item).getArticleid());
					}
				}
			}
		}
		return ids;
	}

	private ArticleListFragment list(int searchType, int cataid) {
		List<ArticleListFragment> lists = new ArrayList<ArticleListFragment>();
		collect(activity.getSupportFragmentManager(), lists);
		for (ArticleListFragment f : lists) {
			// Returns the first match, or null. The home lists are reached here with category 0.
			if (f.getArguments().getInt("search_type") == searchType && f.getArguments().getInt("search_cate") == cataid) {
				return f;
			}
		}
		return null;
	}

	@Test
	public void homePageShowsTheServersMenusPicturesAndNewAndHotLists() throws Exception {
		// The norder values 0, 2, 3 and 1 are out of id order. 读者指南 is the menu expected to be
		// left out of the tabs.
		ReplacementServer.useData("main/menus.json", "{\"menus\":["
				+ "{\"id\":14,\"name\":\"公益讲座\",\"norder\":0,\"region\":\"610100000000\"},"
				+ "{\"id\":12,\"name\":\"展览展示\",\"norder\":2,\"region\":\"610100000000\"},"
				+ "{\"id\":13,\"name\":\"读者指南\",\"norder\":3,\"region\":\"610100000000\"},"
				+ "{\"id\":11,\"name\":\"文化活动\",\"norder\":1,\"region\":\"610100000000\"}]}");
		start();
		waitFor(() -> waitPanel().getVisibility() == View.GONE
				&& shown(ArticleListFragment.SEARCH_HOT, -1).size() > 0 && shown(ArticleListFragment.SEARCH_NEW, -1).size() > 0);
		// each tab goes to its norder place among the tabs there so far (0: the end), the readers'
		// guide left out; the pages follow the tabs
		assertEquals("[首页, 文化活动, 公益讲座, 展览展示, 阅读]", tabs().toString());
		assertEquals("春节民俗文化展", ((TextView) activity.findViewById(R.id.tvPictureNewsTitle)).getText().toString());
		// newest first, hottest first, a page of 10; the readers' guide article is not on the home page
		assertEquals("[a110, a108, a107, a105, a111, a103, a112, a102, a109]", shown(ArticleListFragment.SEARCH_NEW, -1).toString());
		assertEquals("[a103, a105, a101, a110, a107, a113, a102, a111, a104]", shown(ArticleListFragment.SEARCH_HOT, -1).toString());
		// the next page starts after the rows received, the left-out one included: no row twice
		ArticleListFragment newest = list(ArticleListFragment.SEARCH_NEW, 0);
		// Calls onScroll with first 4, visible 6 and total 10, so 4 + 6 reaches the end of the
		// list and the next page is asked for. That page must start at 10, the rows received, not
		// at the 9 shown.
		newest.onScroll(newest.getListView(), 4, 6, 10);
		waitFor(() -> shown(ArticleListFragment.SEARCH_NEW, -1).size() == 12);
		assertEquals("[a110, a108, a107, a105, a111, a103, a112, a102, a109, a101, a113, a104]",
				shown(ArticleListFragment.SEARCH_NEW, -1).toString());
		((com.gartetor.yueduxian.widget.ForbidenScrollViewPager) activity.findViewById(R.id.myContentContainer)).setCurrentItem(3);
		waitFor(() -> shown(ArticleListFragment.SEARCH_BY_CATE, 12).size() == 3);
	}

	@Test
	public void aMenuTabShowsThatMenusArticlesAndPagesOn() throws Exception {
		// Builds 13 articles, e01 to e13, in category 12, each with pubdate day and hits equal to
		// its index, plus o1 in category 11. Newest first therefore puts e13 on top.
		StringBuilder articles = new StringBuilder("{\"articles\":[");
		for (int i = 1; i <= 13; i++) {
			articles.append(i > 1 ? "," : "").append(String.format("{\"articleid\":\"e%02d\",\"title\":\"展览%d\",\"cataid\":12,"
					+ "\"cataname\":\"展览展示\",\"corpid\":1,\"region\":\"610100000000\",\"pubdate\":\"2026-12-%02d\",\"acttime\":\"\","
					+ "\"actaddress\":\"博物馆\",\"description\":\"\",\"hits\":%d,\"picture\":false,\"expire\":0}", i, i, i, i));
		}
		ReplacementServer.useData("main/articles.json", articles.append(",{\"articleid\":\"o1\",\"title\":\"活动\",\"cataid\":11,"
				+ "\"cataname\":\"文化活动\",\"corpid\":1,\"region\":\"610100000000\",\"pubdate\":\"2026-12-30\",\"acttime\":\"\","
				+ "\"actaddress\":\"\",\"description\":\"\",\"hits\":1,\"picture\":true,\"expire\":0}]}").toString());
		start();
		waitFor(() -> tabs().contains("展览展示"));
		SelectBar4Menu menu = (SelectBar4Menu) activity.findViewById(R.id.topMenu);
		menu.getContainer().getChildAt(tabs().indexOf("展览展示")).performClick();
		// The first page holds 10 rows, e13 down to e04.
		waitFor(() -> shown(ArticleListFragment.SEARCH_BY_CATE, 12).size() == 10);
		assertEquals("e13", shown(ArticleListFragment.SEARCH_BY_CATE, 12).get(0));
		// reaching the end of the list loads the next page, up to the server's total
		ArticleListFragment exhibitions = list(ArticleListFragment.SEARCH_BY_CATE, 12);
		ListView lv = exhibitions.getListView();
		// 5 + 6 = 11 equals the total, so the end is reached. The next page brings e03 to e01, up
		// to the server's total of 13.
		exhibitions.onScroll(lv, 5, 6, 11);
		waitFor(() -> shown(ArticleListFragment.SEARCH_BY_CATE, 12).size() == 13);
		assertEquals("e01", shown(ArticleListFragment.SEARCH_BY_CATE, 12).get(12));
		boolean pagedOn = false;
		// Checks the server's request log for a request with cataid 12 and start 10, the offset
		// after the first ten.
		for (ReplacementServer.Request r : ReplacementServer.recorded()) {
			pagedOn |= "12".equals(r.param("cataid")) && "10".equals(r.param("start"));
		}
		assertTrue(pagedOn);
	}

	@Test
	public void choosingAFocusAreaChangesTheAreaLabelAndReloadsTheLists() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// Stores the uid that the area task sends. The server keeps 碑林区 as the area for 1001.
		app.getSharedPreferences("loginInfo", Context.MODE_PRIVATE).edit().putString("uid", "1001").commit();
		start();
		TextView tvArea = (TextView) activity.findViewById(R.id.tvArea);
		// the area the server keeps for the user shows as soon as it arrives
		waitFor(() -> "碑林区".equals(tvArea.getText().toString()));
		waitFor(() -> shown(ArticleListFragment.SEARCH_NEW, -1).size() > 0);
		activity.findViewById(R.id.tvTitle).performClick();
		Intent focus = shadowOf(activity).getNextStartedActivity();
		assertEquals(FocusActivity.class.getName(), focus.getComponent().getClassName());
		FocusActivity focusActivity = Robolectric.buildActivity(FocusActivity.class, focus).setup().get();
		ListView areas = (ListView) focusActivity.findViewById(R.id.lvAreas);
		// The list shows four areas, and position 1, the user's current area, comes checked.
		waitFor(() -> areas.getAdapter().getCount() == 4);
		assertEquals(1, areas.getCheckedItemPosition());
		// Counts the requests made before the click, so the later check looks only at the ones
		// made after it.
		int before = ReplacementServer.recorded().size();
		// Position 3 is 雁塔区. Choosing it finishes the focus screen and changes the label.
		areas.performItemClick(null, 3, 3);
		waitFor(() -> "雁塔区".equals(tvArea.getText().toString()));
		assertTrue(focusActivity.isFinishing());
		// A keyword.jspx request made after the change shows that the lists were reloaded.
		waitFor(() -> {
			for (ReplacementServer.Request r : ReplacementServer.recorded().subList(before, ReplacementServer.recorded().size())) {
				if (r.path.endsWith("keyword.jspx")) {
					return true;
				}
			}
			return false;
		});
	}

	@Test
	public void failedPictureNewsStillUncoverTheMenusWithAToast() throws Exception {
		// With unparseable article data, the wait panel still goes away and the menus still turn
		// into tabs, and the failure is shown as a toast.
		ReplacementServer.useData("main/articles.json", "not json");
		start();
		waitFor(() -> waitPanel().getVisibility() == View.GONE);
		assertEquals("信息获取失败", ShadowToast.getTextOfLatestToast());
		// The test sets no menu data, so these tabs come from the server's own menus.
		assertEquals("[首页, 文化活动, 展览展示, 非遗传承, 公益讲座, 阅读]", tabs().toString());
	}

	@Test
	public void aServerThatIsDownLeavesTheWaitPanelWithNoInformation() throws Exception {
		ReplacementServer.stop();
		start();
		TextView tvLoad = (TextView) waitPanel().findViewById(R.id.tvLoad);
		waitFor(() -> "暂无信息".equals(tvLoad.getText().toString()));
		assertEquals(View.VISIBLE, waitPanel().getVisibility());
		// With no menus, only the 阅读 tab remains, and the wait panel stays up showing 暂无信息.
		assertEquals("[阅读]", tabs().toString());
	}

	@Test
	public void aRefreshOnceTheServerIsBackShowsEachTabsMenuOnItsPage() throws Exception {
		ReplacementServer.useData("main/menus.json", "{\"menus\":["
				+ "{\"id\":14,\"name\":\"公益讲座\",\"norder\":0,\"region\":\"610100000000\"},"
				+ "{\"id\":11,\"name\":\"文化活动\",\"norder\":1,\"region\":\"610100000000\"}]}");
		// Menu data set while the server is stopped is served once it starts again.
		ReplacementServer.stop();
		start();
		waitFor(() -> "[阅读]".equals(tabs().toString()));
		ReplacementServer.start();
		// onRefresh asks the server again without rebuilding the activity.
		activity.onRefresh();
		waitFor(() -> tabs().contains("公益讲座"));
		assertEquals("[首页, 文化活动, 公益讲座, 阅读]", tabs().toString());
		SelectBar4Menu menu = (SelectBar4Menu) activity.findViewById(R.id.topMenu);
		// Tab 1 is 文化活动, category 11, and its page must now hold that category's articles.
		menu.getContainer().getChildAt(1).performClick();
		waitFor(() -> shown(ArticleListFragment.SEARCH_BY_CATE, 11).size() > 0);
	}

	/**
	 * The main screen started with a scanned code, as the scanner returns to it: the loading screen
	 * it starts for 993 runs (showing its wait text) and its result goes back to the main screen.
	 */
	private void scan(String code) throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		activity = Robolectric.buildActivity(MainActivity.class,
				new Intent(app, MainActivity.class).putExtra("CaptureIsbn", code)).setup().get();
		// The scan extra makes the main screen start CaptureISBNLoading for a result.
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(CaptureISBNLoading.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(993, started.requestCode);
		CaptureISBNLoading loading = Robolectric.buildActivity(CaptureISBNLoading.class, started.intent).setup().get();
		// The loading screen's content is a single text view at index 0.
		TextView wait = (TextView) ((ViewGroup) loading.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(loading.getString(R.string.borrow_book_adding), wait.getText().toString());
		waitFor(loading::isFinishing);
		// The result is handed back by hand, as in the venue test.
		shadowOf(activity).receiveResult(started.intent, shadowOf(loading).getResultCode(), shadowOf(loading).getResultIntent());
	}

	@Test
	public void aBorrowMachineCodeAddsItsBookAndTheDialogOpensTheShelfWithIt() throws Exception {
		String address = "http://m.books.example/bookshelf/files/xiyouji.txt";
		// The file name from the address, xiyouji, becomes the shelf title. The dialog's negative
		// button opens the shelf.
		scan("BORROWMACHINE:" + address);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent shelfIntent = shadowOf(activity).getNextStartedActivity();
		assertEquals(ConstantModule.BookShelfAction, shelfIntent.getAction());
		// The shelf intent carries only an action. The manifest must resolve it to BookShelf, and
		// setClass then builds that activity directly.
		assertEquals(BookShelf.class.getName(), activity.getPackageManager().resolveActivity(shelfIntent, 0).activityInfo.name);
		BookShelf shelf = Robolectric.buildActivity(BookShelf.class,
				shelfIntent.setClass(activity, BookShelf.class)).setup().get();
		ListView books = (ListView) shelf.findViewById(R.id.lvBookshelf);
		assertEquals(1, books.getAdapter().getCount());
		View row = books.getAdapter().getView(0, null, books);
		assertEquals("xiyouji", ((TextView) row.findViewById(R.id.tvShelfBookTitle)).getText().toString());
		assertEquals("已下载", ((TextView) row.findViewById(R.id.tvShelfBookState)).getText().toString());
		File file = BookFileUtils.getBookFile(FileNameUtils.getFileName(address));
		// The downloaded book file must begin with the server's text.
		assertTrue(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).startsWith("西游记"));
	}

	@Test
	public void aBorrowMachineCodeOfAMissingFileGivesAToastAndNoDialog() throws Exception {
		// A code with a file the server lacks gives the failure toast and shows no dialog.
		scan("GEDE:http://m.books.example/bookshelf/files/nosuchbook.txt");
		assertEquals("借阅的图书未能加入书架", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}

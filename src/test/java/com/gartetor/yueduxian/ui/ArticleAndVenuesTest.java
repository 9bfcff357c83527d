/*
 * Walks from the main screen through the article detail, venue, venue list and venue map screens
 * against ReplacementServer. Each step clicks a view, then follow takes the Intent the screen
 * started, asserts its target class and builds that activity with setup. waitFor from MainLooper
 * is used wherever a text or list fills in after a server answer. The static helpers find shown
 * fragments by walking nested fragment managers. setUp binds the manifest's services so that
 * screens binding them get a binder.
 */
package com.gartetor.yueduxian.ui;

import static com.gartetor.MainLooper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.gartetor.server.ReplacementServer;
import com.gartetor.wenhuatong.document.ArticleNewsInfo;
import com.gartetor.yueduxian.AppStart;
import com.gartetor.yueduxian.R;
import com.gartetor.yueduxian.widget.ArticleListFragment;
import com.gartetor.yueduxian.widget.SelectBar4Menu;
import com.gartetor.yueduxian.widget.SelectLibraryFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** An article opened from a home list, its venue and map; the venue list of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class ArticleAndVenuesTest {

	@Before
	public void setUp() throws Exception {
		ReplacementServer.start();
		ReplacementServer.reset();
		AppStart.bindServicesAsAndroidWould();
	}

	@After
	public void tearDown() {
		System.clearProperty("baidu.location");
		ReplacementServer.reset();
	}

	/**
	 * Walks depth first. A fragment is collected only when it has the type and a view. Only added
	 * fragments are descended into, and null entries in getFragments are skipped, since isInstance
	 * is false for null.
	 */
	static <T extends Fragment> List<T> fragments(FragmentManager fm, Class<T> type, List<T> out) {
		for (Fragment f : fm.getFragments()) {
			if (type.isInstance(f) && f.getView() != null) {
				out.add(type.cast(f));
			}
			if (f != null && f.isAdded()) {
				fragments(f.getChildFragmentManager(), type, out);
			}
		}
		return out;
	}

	/** The first shown list of this search type, once it has rows. */
	static ListView list(FragmentActivity activity, int searchType) throws Exception {
		// A one-element array so the lambda can hand the match out, because locals a lambda
		// captures must be effectively final.
		ListView[] found = new ListView[1];
		waitFor(() -> {
			for (ArticleListFragment f : fragments(activity.getSupportFragmentManager(), ArticleListFragment.class,
					new ArrayList<ArticleListFragment>())) {
				// A list counts only once its adapter holds more rows than headers. With one
				// header and a count of 1 it is still empty, so waitFor keeps polling.
				if (f.getArguments().getInt("search_type") == searchType && f.getListView().getAdapter() != null
						&& f.getListView().getAdapter().getCount() > f.getListView().getHeaderViewsCount()) {
					found[0] = f.getListView();
					return true;
				}
			}
			return false;
		});
		return found[0];
	}

	/** The article ids a list shows. */
	static List<String> shown(ArticleListFragment list) {
		List<String> ids = new ArrayList<String>();
		ListView lv = list.getListView();
		// Starts after the headers and stops at once when there is no adapter. Items that are not
		// ArticleNewsInfo are skipped.
		for (int i = lv.getHeaderViewsCount(); lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
			if (lv.getAdapter().getItem(i) instanceof ArticleNewsInfo) {
				ids.add(((ArticleNewsInfo) lv.getAdapter().getItem(i)).getArticleid());
			}
		}
		return ids;
	}

	static MainActivity startMain() {
		return Robolectric.buildActivity(MainActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
	}

	/**
	 * Takes the next started Intent of from off the queue, so a second call on the same activity
	 * sees the one after it. It fails on another target class and throws when nothing was started.
	 */
	static <T extends Activity> T follow(Activity from, Class<T> type) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(type, next).setup().get();
	}

	@Test
	public void anArticleFromAHomeListShowsTheServersArticleItsVenueAndItsMap() throws Exception {
		MainActivity main = startMain();
		ListView newest = list(main, ArticleListFragment.SEARCH_NEW);
		// Clicks the first data row, just after the headers. The id passed equals the position.
		int first = newest.getHeaderViewsCount();
		newest.performItemClick(null, first, first);
		ArticleDetailActivity detail = follow(main, ArticleDetailActivity.class);
		TextView title = (TextView) detail.findViewById(R.id.tvArticleTitle);
		// The title is filled only after the server's article arrives.
		waitFor(() -> "书法名家作品展".equals(title.getText().toString()));
		assertEquals("首页", ((TextView) detail.findViewById(R.id.btnBack)).getText().toString());
		LinearLayout rows = (LinearLayout) detail.findViewById(R.id.detailLayout);
		assertEquals("当代书法", ((TextView) rows.getChildAt(rows.getChildCount() - 1).findViewById(R.id.tvContent)).getText().toString());
		// the organiser opens its venue
		ViewGroup organisers = (ViewGroup) detail.findViewById(R.id.mLibraryContainer);
		assertEquals("市文化馆", ((TextView) organisers.getChildAt(0)).getText().toString());
		organisers.getChildAt(0).performClick();
		LibraryActivity venue = follow(detail, LibraryActivity.class);
		assertEquals("市文化馆", ((TextView) venue.findViewById(R.id.tvTitle)).getText().toString());
		// the map, once its picture came, opens the venue's map
		waitFor(() -> detail.findViewById(R.id.rlMark).getVisibility() == View.VISIBLE);
		detail.findViewById(R.id.ivMap).performClick();
		LibraryMapActivity map = follow(detail, LibraryMapActivity.class);
		GeoPoint centre = ((MyLocationMapView) map.findViewById(R.id.bmapView)).getController().getCenter();
		assertEquals(34270000, centre.getLatitudeE6());
		assertEquals(108960000, centre.getLongitudeE6());
	}

	@Test
	public void theVenueListOpensTheChosenVenueWithItsArticlesByMenu() throws Exception {
		MainActivity main = startMain();
		// The venue button starts SelectLibraryActivity, which follow builds next.
		main.findViewById(R.id.ivSelectLibrary).performClick();
		SelectLibraryActivity select = follow(main, SelectLibraryActivity.class);
		SelectBar4Menu types = (SelectBar4Menu) select.findViewById(R.id.topMenu);
		// Three type tabs are expected; index 1, the second tab, is 图书馆.
		waitFor(() -> types.getContainer().getChildCount() == 3);
		assertEquals("图书馆", ((TextView) types.getContainer().getChildAt(1)).getText().toString());
		types.getContainer().getChildAt(1).performClick();
		ListView[] venues = new ListView[1];
		waitFor(() -> {
			for (SelectLibraryFragment f : fragments(select.getSupportFragmentManager(), SelectLibraryFragment.class,
					new ArrayList<SelectLibraryFragment>())) {
				ListView lv = f.getListView();
				// Takes the venue page whose CORP_TYPE argument is 2, once it has a data row.
				if (f.getArguments().getInt(SelectLibraryFragment.CORP_TYPE) == 2 && lv.getCount() > lv.getHeaderViewsCount()) {
					venues[0] = lv;
					return true;
				}
			}
			return false;
		});
		int first = venues[0].getHeaderViewsCount();
		// Exactly one venue row follows the headers.
		assertEquals(first + 1, venues[0].getCount());
		venues[0].performItemClick(null, first, first);
		// peek leaves the entry queued so follow can still take it. The request intent is kept to
		// deliver the venue's result back later.
		Intent opened = shadowOf(select).peekNextStartedActivityForResult().intent;
		LibraryActivity venue = follow(select, LibraryActivity.class);
		assertEquals("市图书馆", ((TextView) venue.findViewById(R.id.tvTitle)).getText().toString());
		SelectBar4Menu menus = (SelectBar4Menu) venue.findViewById(R.id.topMenu);
		waitFor(() -> menus.getContainer().getChildCount() == 5);
		// the first tab's page lists the venue's articles of that menu
		assertEquals("公益讲座", ((TextView) menus.getContainer().getChildAt(0)).getText().toString());
		ViewPager pages = (ViewPager) venue.findViewById(R.id.vpContent);
		// instantiateItem at the current position returns the fragment the adapter already made
		// for that page, so page is the one on screen.
		ArticleListFragment page = (ArticleListFragment) pages.getAdapter().instantiateItem(pages, pages.getCurrentItem());
		waitFor(() -> shown(page).size() > 0);
		assertEquals("[a105]", shown(page).toString());
		// back from the venue closes the list too
		venue.findViewById(R.id.btnBack).performClick();
		// Results are not passed between activities here on their own, so the venue's result
		// intent is handed to select by hand. select finishing shows that it closes on that
		// result.
		shadowOf(select).receiveResult(opened, Activity.RESULT_OK, shadowOf(venue).getResultIntent());
		assertTrue(select.isFinishing());
	}

	@Test
	public void aShareLinkToTheRunningMainScreenOpensTheArticleAndAnUnknownOneShowsNoInformation() throws Exception {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
		// The share link with the article id appended. newIntent delivers it to the running main
		// screen, as a second launch would.
		String link = "zjcultureshare://info?shareMediaType=91&articleId=";
		main.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(link + "a110")));
		TextView title = (TextView) follow(main.get(), ArticleDetailActivity.class).findViewById(R.id.tvArticleTitle);
		waitFor(() -> "书法名家作品展".equals(title.getText().toString()));
		// an article the server does not know: no information
		main.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(link + "nosuch")));
		// An unknown id still opens the detail screen, and its load text ends at 暂无信息.
		TextView wait = (TextView) follow(main.get(), ArticleDetailActivity.class).findViewById(R.id.tvLoad);
		waitFor(() -> "暂无信息".equals(wait.getText().toString()));
	}

	/**
	 * A down and an up at the same point 50 ms apart, which the view's touch handling treats as a
	 * tap.
	 */
	private static void tap(View view, int x, int y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void theVenueMapDrawsTheLocationTheChosenTypesVenuesAndSearchesTheRouteToATappedBubble() throws Exception {
		// The location as latitude,longitude for this test; tearDown clears it.
		System.setProperty("baidu.location", "34.25,108.94");
		MainActivity main = startMain();
		ListView newest = list(main, ArticleListFragment.SEARCH_NEW);
		newest.performItemClick(null, newest.getHeaderViewsCount(), newest.getHeaderViewsCount());
		ArticleDetailActivity detail = follow(main, ArticleDetailActivity.class);
		TextView title = (TextView) detail.findViewById(R.id.tvArticleTitle);
		// Also waits until the footerLibraries preferences hold the key 第1个元素id, so both the
		// article and that stored data are in place before the map opens.
		waitFor(() -> "书法名家作品展".equals(title.getText().toString())
				&& main.getSharedPreferences("footerLibraries", 0).contains("第1个元素id"));
		detail.findViewById(R.id.ivMap).performClick();
		LibraryMapActivity map = follow(detail, LibraryMapActivity.class);
		MyLocationMapView view = (MyLocationMapView) map.findViewById(R.id.bmapView);
		// once the nearby venues came, the category button shows those of the chosen type by the centre one
		waitFor(() -> map.findViewById(R.id.btnRight).getVisibility() == View.VISIBLE);
		// Overlay 0 is the location overlay. Overlay 1 holds the venues once a type is picked in
		// the popup.
		assertTrue(view.getOverlays().get(0) instanceof MyLocationOverlay);
		map.findViewById(R.id.btnRight).performClick();
		ListView types = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.popLibrarys);
		// Chooses the first type in the popup. The venue overlay then lists 市文化馆展厅 and 市博物馆 in
		// that order.
		types.performItemClick(null, 0, 0);
		List<String> venues = new ArrayList<String>();
		for (OverlayItem item : ((ItemizedOverlay<?>) view.getOverlays().get(1)).getAllItem()) {
			venues.add(item.getTitle());
		}
		assertEquals("[市文化馆展厅, 市博物馆]", venues.toString());
		// the centre venue's marker, then its bubble: the route search runs and its answer hides the progress
		tap(view, view.getWidth() / 2, view.getHeight() / 2);
		// The second tap is 33 px above the centre, where the bubble over the tapped marker is
		// expected.
		tap(view, view.getWidth() / 2, view.getHeight() / 2 - 33);
		// The progress shows as soon as the route search is asked for. Idling the looper delivers
		// the answer, which hides the progress and toasts that nothing was found.
		assertEquals(View.VISIBLE, map.findViewById(R.id.pbLoading).getVisibility());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, map.findViewById(R.id.pbLoading).getVisibility());
		assertEquals("抱歉，未找到结果", ShadowToast.getTextOfLatestToast());
	}
}

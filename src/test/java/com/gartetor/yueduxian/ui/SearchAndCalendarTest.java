/*
 * These tests cover the main screen's search and the culture calendar, reached by tapping
 * main-screen buttons and following the started intent with ArticleAndVenuesTest's helpers. The
 * search tests check the hits, the result count, the request's keyword, the history, and hits
 * restored from saved state after a parcel round trip. The calendar test serves its own articles
 * dated relative to today, then checks the first category tab, the week strip's layout, and a day
 * picked on the month grid carried back to the week and its list.
 */
package com.gartetor.yueduxian.ui;

import static com.gartetor.yueduxian.ui.ArticleAndVenuesTest.follow;
import static com.gartetor.yueduxian.ui.ArticleAndVenuesTest.fragments;
import static com.gartetor.yueduxian.ui.ArticleAndVenuesTest.shown;
import static com.gartetor.yueduxian.ui.ArticleAndVenuesTest.startMain;
import static com.gartetor.MainLooper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.gartetor.server.ReplacementServer;
import com.gartetor.yueduxian.AppStart;
import com.gartetor.yueduxian.R;
import com.gartetor.yueduxian.calendar.CalendarGrid;
import com.gartetor.yueduxian.calendar.Cell;
import com.gartetor.yueduxian.widget.ArticleListFragment;
import com.gartetor.yueduxian.widget.SelectBar4Menu;
import com.gartetor.yueduxian.widget.WeekCalendarCard;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/** The main screen's search and culture calendar. */
@RunWith(RobolectricTestRunner.class)
public class SearchAndCalendarTest {

	@Before
	public void setUp() throws Exception {
		ReplacementServer.start();
		ReplacementServer.reset();
		AppStart.bindServicesAsAndroidWould();
	}

	@After
	public void tearDown() {
		// Tests here replace main/articles.json, so the server is reset afterwards as well,
		// keeping that data out of later tests.
		ReplacementServer.reset();
	}

	@Test
	public void aKeywordBringsTheServersHitsAndGoesIntoTheHistory() throws Exception {
		MainActivity main = startMain();
		main.findViewById(R.id.btnSearch).performClick();
		WhtSearchActivity search = follow(main, WhtSearchActivity.class);
		EditText field = (EditText) search.findViewById(R.id.etSearch);
		ArticleListFragment hits = search(search, "展");
		// newest first, the keyword's hits in titles or descriptions
		assertEquals("[a110, a108, a101, a104]", shown(hits).toString());
		// The count line is built from the same string resource with 4, matching the four hits
		// above.
		assertEquals(search.getString(R.string.search_result_count, 4), ((TextView) search.findViewById(R.id.tvCount)).getText().toString());
		// other screens' late requests (images) may come after the search's, so any recorded one counts
		assertTrue(ReplacementServer.recorded().stream().anyMatch(r -> "展".equals(r.param("kw"))));
		// back to the field: the history holds the keyword
		field.performClick();
		ListView history = (ListView) search.findViewById(R.id.lvSearchHistory);
		waitFor(() -> history.getAdapter() != null && history.getAdapter().getCount() == 1);
	}

	/** Searches the keyword and answers the list of hits, once it shows them. */
	private static ArticleListFragment search(WhtSearchActivity search, String keyword) throws Exception {
		((EditText) search.findViewById(R.id.etSearch)).setText(keyword);
		search.findViewById(R.id.btnSearch).performClick();
		// The hit list fragment exists only after the search runs, so the helper waits for it
		// before casting.
		waitFor(() -> search.getSupportFragmentManager().findFragmentById(R.id.fr_searchList) != null);
		ArticleListFragment hits = (ArticleListFragment) search.getSupportFragmentManager().findFragmentById(R.id.fr_searchList);
		// The fragment may exist before its view or its rows, so both are waited for.
		waitFor(() -> hits.getView() != null && shown(hits).size() > 0);
		return hits;
	}

	/** The title, time and place lines of a list's first article. */
	private static String firstRow(ArticleListFragment list) {
		ListView rows = list.getListView();
		// Adapter positions count header views first, so the header count is the position of the
		// first article row.
		View row = rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows);
		return ((TextView) row.findViewById(R.id.tvTitle)).getText() + " | " + ((TextView) row.findViewById(R.id.tvTime)).getText()
				+ " | " + ((TextView) row.findViewById(R.id.tvPosition)).getText();
	}

	@Test
	public void hitsRestoredAfterTheProcessWasEndedKeepEachFieldOnItsLine() throws Exception {
		MainActivity main = startMain();
		main.findViewById(R.id.btnSearch).performClick();
		Intent opened = shadowOf(main).getNextStartedActivity();
		// The controller is kept so the test can drive pause, state saving and stop on this same
		// activity.
		ActivityController<WhtSearchActivity> controller = Robolectric.buildActivity(WhtSearchActivity.class, opened).setup();
		String row = firstRow(search(controller.get(), "展"));

		// the saved state as the system keeps it for a new process: written to a parcel and read back
		Bundle saved = new Bundle();
		// State is saved between pause and stop, as the system does before it may end the process.
		controller.pause().saveInstanceState(saved).stop();
		Parcel parcel = Parcel.obtain();
		// Writing to a parcel and reading back leaves only what survives serialization, unlike
		// passing the live Bundle.
		saved.writeToParcel(parcel, 0);
		// Reading must start at position 0, where writing began.
		parcel.setDataPosition(0);
		// The test's class loader lets any custom Parcelable classes in the bundle be found when
		// it is read.
		Bundle restored = parcel.readBundle(SearchAndCalendarTest.class.getClassLoader());
		parcel.recycle();
		// The new activity gets the same intent plus the restored bundle, like a screen recreated
		// in a new process.
		WhtSearchActivity again = Robolectric.buildActivity(WhtSearchActivity.class, opened).setup(restored).get();
		ArticleListFragment restoredHits = (ArticleListFragment) again.getSupportFragmentManager().findFragmentById(R.id.fr_searchList);
		assertEquals(row, firstRow(restoredHits));
	}

	private static String article(String id, int cataid, Calendar day) {
		// The id doubles as the title, and only the date part of acttime varies, formatted
		// yyyy-MM-dd and followed by 09:00.
		return String.format("{\"articleid\":\"%s\",\"title\":\"%s\",\"cataid\":%d,\"cataname\":\"\",\"corpid\":1,"
				+ "\"region\":\"610100000000\",\"pubdate\":\"2026-01-01\",\"acttime\":\"%s 09:00\",\"actaddress\":\"\","
				+ "\"description\":\"\",\"hits\":1,\"picture\":false,\"expire\":0}", id, id, cataid,
				new SimpleDateFormat("yyyy-MM-dd").format(day.getTime()));
	}

	/** The list on the calendar's shown category page. */
	private static ArticleListFragment shownPage(CarladerCultureActivity calendar) throws Exception {
		// The calendar shows one day fragment; its pager holds one page per category tab.
		DayCultureFragment day = fragments(calendar.getSupportFragmentManager(), DayCultureFragment.class,
				new ArrayList<DayCultureFragment>()).get(0);
		ViewPager pages = (ViewPager) day.getView().findViewById(R.id.myContentContainer);
		waitFor(() -> pages.getAdapter().getCount() > 0);
		// The pager adapter is asked for the object at the current item, which here is the shown
		// category's article list.
		return (ArticleListFragment) pages.getAdapter().instantiateItem(pages, pages.getCurrentItem());
	}

	@Test
	public void theWeekListsTheDaysArticlesAndADayOfTheMonthComesBackToTheWeek() throws Exception {
		Calendar today = Calendar.getInstance();
		Calendar other = (Calendar) today.clone();
		// The other day is always in the current month and differs from today: on the 15th it is
		// the 1st, and on the 1st it is the 2nd.
		other.set(Calendar.DAY_OF_MONTH, today.get(Calendar.DAY_OF_MONTH) == 1 ? 2 : 1);
		// Two articles fall on today in categories 14 and 11, and one in category 14 on the other
		// day, so each list shows exactly one match.
		ReplacementServer.useData("main/articles.json", "{\"articles\":[" + article("t14", 14, today) + ","
				+ article("t11", 11, today) + "," + article("o14", 14, other) + "]}");
		MainActivity main = startMain();
		main.findViewById(R.id.btnCarlader).performClick();
		CarladerCultureActivity calendar = follow(main, CarladerCultureActivity.class);
		SelectBar4Menu tabs = (SelectBar4Menu) calendar.findViewById(R.id.topMenu);
		waitFor(() -> tabs.getContainer().getChildCount() == 5);
		// the first tab's page: that day's articles of that category
		assertEquals("公益讲座", ((TextView) tabs.getContainer().getChildAt(0)).getText().toString());
		ArticleListFragment page = shownPage(calendar);
		waitFor(() -> shown(page).size() > 0);
		// The first tab shows only t14: t11 is another category and o14 another day.
		assertEquals("[t14]", shown(page).toString());
		// the week strip: its line keeps 1dp, the seven days the rest
		WeekCalendarCard strip = (WeekCalendarCard) calendar.findViewById(R.id.weekCard);
		waitFor(() -> strip.getChildAt(1).getHeight() > 0);
		// The separator line is 1dp, which is the display density rounded to pixels; the days row
		// takes the remaining height.
		assertEquals(Math.round(calendar.getResources().getDisplayMetrics().density), strip.getChildAt(0).getHeight());
		assertEquals(7, ((ViewGroup) strip.getChildAt(1)).getChildCount());
		// the month grid: the other day comes back to the week card and its list
		calendar.findViewById(R.id.ivToCalendar).performClick();
		// A one-element array lets the lambda pass the found cell out, since the lambda can only
		// capture effectively final locals.
		Cell[] cell = new Cell[1];
		waitFor(() -> {
			CalendarGrid month = (CalendarGrid) calendar.findViewById(R.id.calendar);
			cell[0] = month == null ? null : month.setSelectDay(other.get(Calendar.YEAR), other.get(Calendar.MONTH),
					other.get(Calendar.DAY_OF_MONTH));
			// The cell is usable only once the grid has laid it out; a zero-width bound would put
			// the tap at the wrong point.
			return cell[0] != null && cell[0].getBound().width() > 0;
		});
		CalendarGrid grid = (CalendarGrid) calendar.findViewById(R.id.calendar);
		long now = SystemClock.uptimeMillis();
		int x = cell[0].getBound().centerX(), y = cell[0].getBound().centerY();
		// A down then an up at the cell's center, 50 ms apart, makes a tap the grid handles as a
		// day selection.
		grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		grid.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		WeekCalendarCard week = (WeekCalendarCard) calendar.findViewById(R.id.weekCard);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		assertEquals(format.format(other.getTime()), format.format(week.getSelectDate()));
		// Child 0 of the flipper is the week view, so the grid has given way back to the week
		// card.
		assertEquals(0, ((ViewFlipper) calendar.findViewById(R.id.calendarFlipper)).getDisplayedChild());
		// The same category page now lists the other day's article instead of today's.
		waitFor(() -> "[o14]".equals(shown(page).toString()));
	}
}

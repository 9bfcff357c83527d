/*
 * Follows a recommended newspaper from the home's newspaper tab to its detail screen, which lists
 * that paper's articles, then to its issue calendar and to the articles of one tapped day. A
 * second test opens the calendar directly from an npId, steps back a month and taps a day there.
 * Both tests use tappedDaysArticles, which finds a marked day by tapping across the calendar grid
 * and returns the titles that the opened day screen lists.
 */
package com.gartetor.scholarship.ui;

import static com.gartetor.ListRows.titles;
import static com.gartetor.MainLooper.idleUntil;
import static com.gartetor.scholarship.ui.ResourceChannelActivityTest.drawFrames;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.gartetor.scholarship.R;
import com.gartetor.server.ReplacementServer;
import com.gartetor.widget.RealSleepClock;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

/** A recommended newspaper from the scholarship home: its title page, its issue calendar (and its previous month) and one day's articles. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealSleepClock.class)
public class NewspaperCalendarTest {

	@Before
	public void setUp() throws Exception {
		ReplacementServer.start();
		ReplacementServer.reset();
		ReplacementServer.useData("scholarship/recommend.json", "[{\"channel\":\"newspaper\",\"title\":\"南方日报\",\"npid\":\"n1\"}]");
		// Two n1 articles fall in the same month, and one n2 article falls on the second of those
		// days. The detail screen must list only the two n1 titles, and the first marked day the
		// grid scan reaches must list only its own n1 article.
		ReplacementServer.useData("scholarship/resources.json", "["
				+ "{\"channel\":\"newspaper\",\"npid\":\"n1\",\"title\":\"岭南文化节开幕\",\"year\":\"2017-05-01\"},"
				+ "{\"channel\":\"newspaper\",\"npid\":\"n1\",\"title\":\"粤剧进校园\",\"year\":\"2017-05-09\"},"
				+ "{\"channel\":\"newspaper\",\"npid\":\"n2\",\"title\":\"晚报新闻\",\"year\":\"2017-05-09\"}]");
	}

	@Test
	public void opensTheCalendarOfARecommendedNewspaperAndListsTheTappedDaysArticles() throws Exception {
		ResourceChannelActivity home = Robolectric.buildActivity(ResourceChannelActivity.class).setup().get();
		View bar = home.findViewById(R.id.selectBar);
		// drawFrames runs before the tap and again after it, because the bar loads the tapped
		// channel only once its underline has slid over, frame by frame.
		drawFrames(bar);
		home.findViewById(R.id.llNewspaper).performClick();
		drawFrames(bar);
		final ListView recommended = (ListView) home.findViewById(R.id.lvContent);
		// Waiting for the exact list, rather than any row, keeps rows from another tab from ending
		// the wait early.
		idleUntil(() -> titles(recommended).equals(Arrays.asList("南方日报")));
		recommended.performItemClick(null, 0, 0);
		Intent open = shadowOf(home).getNextStartedActivity();
		assertEquals(NewspaperOneCategoryInfoActivity.class.getName(), open.getComponent().getClassName());

		NewspaperOneCategoryInfoActivity paper = Robolectric.buildActivity(NewspaperOneCategoryInfoActivity.class, open).setup().get();
		final ListView articles = (ListView) paper.findViewById(R.id.lvContent);
		idleUntil(() -> titles(articles).size() == 2);
		assertEquals(Arrays.asList("岭南文化节开幕", "粤剧进校园"), titles(articles));

		paper.findViewById(R.id.jcButton).performClick();
		Intent calendarIntent = shadowOf(paper).getNextStartedActivity();
		assertEquals(NPCalendarActivity.class.getName(), calendarIntent.getComponent().getClassName());
		NPCalendarActivity calendar = Robolectric.buildActivity(NPCalendarActivity.class, calendarIntent).setup().get();
		final TextView yearMonth = (TextView) calendar.findViewById(R.id.tvYearMonth);
		idleUntil(() -> yearMonth.getText().length() > 0);
		assertEquals("五月 2017", yearMonth.getText().toString());

		assertEquals(Arrays.asList("岭南文化节开幕"), tappedDaysArticles(calendar));
	}

	/** Taps the calendar's cells until a marked day opens its articles, and answers their titles. */
	private static List<String> tappedDaysArticles(NPCalendarActivity calendar) throws Exception {
		View grid = calendar.findViewById(R.id.calendar);
		// A one-slot array lets the lambda store the intent it finds.
		final Intent[] tapped = new Intent[1];
		idleUntil(() -> {
			// Each pass taps a lattice with a 10-pixel step, starting 5 pixels in, row by row, and
			// stops at the first tap that starts an activity. On a 100 by 100 grid this is (5,5),
			// (15,5) and so on up to (95,95), which makes 100 taps. idleUntil repeats the pass
			// until a marked day answers, because the marks can appear only after the data loads.
			for (int y = 5; tapped[0] == null && y < grid.getHeight(); y += 10) {
				for (int x = 5; tapped[0] == null && x < grid.getWidth(); x += 10) {
					long now = SystemClock.uptimeMillis();
					// Only an ACTION_UP is sent, with its down and event times both set to now,
					// and each one goes to the whole grid view.
					grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
					// getNextStartedActivity returns null when the tap started nothing, and it
					// consumes the intent it returns, so each hit is read only once.
					tapped[0] = shadowOf(calendar).getNextStartedActivity();
				}
			}
			return tapped[0] != null;
		});
		Intent day = tapped[0];
		assertNotNull(day);
		assertEquals(SearchNewspaperActivity.class.getName(), day.getComponent().getClassName());
		SearchNewspaperActivity dayList = Robolectric.buildActivity(SearchNewspaperActivity.class, day).setup().get();
		final ListView dayArticles = (ListView) dayList.findViewById(R.id.lvContent);
		idleUntil(() -> !titles(dayArticles).isEmpty());
		return titles(dayArticles);
	}

	@Test
	public void thePreviousMonthWithArticlesShowsAndOpensItsOwnDays() throws Exception {
		// Replaces setUp's data with one n1 article two empty months before the other's month, so
		// a single previous-month click must skip those months.
		ReplacementServer.useData("scholarship/resources.json", "["
				+ "{\"channel\":\"newspaper\",\"npid\":\"n1\",\"title\":\"元宵灯会\",\"year\":\"2017-02-11\"},"
				+ "{\"channel\":\"newspaper\",\"npid\":\"n1\",\"title\":\"岭南文化节开幕\",\"year\":\"2017-05-01\"}]");
		Intent open = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), NPCalendarActivity.class);
		// The calendar is opened directly with only the npId extra, without passing through the
		// home or detail screens.
		NPCalendarActivity calendar = Robolectric.buildActivity(NPCalendarActivity.class, open.putExtra("npId", "n1")).setup().get();
		final TextView yearMonth = (TextView) calendar.findViewById(R.id.tvYearMonth);
		idleUntil(() -> yearMonth.getText().length() > 0);
		calendar.findViewById(R.id.ibtnPreviousMonth).performClick();
		// The header is checked straight after the click with no wait, so the month change has to
		// take effect within the click itself.
		assertEquals("二月 2017", yearMonth.getText().toString());
		assertEquals(Arrays.asList("元宵灯会"), tappedDaysArticles(calendar));
	}
}

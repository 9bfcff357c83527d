/*
 * Walks the journal path from the home screen. The journal tab lists the recommended journal, and
 * a tap opens its title page with the three m1 articles. Its catalogue button opens a year wheel
 * whose issue grid leads to a single issue's article list. Other tests cover a year whose only
 * article lacks an issue number, and an article's detail, which must both reach the online reader
 * with its page numbers and answer a delivery. Each step builds the intent the previous screen
 * started and polls the main looper until loaded data shows.
 */
package com.gartetor.scholarship.ui;

import static com.gartetor.ListRows.titles;
import static com.gartetor.MainLooper.idleUntil;
import static com.gartetor.scholarship.ui.ResourceChannelActivityTest.drawFrames;
import static com.gartetor.MainLooper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.gartetor.Singletons;
import com.gartetor.scholarship.AccountInfo;
import com.gartetor.scholarship.R;
import com.gartetor.scholarship.widget.WheelView;
import com.gartetor.server.ReplacementServer;
import com.gartetor.widget.RealSleepClock;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** A recommended journal from the scholarship home: its title page, its years and issues, and one issue's articles. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealSleepClock.class)
public class JournalCatalogTest {

	@Before
	public void setUp() throws Exception {
		ReplacementServer.start();
		ReplacementServer.reset();
		Singletons.reset(AccountInfo.class); // no bound e-mail or unit of another test
		ReplacementServer.useData("scholarship/recommend.json", "[{\"channel\":\"journal\",\"title\":\"戏剧艺术\",\"magid\":\"m1\"}]");
		// Journal m1 has one 2015 article carrying every detail field, plus 2016 articles in
		// issues 2 and 5. The m2 article shares 2016 issue 2, so each list must filter by journal.
		ReplacementServer.useData("scholarship/resources.json", "["
				+ "{\"channel\":\"journal\",\"magid\":\"m1\",\"title\":\"粤剧唱腔的传承\",\"year\":\"2015\",\"qihao\":\"3\",\"dxid\":\"31\",\"kname\":\"戏剧艺术\","
				+ "\"page\":\"12-14\",\"introduce\":\"本文分析粤剧唱腔的流派。\",\"readurl\":\"http://scholar.example/read/journal?dxid=31\","
				+ "\"detailurl\":\"http://scholar.example/detail?dxNumber=31&d=j1\"},"
				+ "{\"channel\":\"journal\",\"magid\":\"m1\",\"title\":\"岭南画派研究\",\"year\":\"2016\",\"qihao\":\"2\"},"
				+ "{\"channel\":\"journal\",\"magid\":\"m1\",\"title\":\"潮剧的源流\",\"year\":\"2016\",\"qihao\":\"5\"},"
				+ "{\"channel\":\"journal\",\"magid\":\"m2\",\"title\":\"别刊文章\",\"year\":\"2016\",\"qihao\":\"2\"}]");
	}

	@Test
	public void opensTheYearsOfARecommendedJournalAndListsATappedIssuesArticles() throws Exception {
		ResourceChannelActivity home = Robolectric.buildActivity(ResourceChannelActivity.class).setup().get();
		View bar = home.findViewById(R.id.selectBar);
		drawFrames(bar);
		home.findViewById(R.id.llJournal).performClick();
		drawFrames(bar);
		final ListView recommended = (ListView) home.findViewById(R.id.lvContent);
		// Only the single journal in recommend.json may be listed.
		idleUntil(() -> titles(recommended).equals(Arrays.asList("戏剧艺术")));
		recommended.performItemClick(null, 0, 0);
		Intent open = shadowOf(home).getNextStartedActivity();
		assertEquals(JourOneCategoryInfoActivity.class.getName(), open.getComponent().getClassName());

		JourOneCategoryInfoActivity journal = Robolectric.buildActivity(JourOneCategoryInfoActivity.class, open).setup().get();
		final ListView articles = (ListView) journal.findViewById(R.id.lvContent);
		// All three m1 articles show in data order, and the m2 article stays out.
		idleUntil(() -> titles(articles).size() == 3);
		assertEquals(Arrays.asList("粤剧唱腔的传承", "岭南画派研究", "潮剧的源流"), titles(articles));

		journal.findViewById(R.id.jcButton).performClick();
		Intent yearsIntent = shadowOf(journal).getNextStartedActivity();
		assertEquals(JourYearActivity.class.getName(), yearsIntent.getComponent().getClassName());
		JourYearActivity years = Robolectric.buildActivity(JourYearActivity.class, yearsIntent).setup().get();
		final ViewPager pager = (ViewPager) years.findViewById(R.id.catapage);
		// The pager's adapter is set only once the years and issues have loaded, so the test waits
		// for it to be non-empty.
		idleUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > 0);
		WheelView wheel = (WheelView) years.findViewById(R.id.city);
		// The wheel opens on 2016, the later of m1's two years.
		assertEquals("2016", wheel.getAdapter().getItem(wheel.getCurrentItem()));
		GridView issues = (GridView) pager.getChildAt(0).findViewById(R.id.gvHotBooks);
		// 2016 has issues 2 and 5, so the grid holds two cells.
		assertEquals(2, issues.getAdapter().getCount());

		// Position 1 is the second issue, 5. Its list must hold only 潮剧的源流, not the 2016 issue 2
		// articles of either journal.
		issues.performItemClick(null, 1, 1);
		Intent issue = shadowOf(years).getNextStartedActivity();
		assertEquals(SearchJournalCategoryActivity.class.getName(), issue.getComponent().getClassName());
		SearchJournalCategoryActivity issueList = Robolectric.buildActivity(SearchJournalCategoryActivity.class, issue).setup().get();
		final ListView issueArticles = (ListView) issueList.findViewById(R.id.lvContent);
		idleUntil(() -> !titles(issueArticles).isEmpty());
		assertEquals(Arrays.asList("潮剧的源流"), titles(issueArticles));
	}

	@Test
	public void aYearWithoutIssuesSaysSoAndLeavesTheOtherYearsToChoose() throws Exception {
		// This data leaves the 2016 article without an issue number. 2016 then has nothing to
		// show, while 2015 keeps issue 3.
		ReplacementServer.useData("scholarship/resources.json", "["
				+ "{\"channel\":\"journal\",\"magid\":\"m1\",\"title\":\"粤剧唱腔的传承\",\"year\":\"2015\",\"qihao\":\"3\"},"
				+ "{\"channel\":\"journal\",\"magid\":\"m1\",\"title\":\"岭南画派研究\",\"year\":\"2016\"}]");
		Intent open = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), JourYearActivity.class);
		JourYearActivity years = Robolectric.buildActivity(JourYearActivity.class, open.putExtra("magid", "m1").putExtra("title", "戏剧艺术")).setup().get();
		// With no issue for the opening year, the screen shows 暂无资源 and hides its progress bar
		// rather than waiting on.
		idleUntil(() -> "暂无资源".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("暂无资源", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, years.findViewById(R.id.pbCateWait).getVisibility());

		WheelView wheel = (WheelView) years.findViewById(R.id.city);
		// Presses at y 300 and moves one pixel up per event until the current item changes, then
		// lifts. Every event carries the same time t. The drag must end on 2015.
		long t = SystemClock.uptimeMillis();
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 300, 0));
		for (int y = 299; y > 0 && wheel.getCurrentItem() == 0; y--) {
			wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, y, 0));
		}
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 0, 0));
		// After the drag, the pager reloads for 2015, and its one issue fills the grid.
		assertEquals("2015", wheel.getAdapter().getItem(wheel.getCurrentItem()));
		final ViewPager pager = (ViewPager) years.findViewById(R.id.catapage);
		idleUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > 0);
		GridView issues = (GridView) pager.getChildAt(0).findViewById(R.id.gvHotBooks);
		assertEquals(1, issues.getAdapter().getCount());
	}

	/** Searches the journals for the article and opens its detail, once its text shows. */
	private static JournalDetailActivity openArticle() throws Exception {
		// Searches the journal channel for 唱腔, which only 粤剧唱腔的传承 contains. The tap at position 2
		// opens that article's detail screen.
		Intent search = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), SearchJournalActivity.class);
		SearchJournalActivity results = Robolectric.buildActivity(SearchJournalActivity.class, search.putExtra("searchKeyWord", "唱腔")).setup().get();
		final ListView list = (ListView) results.findViewById(R.id.lvContent);
		idleUntil(() -> !titles(list).isEmpty());
		list.performItemClick(null, 2, 2);
		JournalDetailActivity detail = Robolectric.buildActivity(JournalDetailActivity.class, shadowOf(results).getNextStartedActivity()).setup().get();
		final TextView text = (TextView) detail.findViewById(R.id.tvContentData);
		// The progress bar hides first, then the text must fill in with the article's introduce
		// field before the detail is returned.
		idleUntil(() -> detail.findViewById(R.id.pbWait).getVisibility() == View.GONE);
		waitFor(() -> text.length() > 0);
		assertEquals("本文分析粤剧唱腔的流派。", text.getText().toString());
		return detail;
	}

	@Test
	public void anArticlesDetailShowsItsTextAndReadsItsPagesOnline() throws Exception {
		JournalDetailActivity detail = openArticle();
		detail.findViewById(R.id.llRead).performClick();
		Intent loading = shadowOf(detail).getNextStartedActivity();
		LoadingJournalActivity loader = Robolectric.buildActivity(LoadingJournalActivity.class, loading).setup().get();
		// The loading screen starts the reader only after its load, so the test waits for a
		// started intent before reading it.
		idleUntil(() -> shadowOf(loader).peekNextStartedActivity() != null);
		Intent reader = shadowOf(loader).getNextStartedActivity();
		assertEquals("戏剧艺术", reader.getStringExtra("title"));
		// The page field 12-14 becomes the list 12, 13, 14. The reader's title is the journal name
		// 戏剧艺术, not the article's title.
		assertEquals(Arrays.asList(12, 13, 14), reader.getSerializableExtra("pageNums"));
	}

	@Test
	public void anArticlesDeliveryShowsTheCodeImageAndTheServersAnswer() throws Exception {
		openArticle().findViewById(R.id.llTransfer).performClick();
		android.app.AlertDialog form = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
		final android.widget.ImageView code = (android.widget.ImageView) form.findViewById(R.id.ivVerifyCode);
		// The code image arrives after the form opens, and the form is filled only once it shows
		// as a bitmap.
		idleUntil(() -> code.getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
		((TextView) form.findViewById(R.id.etEmail)).setText("reader@mail.example");
		((TextView) form.findViewById(R.id.etVerifyCode)).setText("4821");
		form.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		// the progress dialog shows first, then the answer's
		idleUntil(() -> org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != form
				&& org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() instanceof com.chaoxing.core.widget.DialogBuilder);
		// The answer names the article's title and the address typed into the form.
		assertEquals("《粤剧唱腔的传承》的文献传递已提交，将发送至reader@mail.example",
				shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}

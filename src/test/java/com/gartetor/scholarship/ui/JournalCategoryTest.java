/*
 * Walks the journal path from the scholarship home to one journal: the journal tab's navigation
 * button opens the category screen, a tapped category opens its journal list, and a tapped journal
 * opens its detail screen. Each step takes the intent the previous activity started and builds the
 * next activity from it, so the extras reach each screen as they would in the app. setUp gives the
 * server categories and journals that include entries the screens must leave out, and names reads
 * the texts the lists show.
 */
package com.gartetor.scholarship.ui;

import static com.gartetor.MainLooper.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.gartetor.scholarship.R;
import com.gartetor.scholarship.document.JourCategoryInfo;
import com.gartetor.server.ReplacementServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The journal categories, opened from the scholarship home's journal tab, and the journals of one. */
@RunWith(RobolectricTestRunner.class)
public class JournalCategoryTest {

	@Before
	public void setUp() throws Exception {
		ReplacementServer.start();
		ReplacementServer.reset();
		ReplacementServer.useData("scholarship/recommend.json", "[]");
		// Only the first category is in the journal channel, and the test expects just that one,
		// so the book entry checks that the category screen filters by channel.
		ReplacementServer.useData("scholarship/categories.json", "[{\"channel\":\"journal\",\"id\":\"j1\",\"name\":\"艺术\"},"
				+ "{\"channel\":\"book\",\"id\":\"b1\",\"name\":\"地方文化\"}]");
		// Of the three journals only m1 is both in category j1 and marked cn. m3 is in j1 but en,
		// and m4 is cn but in j2, so the list must show m1 alone.
		ReplacementServer.useData("scholarship/journals.json", "[{\"cid\":\"j1\",\"lang\":\"cn\",\"magid\":\"m1\",\"magname\":\"戏剧艺术\"},"
				+ "{\"cid\":\"j1\",\"lang\":\"en\",\"magid\":\"m3\",\"magname\":\"Theatre Journal\"},"
				+ "{\"cid\":\"j2\",\"lang\":\"cn\",\"magid\":\"m4\",\"magname\":\"音乐研究\"}]");
	}

	/**
	 * Builds every row afresh with a null convertView and reads its tvName. Rows that lack that
	 * view, or that have a negative view type (which Android gives headers, footers and ignored
	 * rows), are skipped, so only data rows are counted.
	 */
	private static List<String> names(ListView list) {
		ListAdapter adapter = list.getAdapter();
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			TextView name = (TextView) row.findViewById(R.id.tvName);
			if (name != null && adapter.getItemViewType(i) >= 0) {
				names.add(name.getText().toString());
			}
		}
		return names;
	}

	@Test
	public void listsTheJournalsOfATappedCategoryAndOpensOne() throws Exception {
		ResourceChannelActivity home = Robolectric.buildActivity(ResourceChannelActivity.class).setup().get();
		View bar = home.findViewById(R.id.selectBar);
		// Math.max keeps the bitmap at least 1 by 1, because createBitmap rejects a zero width or
		// height when the bar has no size yet.
		Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, bar.getWidth()), Math.max(1, bar.getHeight()), Bitmap.Config.ARGB_8888));
		bar.draw(canvas);
		home.findViewById(R.id.llJournal).performClick();
		home.findViewById(R.id.llNavigation).performClick();
		Intent open = shadowOf(home).getNextStartedActivity();
		assertEquals(CategoryActivity.class.getName(), open.getComponent().getClassName());

		CategoryActivity categories = Robolectric.buildActivity(CategoryActivity.class, open).setup().get();
		final ListView list = (ListView) categories.findViewById(R.id.lvContent);
		// The rows appear only after the data loads, so this polls until one shows before
		// comparing.
		idleUntil(() -> !names(list).isEmpty());
		assertEquals(Arrays.asList("艺术"), names(list));
		list.performItemClick(null, 0, 0);
		Intent journalsIntent = shadowOf(categories).getNextStartedActivity();
		assertEquals(JourOneCategoryActivity.class.getName(), journalsIntent.getComponent().getClassName());

		JourOneCategoryActivity journals = Robolectric.buildActivity(JourOneCategoryActivity.class, journalsIntent).setup().get();
		final ListView journalList = (ListView) journals.findViewById(R.id.lvContent);
		idleUntil(() -> !names(journalList).isEmpty());
		assertEquals(Arrays.asList("戏剧艺术"), names(journalList));
		journalList.performItemClick(null, 0, 0);
		Intent journal = shadowOf(journals).getNextStartedActivity();
		assertEquals(JourOneCategoryInfoActivity.class.getName(), journal.getComponent().getClassName());
		// The journal rides in the jourCateInfo extra as a parcelable, and its magid ties it to
		// the first journal row.
		assertEquals("m1", ((JourCategoryInfo) journal.getParcelableExtra("jourCateInfo")).getMagid());
	}
}

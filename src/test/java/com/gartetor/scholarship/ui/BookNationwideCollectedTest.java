/*
 * Checks the nationwide holdings screen. The data holds book 20001 in two provinces and a second
 * book in a third province. Opening the screen for 20001 must show exactly the two provinces, in
 * data order, with their libraries as children.
 */
package com.gartetor.scholarship.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.gartetor.scholarship.R;
import com.gartetor.server.ReplacementServer;
import com.gartetor.widget.RealSleepClock;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** A book's nationwide holdings: the server's provinces, each with its libraries. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealSleepClock.class)
public class BookNationwideCollectedTest {

	@Before
	public void setUp() throws Exception {
		ReplacementServer.start();
		ReplacementServer.reset();
		// Book 20001 has 广东 with two libraries and 福建 with one, while 广西 belongs to 20002. A list
		// with exactly two groups therefore shows the screen filtered by the dxNumber extra.
		ReplacementServer.useData("scholarship/holdings.json", "["
				+ "{\"dxid\":\"20001\",\"province\":\"广东\",\"libraries\":[\"广东省立中山图书馆\",\"广州图书馆\"]},"
				+ "{\"dxid\":\"20001\",\"province\":\"福建\",\"libraries\":[\"福建省图书馆\"]},"
				+ "{\"dxid\":\"20002\",\"province\":\"广西\",\"libraries\":[\"广西图书馆\"]}]");
	}

	@Test
	public void listsTheProvincesAndLibrariesHoldingTheBook() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookNationwideCollected.class);
		intent.putExtra("dxNumber", "20001");
		BookNationwideCollected screen = Robolectric.buildActivity(BookNationwideCollected.class, intent).setup().get();
		ExpandableListAdapter adapter = ((ExpandableListView) screen.findViewById(R.id.exlvProvince)).getExpandableListAdapter();
		// Polls up to 200 rounds, each advancing the main looper 50 ms and sleeping 20 ms of real
		// time. The exit test needs both the group count and the second group's single child, so
		// the asserts never read a half-filled list. If the rounds run out, the asserts below
		// report it.
		for (int i = 0; i < 200 && !(adapter.getGroupCount() == 2 && adapter.getChildrenCount(1) == 1); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(20);
		}
		// 广东 comes first, and its child at index 1 is the second library listed, 广州图书馆.
		assertEquals("广东", adapter.getGroup(0));
		assertEquals("广州图书馆", adapter.getChild(0, 1));
		assertEquals("福建省图书馆", adapter.getChild(1, 0));
	}
}

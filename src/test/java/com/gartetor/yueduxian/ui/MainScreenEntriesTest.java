package com.gartetor.yueduxian.ui;

import static com.gartetor.MainLooper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.gartetor.server.ReplacementServer;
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

/** The screens the main screen's top bar and last tab open. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenEntriesTest {

	@Before
	public void setUp() throws Exception {
		ReplacementServer.start();
		ReplacementServer.reset();
		AppStart.bindServicesAsAndroidWould();
	}

	private static MainActivity startMain() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
		SelectBar4Menu menu = (SelectBar4Menu) main.findViewById(R.id.topMenu);
		waitFor(() -> menu.getContainer().getChildCount() > 2);
		return main;
	}

	@Test
	public void theReadingTabListsTheSubscriptionChannels() throws Exception {
		MainActivity main = startMain();
		SelectBar4Menu menu = (SelectBar4Menu) main.findViewById(R.id.topMenu);
		menu.getContainer().getChildAt(menu.getContainer().getChildCount() - 1).performClick();
		Intent reading = shadowOf(main).getNextStartedActivity();
		assertEquals(WHTSlidingMenuActivity.class.getName(), reading.getComponent().getClassName());
		ActivityController<WHTSlidingMenuActivity> controller = Robolectric.buildActivity(WHTSlidingMenuActivity.class, reading).setup();
		WHTSlidingMenuActivity screen = controller.get();
		ListView channels = (ListView) screen.findViewById(R.id.lvChannels);
		waitFor(() -> channels.getAdapter().getCount() == 3);
		assertEquals("龙源期刊", channels.getAdapter().getItem(1));
		assertEquals(View.GONE, screen.findViewById(R.id.rlPbWait).getVisibility());
		// The channel list is one shared fragment: it leaves with its screen.
		controller.destroy();
	}

	@Test
	public void thePersonCentreOpensTheFocusAreaEntry() throws Exception {
		MainActivity main = startMain();
		main.findViewById(R.id.btnUserInfo).performClick();
		Intent person = shadowOf(main).getNextStartedActivity();
		PersonCenterActivity screen = Robolectric.buildActivity(PersonCenterActivity.class, person).setup().get();
		GridView grid = (GridView) screen.findViewById(R.id.gvSettings);
		waitFor(() -> grid.getAdapter() != null);
		assertEquals(6, grid.getAdapter().getCount());
		int focus = 4;
		assertEquals(screen.getString(R.string.settings_priority_attention), grid.getAdapter().getItem(focus));
		grid.performItemClick(null, focus, focus);
		assertEquals(FocusActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}
}

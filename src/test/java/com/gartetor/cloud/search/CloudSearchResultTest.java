package com.gartetor.cloud.search;

import static com.gartetor.cloud.CloudScreens.titles;
import static com.gartetor.cloud.CloudScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.gartetor.bookstore.R;
import com.gartetor.cloud.CloudDiskActivity;
import com.gartetor.server.ReplacementServer;
import com.gartetor.yueduxian.AppStart;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

/** The hot tab's search icon: the search screen's keyword and type come back and open the server's hits. */
@RunWith(RobolectricTestRunner.class)
public class CloudSearchResultTest {

	@Before
	public void setUp() throws Exception {
		ReplacementServer.start();
		ReplacementServer.reset();
		AppStart.bindServicesAsAndroidWould();
	}

	@Test
	public void theSearchFromTheHotTabListsTheFilesMatchingTheKeyword() throws Exception {
		CloudDiskActivity host = Robolectric.buildActivity(CloudDiskActivity.class).setup().get();
		host.findViewById(R.id.btnDone).performClick();
		ShadowActivity.IntentForResult search = shadowOf(host).getNextStartedActivityForResult();
		CloudSearchActivity searchScreen = Robolectric.buildActivity(CloudSearchActivity.class, search.intent).setup().get();
		((EditText) searchScreen.findViewById(R.id.etSearch)).setText("西游");
		searchScreen.findViewById(R.id.btnSearch).performClick();
		shadowOf(host).receiveResult(search.intent, shadowOf(searchScreen).getResultCode(),
				shadowOf(searchScreen).getResultIntent());

		Intent results = shadowOf(host).getNextStartedActivity();
		assertEquals(CloudSearchResultActivity.class.getName(), results.getComponent().getClassName());
		CloudSearchResultActivity screen = Robolectric.buildActivity(CloudSearchResultActivity.class, results).setup().get();
		final ListView list = (ListView) screen.findViewById(R.id.lvContent);
		waitFor(() -> titles(list).size() == 2);
		assertEquals(Arrays.asList("西游记", "西游记选段"), titles(list));
		assertEquals("“西游”的搜索结果", ((TextView) screen.findViewById(R.id.tvTitle)).getText().toString());
		assertEquals("1", ReplacementServer.recorded().get(ReplacementServer.recorded().size() - 1).param("type"));
	}
}

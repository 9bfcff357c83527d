package com.gartetor.bookstore.ui;

import static com.gartetor.bookstore.ui.BookStoreActivityTest.texts;
import static com.gartetor.MainLooper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.gartetor.bookstore.R;
import com.gartetor.server.ReplacementServer;
import com.gartetor.yueduxian.AppStart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** An OPDS catalogue added in the bookstore home's library list and opened from it. */
@RunWith(RobolectricTestRunner.class)
public class OpdsSiteActivityTest {

	@Before
	public void setUp() throws Exception {
		ReplacementServer.start();
		ReplacementServer.reset();
		AppStart.bindServicesAsAndroidWould();
		System.setProperty("javax.xml.parsers.SAXParserFactory", AndroidSaxParserFactory.class.getName());
	}

	@After
	public void tearDown() {
		System.clearProperty("javax.xml.parsers.SAXParserFactory");
	}

	@Test
	public void anAddedCatalogueListsItsFeedsBooksAndPagesOn() throws Exception {
		BookStoreActivity home = Robolectric.buildActivity(BookStoreActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), BookStoreActivity.class)).setup().get();
		ListView libraries = (ListView) home.findViewById(R.id.opdsLisbrary);
		waitFor(() -> libraries.getAdapter() != null && libraries.getAdapter().getCount() == 3);

		home.findViewById(R.id.btnAdd).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.myedit1)).setText("开放书库");
		((EditText) dialog.findViewById(R.id.myedit2)).setText("http://opds.example/opds/catalog");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> libraries.getAdapter().getCount() == 4);
		assertEquals("开放书库", texts(libraries.getAdapter().getView(3, null, libraries), R.id.tvLibTitle).get(0));

		libraries.performItemClick(null, 3, 0);
		OpdsSiteActivity site = Robolectric.buildActivity(OpdsSiteActivity.class,
				shadowOf(home).getNextStartedActivity()).setup().get();
		ListView list = (ListView) site.findViewById(R.id.lvContent);
		waitFor(() -> titles(list).size() == 2);
		assertEquals(Arrays.asList("红楼梦", "西游记"), titles(list));

		shadowOf(list).getOnScrollListener().onScroll(list, 1, 2, 3);
		waitFor(() -> titles(list).size() == 3);
		assertEquals(Arrays.asList("红楼梦", "西游记", "边城"), titles(list));
	}

	private static List<String> titles(ListView list) {
		List<String> found = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) != null) {
				found.addAll(texts(list.getAdapter().getView(i, null, list), R.id.tvRssCataItemName));
			}
		}
		return found;
	}
}

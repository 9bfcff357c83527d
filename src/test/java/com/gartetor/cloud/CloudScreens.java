package com.gartetor.cloud;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.gartetor.bookstore.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Waits for the cloud screens' loads and reads their list rows as the rows show them. */
public final class CloudScreens {

	private CloudScreens() {
	}

	public static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 200 && !condition.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(30);
		}
		assertTrue("condition not reached", condition.call());
	}

	/** The titles the rows of the list show, headers and footers left out. */
	public static List<String> titles(ListView list) {
		List<String> titles = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		for (int i = list.getHeaderViewsCount(); adapter != null && i < adapter.getCount() - list.getFooterViewsCount(); i++) {
			TextView title = (TextView) adapter.getView(i, null, list).findViewById(R.id.tvTitle);
			titles.add(title.getText().toString());
		}
		return titles;
	}
}

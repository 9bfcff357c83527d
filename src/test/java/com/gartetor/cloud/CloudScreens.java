package com.gartetor.cloud;

import static com.gartetor.MainLooper.waitFor;

import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.gartetor.bookstore.R;

import java.util.ArrayList;
import java.util.List;

/** Waits for the cloud screens' loads and reads their list rows as the rows show them. */
public final class CloudScreens {

	private CloudScreens() {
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

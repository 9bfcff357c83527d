package com.gartetor;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.gartetor.bookstore.R;

import java.util.ArrayList;
import java.util.List;

/** Reads the screens' list rows as the rows show them. */
public final class ListRows {

	private ListRows() {
	}

	/** The titles (R.id.tvTitle) the rows of the list show; headers, footers and rows without a title left out. */
	public static List<String> titles(ListView list) {
		ListAdapter adapter = list.getAdapter();
		List<String> titles = new ArrayList<String>();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			// A null convertView builds a fresh row for each position.
			View row = adapter.getView(i, null, list);
			TextView title = row == null ? null : (TextView) row.findViewById(R.id.tvTitle);
			// Headers and footers have a negative view type, so they are skipped even when their
			// layout has a tvTitle.
			if (title != null && adapter.getItemViewType(i) >= 0) {
				titles.add(title.getText().toString());
			}
		}
		return titles;
	}
}

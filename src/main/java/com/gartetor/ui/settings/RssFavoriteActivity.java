/*
 * Lists the titles of the favourites held by the shared account object. They are read once, when
 * the screen is created, so favourites changed while it is open appear only after it is reopened.
 * An empty list shows the no-favourites view instead.
 */
package com.gartetor.ui.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.chaoxing.core.DefaultActivity;
import com.gartetor.document.RssFavoriteInfo;
import com.gartetor.scholarship.AccountInfo;
import com.gartetor.yueduxian.R;

import java.util.ArrayList;
import java.util.List;

/** My favourites: the titles of the resources the user added to the favourites. */
public class RssFavoriteActivity extends DefaultActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A subclass may override setContentLayout to use another layout, but that layout must
		// hold the same view ids, which are looked up next.
		setContentLayout();
		((TextView) findViewById(R.id.tvTitle)).setText(R.string.setting_my_favorites);
		findViewById(R.id.btnBack).setOnClickListener(this);
		findViewById(R.id.btnDone).setVisibility(View.GONE);
		List<String> titles = new ArrayList<String>();
		for (RssFavoriteInfo info : AccountInfo.getInstance().getFavorites()) {
			titles.add(info.getTitle());
		}
		ListView lvFavorite = (ListView) findViewById(R.id.lvFavorite);
		lvFavorite.setEmptyView(findViewById(R.id.tvNoFavorite));
		lvFavorite.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
	}

	protected void setContentLayout() {
		setContentView(R.layout.rss_favorite_content);
	}

	@Override
	public void onClick(View v) {
		// Only the back button has this listener, so any click here closes the screen.
		finish();
	}
}

/*
 * Shows the titles from a string array in a grid and, on a tap, opens the screen whose string
 * resource equals the tapped title. The adapter is built only in a posted runnable, because it is
 * given the grid's laid-out height.
 */
package com.gartetor.yueduxian.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.chaoxing.core.DefaultActivity;
import com.gartetor.school.SaveLoginInfo;
import com.gartetor.yueduxian.R;

import java.util.Arrays;
import java.util.List;

/**
 * The person centre: the settings grid, whose entries are the screens of the app it opens
 * (favourites, learning record, account, offline download, focus area, newbie guide); the grid's
 * rows share the screen's height.
 */
public class PersonCenterActivity extends DefaultActivity implements AdapterView.OnItemClickListener {

	/** The user's learning record page (by uid). */
	public static final String LEARNING_URL = "http://portal.example/apis/user/learning.jspx?uid=%s";

	private GridView gvSettings;
	/**
	 * Kept in array order; the grid's positions index into it, so the adapter has to show the
	 * titles in this same order.
	 */
	private List<String> titles;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_person_center);
		gvSettings = (GridView) findViewById(R.id.gvSettings);
		// Arrays.asList gives a fixed-size list backed by the array, which is enough because the
		// titles never change after loading.
		titles = Arrays.asList(getResources().getStringArray(R.array.person_center_settings));
		gvSettings.setOnItemClickListener(this);
		// In onCreate the grid has not been measured yet and getHeight() returns 0. The posted
		// runnable runs later, after the view is attached, so the adapter gets the real height to
		// divide among the rows.
		gvSettings.post(new Runnable() {
			@Override
			public void run() {
				gvSettings.setAdapter(new SettingsAdapter(PersonCenterActivity.this, titles, gvSettings.getHeight()));
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Matching is by text, not by position. Reordering the array is harmless, but a title that
		// equals none of these strings falls to the last else, which returns without starting
		// anything.
		String title = titles.get(position);
		if (getString(R.string.settings_priority_attention).equals(title)) {
			startActivity(new Intent(this, FocusActivity.class));
		} else if (getString(R.string.setting_my_favorites).equals(title)) {
			startActivity(new Intent(this, WHTRssFavoriteActivity.class));
		} else if (getString(R.string.settings_learn).equals(title)) {
			// The learning record gets its title and its page address, with the stored uid
			// formatted into LEARNING_URL.
			Intent intent = new Intent(this, WHTLearningPortfolio.class);
			intent.putExtra("title", title);
			intent.putExtra("url", String.format(LEARNING_URL, SaveLoginInfo.getUid(this)));
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_bottom, R.anim.hold);
			// This branch returns early so that its slide-in-from-bottom transition is not
			// overridden by the slide-in-right transition at the end.
			return;
		} else if (getString(R.string.settings_account_bind).equals(title)) {
			startActivity(new Intent(this, WHTLoginInfoActivity.class).putExtra(WHTLoginInfoActivity.FROM_WHT_MAIN, true));
		} else if (getString(R.string.settings_offline_download).equals(title)) {
			startActivity(new Intent(this, RssDownloadActivity.class));
		} else if (getString(R.string.settings_newhand_nav).equals(title)) {
			startActivity(new Intent(this, WHTNewhandNavigationActivity.class));
		} else {
			return;
		}
		// Every branch that started a screen reaches this line, except the learning record, which
		// has already returned.
		overridePendingTransition(R.anim.slide_in_right, R.anim.hold);
	}
}

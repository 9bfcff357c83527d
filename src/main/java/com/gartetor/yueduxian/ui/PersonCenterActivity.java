package com.gartetor.yueduxian.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.chaoxing.core.DefaultActivity;
import com.gartetor.yueduxian.R;

import java.util.Arrays;
import java.util.List;

/**
 * The person centre: the settings grid. An entry opens its screen where that screen is in the app
 * (the focus area); the grid's rows share the screen's height.
 */
public class PersonCenterActivity extends DefaultActivity implements AdapterView.OnItemClickListener {

	private GridView gvSettings;
	private List<String> titles;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_person_center);
		gvSettings = (GridView) findViewById(R.id.gvSettings);
		titles = Arrays.asList(getResources().getStringArray(R.array.person_center_settings));
		gvSettings.setOnItemClickListener(this);
		gvSettings.post(new Runnable() {
			@Override
			public void run() {
				gvSettings.setAdapter(new SettingsAdapter(PersonCenterActivity.this, titles, gvSettings.getHeight()));
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (getString(R.string.settings_priority_attention).equals(titles.get(position))) {
			startActivity(new Intent(this, FocusActivity.class));
			overridePendingTransition(R.anim.slide_in_right, R.anim.hold);
		}
	}
}

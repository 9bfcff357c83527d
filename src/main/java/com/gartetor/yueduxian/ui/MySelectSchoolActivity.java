/*
 * Acts only as a pass-through screen. On creation it opens the school picker with a fixed area id,
 * city name and customization flag, plays a slide-up animation, and finishes itself right away.
 */
package com.gartetor.yueduxian.ui;

import android.content.Intent;
import android.os.Bundle;

import com.chaoxing.core.DefaultActivity;
import com.gartetor.school.SelectSchoolActivity;
import com.gartetor.yueduxian.R;

public class MySelectSchoolActivity extends DefaultActivity{
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = new Intent(this, SelectSchoolActivity.class);
		intent.putExtra("areaId", 220);
		String name = "浙江文化通";
		intent.putExtra("cityName", name);
		intent.putExtra("isCustomization", true);
		startActivityForResult(intent, 1);
		overridePendingTransition(R.anim.slide_in_bottom, R.anim.hold);
		finish();
	}
}

package com.gartetor.ui;

import android.view.View;
import android.widget.TextView;

import com.chaoxing.core.ResourceUtils;

/** A web viewer with a top bar: the back button goes back in the page history, the title shows the extra "title". */
public class WebAppWebViewer extends WebViewer {

	protected View btnBack;
	protected TextView tvTitle;

	@Override
	protected void initViews() {
		injectViews();
	}

	protected void injectViews() {
		btnBack = findViewById(ResourceUtils.getId(this, "btnBack"));
		tvTitle = (TextView) findViewById(ResourceUtils.getId(this, "tvTitle"));
		tvTitle.setText(getIntent().getStringExtra("title"));
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleBack();
			}
		});
	}
}

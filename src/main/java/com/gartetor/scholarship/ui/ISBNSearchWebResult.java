/*
 * Displays the barcode scan result page in WebViewer, loading the URL from the "gcUrl" extra into
 * the newspaper web layout under a fixed title. Back actions step back through the web history
 * before leaving the screen.
 */
package com.gartetor.scholarship.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.gartetor.scholarship.R;
import com.gartetor.ui.WebViewer;

/**
 * 条码扫描搜索详细
 */
public class ISBNSearchWebResult extends WebViewer {
	protected TextView titleView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Expects initViews to have assigned titleView during super.onCreate.
		titleView.setText("条码扫描结果");
	}

	@Override
	protected void loadInitialUrl() {
		url = getIntent().getStringExtra("gcUrl");
		loadUrl(url);
	}

	@Override
	protected void handleBack() {
		if (webClient.canGoBack()) {
			webClient.goBack();
		} else {
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		if (webClient.canGoBack()) {
			webClient.goBack();
		} else {
			super.handleBack();
		}
	}

	@Override
	protected void setContentLayout() {
		setContentView(R.layout.newspaper_webview);
	}

	@Override
	protected void initViews() {
		titleView = (TextView) findViewById(R.id.tvTitle);
	}
}

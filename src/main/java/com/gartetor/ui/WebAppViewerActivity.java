package com.gartetor.ui;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.gartetor.document.WebViewerParams;

/** Shows the page of the "webViewerParams" extra, with its title, zoomable when the params say so. */
public class WebAppViewerActivity extends Activity {

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebViewerParams params = getIntent().getParcelableExtra("webViewerParams");
		webView = new WebView(this);
		webView.setWebViewClient(new WebViewClient());
		setContentView(webView);
		if (params != null) {
			setTitle(params.getTitle());
			webView.getSettings().setBuiltInZoomControls(params.isScalability());
			// offline download's saved channel pages are files, which WebView refuses by default from API 30
			webView.getSettings().setAllowFileAccess(true);
			webView.loadUrl(params.getUrl());
		}
	}

	/** Back goes back through the pages followed, then closes. */
	@Override
	public void onBackPressed() {
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}
}

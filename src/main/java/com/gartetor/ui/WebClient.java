package com.gartetor.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import com.chaoxing.core.ResourceUtils;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * Drives the X5 WebView of a web screen: the view with id "webview" in the activity's layout, and
 * the progress view "pbWebLoading" (if the layout has one), shown while a page loads. Page events
 * go to the WebViewListener; without one, links load in the same view.
 */
public class WebClient {

	private final WebView webView;
	private final View loadingView;
	private WebViewListener listener;

	public WebClient(Activity activity) {
		webView = (WebView) activity.findViewById(ResourceUtils.getId(activity, "webview"));
		loadingView = activity.findViewById(ResourceUtils.getId(activity, "pbWebLoading"));
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return listener != null && listener.onOverridUrlLoading(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				showLoading();
				if (listener != null) {
					listener.onPageStarted(view, url, favicon);
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				hideLoading();
				if (listener != null) {
					listener.onPageFinished(view, url);
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				hideLoading();
				if (listener != null) {
					listener.onReceivedError(view, errorCode, description, failingUrl);
				}
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				if (listener != null) {
					listener.onReceivedSslError(view, handler, error);
				} else {
					handler.cancel();
				}
			}

			@Override
			public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
				if (listener != null) {
					listener.onUpdateVisitedHistory(view, url, isReload);
				}
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				if (listener != null) {
					listener.onReceivedTitle(view, title);
				}
			}
		});
	}

	public void setWebViewListener(WebViewListener listener) {
		this.listener = listener;
	}

	public void loadUrl(String url) {
		webView.loadUrl(url);
	}

	public void evaluateScript(String script) {
		webView.evaluateJavascript(script, null);
	}

	public boolean canGoBack() {
		return webView.canGoBack();
	}

	public void goBack() {
		webView.goBack();
		if (listener != null) {
			listener.onGoBackOrForward(-1);
		}
	}

	public void showLoading() {
		if (loadingView != null) {
			loadingView.setVisibility(View.VISIBLE);
		}
	}

	private void hideLoading() {
		if (loadingView != null) {
			loadingView.setVisibility(View.GONE);
		}
	}

	/** Stops the page and frees the view; the client is not used after this. */
	public void destroy() {
		listener = null;
		webView.stopLoading();
		if (webView.getParent() instanceof ViewGroup) {
			((ViewGroup) webView.getParent()).removeView(webView);
		}
		webView.destroy();
	}

	public void release() {
		destroy();
	}
}

package com.gartetor.ui;

import android.graphics.Bitmap;

import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.WebView;

/**
 * WebViewClient监听器 <br>
 * 封装 WebViewClient
 **/
public abstract class WebViewListener {

	/**
	 * 当网页将要加载新的URL时调用
	 */
	public abstract boolean onOverridUrlLoading(WebView view, String url);

	/**
	 * 网页前进或后退时调用
	 */
	public void onGoBackOrForward(int steps) {
	}

	/**
	 * 当网页开始加载时调用
	 */
	public abstract void onPageStarted(WebView view, String url, Bitmap favicon);

	/**
	 * 当网页加载完毕时调用
	 */
	public abstract void onPageFinished(WebView view, String url);

	/**
	 * 当网页收到错误时调用
	 */
	public abstract void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl);

	/**
	 * 当网页收到"SSL錯誤"时调用
	 */
	public abstract void onReceivedSslError(WebView view,
			SslErrorHandler handler, SslError error);

	/**
	 * 收到网页标题时调用
	 */
	public void onReceivedTitle(WebView view, String title) {
	}

	/**
	 * 访问历史记录更新时调用
	 */
	public void onUpdateVisitedHistory(WebView view, String url,
			boolean isReload) {
	}
}

/*
 * Pull-to-refresh container around the WebView from the com.tencent.smtt SDK. A pull reloads the
 * page, and the refresh ends when the page reports full progress. Every constructor installs the
 * shared reload listener and this instance's chrome client after the base class has built the
 * child view. Pull readiness compares the web scroll offset with the scaled content height. On API
 * 9 and later, the child's over-scroll and scroll-computation calls go to an optional
 * OnScrollChangedListener and to OverScrollHelper.
 */
package com.gartetor.refresh;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import com.gartetor.core.R;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

public class PullToRefreshWebView extends PullToRefreshBase {
	/**
	 * Kept static because it holds no state and only reloads the view that fired the refresh.
	 */
	private static final OnRefreshListener<WebView> reloadListener = new OnRefreshListener<WebView>() {
		@Override
		public void onRefresh(PullToRefreshBase<WebView> refreshView) {
			refreshView.getRefreshableView().reload();
		}
	};

	/**
	 * Per instance because it ends this wrapper's refresh; progress values below 100 are ignored.
	 */
	private final WebChromeClient chromeClient = new WebChromeClient() {
		public void onProgressChanged(WebView view, int progress) {
			if (progress == 100) {
				onRefreshComplete();
			}
		}
	};

	private OnScrollChangedListener scrollListener;
	private WebView webView;

	public PullToRefreshWebView(Context context) {
		super(context);
		// Runs after super returns, so chromeClient's field initializer has run. The cast relies
		// on createRefreshableView having produced a WebView.
		setOnRefreshListener(reloadListener);
		((WebView) refreshableView).setWebChromeClient(chromeClient);
	}

	public PullToRefreshWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnRefreshListener(reloadListener);
		((WebView) refreshableView).setWebChromeClient(chromeClient);
	}

	public PullToRefreshWebView(Context context, Mode mode) {
		super(context, mode);
		setOnRefreshListener(reloadListener);
		((WebView) refreshableView).setWebChromeClient(chromeClient);
	}

	public PullToRefreshWebView(Context context, Mode mode, AnimationStyle animStyle) {
		super(context, mode, animStyle);
		setOnRefreshListener(reloadListener);
		((WebView) refreshableView).setWebChromeClient(chromeClient);
	}

	@Override
	public final Orientation getPullToRefreshScrollDirection() {
		return Orientation.VERTICAL;
	}

	@Override
	protected View createRefreshableView(Context context, AttributeSet attrs, int viewStyle) {
		return createWebView(context, attrs, viewStyle);
	}

	protected WebView createWebView(Context context, AttributeSet attrs, int viewStyle) {
		// API 9 and later gets the over-scroll subclass; both choices receive the R.id.webview id.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			webView = new OverScrollWebView(context, attrs);
		} else {
			webView = new WebView(context, attrs);
		}
		webView.setId(R.id.webview);
		return webView;
	}

	public WebView getWebView() {
		return webView;
	}

	@Override
	protected boolean isReadyForPullStart() {
		// Pulling from the start is allowed only at exactly the top of the page.
		return ((WebView) refreshableView).getWebScrollY() == 0;
	}

	@Override
	protected boolean isReadyForPullEnd() {
		// Content height times scale gives pixels, floored. For example, 1000 at scale 1.5 is
		// 1500; with a 800-pixel frame, pulling from the end is ready once the scroll offset
		// reaches 700.
		float contentHeight = (float) (Math.floor(((WebView) refreshableView).getContentHeight() * ((WebView) refreshableView).getScale()));
		int frameHeight = ((WebView) refreshableView).getHeight();
		return ((WebView) refreshableView).getWebScrollY() >= (contentHeight - frameHeight);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// The base state is restored first, then the WebView's own state from the same Bundle;
		// saving uses the same order.
		super.onRestoreInstanceState(savedInstanceState);
		((WebView) refreshableView).restoreState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle saveState) {
		super.onSaveInstanceState(saveState);
		((WebView) refreshableView).saveState(saveState);
	}

	public void setOnScrollListener(OnScrollChangedListener onScrollListener) {
		scrollListener = onScrollListener;
	}

	public interface OnScrollChangedListener {
		public void onScrollChanged(int deltaX, int deltaY, int scrollX, int scrollY,
				int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent);
	}

	@TargetApi(9)
	final class OverScrollWebView extends WebView {
		/**
		 * Passed to OverScrollHelper.handleOverScrollInRange with every over-scroll event.
		 */
		static final int OVERSCROLL_DIVIDER = 2;
		static final float OVERSCROLL_SCALE = 1.5f;

		public OverScrollWebView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY,
				int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {

			boolean returnValue = super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
					maxOverScrollX, maxOverScrollY, isTouchEvent);

			// The listener receives the raw over-scroll arguments before the helper acts on them.
			if (scrollListener != null) {
				scrollListener.onScrollChanged(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
						maxOverScrollX, maxOverScrollY, isTouchEvent);
			}

			// Let the helper apply the pull-to-refresh over-scroll within the content range
			OverScrollHelper.handleOverScrollInRange(PullToRefreshWebView.this, deltaX, scrollX, deltaY, scrollY,
					getOverScrollRange(), OVERSCROLL_DIVIDER, OVERSCROLL_SCALE, isTouchEvent);

			return returnValue;
		}

		@Override
		public void computeScroll() {
			// After each scroll computation the listener gets all-zero values with the touch flag
			// true, so this call carries no positions.
			super.computeScroll();
			if (scrollListener != null) {
				scrollListener.onScrollChanged(0, 0, 0, 0, 0, 0, 0, 0, true);
			}
		}

		/**
		 * Scaled content height minus the height inside the padding, clamped at 0. For example,
		 * 1500 − (800 − 10 − 10) = 720, while content shorter than the view gives 0.
		 */
		private int getOverScrollRange() {
			return (int) Math.max(0, Math.floor(((WebView) refreshableView).getContentHeight()
					* ((WebView) refreshableView).getScale())
					- (getHeight() - getPaddingBottom() - getPaddingTop()));
		}
	}

}

/*
 * Extends the pull-to-refresh list with a footer that pages in more data. onScroll records the
 * visible range. When scrolling settles with the last item showing, hasMoreData set and no page
 * loading, the list sets loadingNextPage, shows the footer and calls the OnLoadNextPageListener.
 * The caller reports the result through updateFooter or hideFooter. That clears loadingNextPage,
 * sets the footer text, and 300 ms later asks for another page if fewer than 5 rows remain past
 * the last visible one, so a short page keeps filling the screen.
 */
package com.gartetor.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.gartetor.core.R;
import com.gartetor.util.StringUtils2;
import com.gartetor.util.ThemeUtils;

/**
 * 下拉刷新和自动加载的ListView
 * 
 */
public class PullToRefreshAndLoadListView extends PullToRefreshListView {

	private OnLoadNextPageListener loadNextPageListener;

	private boolean loadingNextPage;
	private boolean hasMoreData;

	private int lastVisibleItem;
	private int totalCount;
	private int visibleCount;

	private TextView footerText;
	private View footerProgressBar;
	private int footerMode;

	private Handler handler = new Handler();
	protected View footerView;
	private View loadMoreContainer;

	public PullToRefreshAndLoadListView(Context context) {
		super(context);
		initFooter();
	}

	public PullToRefreshAndLoadListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initFooter();
	}

	public PullToRefreshAndLoadListView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initFooter();
	}

	private void initFooter(){
		footerView = LayoutInflater.from(getContext())
				.inflate(R.layout.listview_footer_common, null);
		
		loadMoreContainer = footerView.findViewById(R.id.rlWaitMore);
		footerProgressBar = footerView.findViewById(R.id.head_progressBar);
		footerText = (TextView) footerView.findViewById(R.id.tv_loading);
		setFooterEnabled(true);
		// The footer is attached but hidden until a load starts.
		footerView.setVisibility(View.GONE);
	}
	
	public void setFooterEnabled(boolean enabled) {
		if (enabled) {
			// Only adds when no footer is attached, so repeated enabling never adds a second copy.
			if (getFooterViewsCount() == 0) {
				addFooterView(footerView);
			}
			setFooterDividersEnabled(false);
		} else {
			removeFooterView(footerView);
			setFooterDividersEnabled(true);
		}
	}

	/**
	 * Removing first ensures the footer is attached exactly once after the re-add.
	 */
	public void changeHeaderViewByState() {
		removeFooterView(footerView);
		addFooterView(footerView);
		setFooterDividersEnabled(false);
	}

	public boolean fireOnRefresh() {
		// True when the items do not all fit on screen, e.g. 30 total against 10 visible.
		return totalCount > visibleCount;
	}

	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		// One past the last visible index: first 20 with 10 visible gives 30, which equals a total
		// of 30 at the bottom.
		lastVisibleItem = firstVisibleItem + visibleItemCount;
		this.visibleCount = visibleItemCount;
		this.totalCount = totalItemCount;
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
		super.onScrollStateChanged(view, scrollState);
		if (totalCount == lastVisibleItem && scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
			if (hasMoreData && !loadingNextPage) {
				loadingNextPage = true;
				footerView.setVisibility(View.VISIBLE);
				if (loadNextPageListener != null) {
					loadNextPageListener.onLoadNextPage();
				}
			}
		}
	}

	public void hideFooter() {
		updateFooter(false, null);
	}
	
	public void updateFooter(boolean enableGetMore, String footerTxt) {
		loadingNextPage = false;
		if (enableGetMore) {
			// The footer shows only when the list is non-empty and overflows the screen, i.e.
			// there are fewer child views than items.
			if (getChildCount() < getCount() && getChildCount() != 0) {
				footerView.setVisibility(View.VISIBLE);
				footerProgressBar.setVisibility(View.GONE);
				// Explicit text wins; otherwise it shows loading while more data exists, or the
				// end-of-list text.
				if (!StringUtils2.isEmpty(footerTxt)) {
					footerText.setText(footerTxt);
				} else {
					if (hasMoreData) {
						footerText.setText(R.string.listview_loading);
					} else {
						footerText.setText(getContext().getString(R.string.list_end));
					}
				}
			} else {
				footerView.setVisibility(View.GONE);
			}
		} else {
			footerView.setVisibility(View.GONE);
		}
		// Runs even when the footer is hidden. Example: 40 items with the last visible at 37
		// leaves 3, under 5, so the next page is requested.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (hasMoreData && !loadingNextPage
						&& loadNextPageListener != null
						&& getCount() - getLastVisiblePosition() < 5) {
					loadingNextPage = true;
					loadNextPageListener.onLoadNextPage();
				}
			}
		}, 300);
	}

	public boolean isLoadingNextPage() {
		return loadingNextPage;
	}

	public void setLoadingNextPage(boolean loadingNextPage) {
		this.loadingNextPage = loadingNextPage;
	}

	public void setHasMoreData(boolean hasMoreData) {
		this.hasMoreData = hasMoreData;
	}

	public boolean isHasMoreData() {
		return hasMoreData;
	}

	public OnLoadNextPageListener getLoadNextPageListener() {
		return loadNextPageListener;
	}

	public void setLoadNextPageListener(OnLoadNextPageListener loadNextPageListener) {
		this.loadNextPageListener = loadNextPageListener;
	}

	public void setThemeMode(int theme) {
		// loadMoreContainer is not checked, but it is set together with these two in initFooter.
		if(footerView != null && footerText != null){
			footerText.setTextColor(ThemeUtils.getThemeColor(getContext(), R.color.CommentTextColor3, theme));
			loadMoreContainer.setBackgroundResource(ThemeUtils.getThemeResId(getContext(), R.color.background, theme));
			setTopTextColor(ThemeUtils.getThemeColor(getContext(), R.color.CommentTextColor, theme));
		}
	}
	
	public interface OnLoadNextPageListener {
		void onLoadNextPage();
	}
}

/*
 * Shows a header above the list that the user drags down to trigger a refresh. init inflates and
 * measures the header, then hides it behind a negative top padding. onScroll records the first
 * visible item so that a pull can only begin with the list at the top. onTouchEvent moves a state
 * machine through DONE, PULL, RELEASE and REFRESHING and calls changeHeaderViewByState to redraw
 * the header after each change. Touch-driven refresh works only after setOnRefreshListener, and
 * the caller ends a refresh with onRefreshComplete.
 */
package com.gartetor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gartetor.core.R;
import com.gartetor.util.LogUtils;

import java.util.Date;

/**
 * 可下拉加载的listview
 */
public class PullToRefreshListView extends ListView implements AbsListView.OnScrollListener {
	private final static String TAG = "PullToRefreshListView";

	/**
	 * Gesture states. REFRESHING and LOADING make onTouchEvent skip every transition until the
	 * state leaves them.
	 */
	private final static int STATE_RELEASE = 0;
	private final static int STATE_PULL = 1;
	private final static int STATE_REFRESHING = 2;
	private final static int STATE_DONE = 3;
	private final static int STATE_LOADING = 4;  
	private final static int DEFAULT_STATE = STATE_DONE;

	private LayoutInflater inflater;

	private View headerView;
	private TextView tipsTextView;
	private TextView lastUpdatedTextView;
	private ImageView arrowImageView;
	private ProgressBar progressBar;

	private RotateAnimation flipAnimation;
	private RotateAnimation reverseFlipAnimation;

	/**
	 * Whether startY holds the anchor of the current gesture; cleared on UP and CANCEL so the next
	 * gesture records a fresh one.
	 */
	private boolean isRecorded;

	private int headerWidth;
	private int headerHeight;

	private int startY;  // y touch events begin at
	private int firstItemIndex;

	private int state; // listView current scroll state
	/**
	 * Set on entering RELEASE so that falling back to PULL plays the reverse arrow animation once,
	 * after which changeHeaderViewByState clears it.
	 */
	private boolean isBack;

	private OnRefreshListener onRefreshListener;
	private  OnScrollListener onScrollListener;



	public PullToRefreshListView(Context context) {
		super(context);
		init(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}


	private boolean refreshable;

	private void init(Context paramContext) {
		inflater = LayoutInflater.from(paramContext);

		headerView = inflater.inflate(R.layout.pull_to_refresh_header1, null);
		arrowImageView = (ImageView) headerView.findViewById(R.id.head_arrowImageView);
		progressBar = (ProgressBar) headerView.findViewById(R.id.head_progressBar);
		tipsTextView = (TextView) headerView.findViewById(R.id.head_tipsTextView);
		lastUpdatedTextView = (TextView) headerView.findViewById(R.id.head_lastUpdatedTextView);

		// The header is measured before it is attached, so headerHeight is known for the hiding
		// padding and the pull thresholds.
		measureView(headerView);
		headerHeight = headerView.getMeasuredHeight();
		headerWidth = headerView.getMeasuredWidth();

		// A top padding of minus the header height pushes the header fully out of view; pulling
		// raises this padding towards zero.
		headerView.setPadding(0, -1 * headerHeight, 0, 0);
		headerView.invalidate();
		LogUtils.log(TAG, "sizewidth:" + headerWidth + " height:" + headerHeight);

		setHeaderDividersEnabled(false);
		// Registers through super because the override below only stores the caller's listener,
		// and onScroll must still run to track firstItemIndex.
		super.setOnScrollListener(this);

		// Type 1 is Animation.RELATIVE_TO_SELF, so the arrow spins about its centre, and fillAfter
		// keeps it turned once the animation ends.
		flipAnimation = new RotateAnimation(0.0F, 180.0F, 1, 0.5F, 1, 0.5F);
		flipAnimation.setInterpolator(new LinearInterpolator());
		flipAnimation.setDuration(250L);
		flipAnimation.setFillAfter(true);

		reverseFlipAnimation = new RotateAnimation(180.0F, 0.0F, 1, 0.5F, 1,
				0.5F);
		reverseFlipAnimation.setInterpolator(new LinearInterpolator());
		reverseFlipAnimation.setDuration(200L);
		reverseFlipAnimation.setFillAfter(true);

		state = STATE_DONE;

		refreshable = false;
	}

	/**
	 * Stores the external listener instead of replacing this class, and both scroll callbacks
	 * forward to it.
	 */
	@Override
	public void setOnScrollListener(OnScrollListener paramOnScrollListener) {
		onScrollListener = paramOnScrollListener;
	}
	
	/**
	 * Adds the header that init inflated and marks it selectable; init does not add it.
	 */
	public void addHeader() {
		addHeaderView(headerView, null, true);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// A value of 0 means the top row is visible, which is the condition for anchoring a pull.
		firstItemIndex = firstVisibleItem;
		if (onScrollListener != null)
			onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount,
					totalItemCount);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (onScrollListener != null)
			onScrollListener.onScrollStateChanged(view, scrollState);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (refreshable) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Records the anchor only when the list is scrolled to the top; otherwise MOVE may
				// record it later, once the top is reached.
				if (firstItemIndex == 0 && !isRecorded) {
					isRecorded = true;
					startY = (int) event.getY();
					LogUtils.log(TAG, "在down时候记录当前位置‘");
				}
				break;

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// On release, PULL falls back to DONE and RELEASE becomes REFRESHING and notifies
				// the listener, while a refresh already in progress is left alone.
				if (state != STATE_REFRESHING && state != STATE_LOADING) {
					int tempState = state;
					// 由下拉刷新状态，到done状态
					if (state == STATE_PULL) {
						state = STATE_DONE;
						changeHeaderViewByState();

						LogUtils.log(TAG, "由下拉刷新状态，到done状态");
					}

					// 由松开刷新状态，到正在刷新状态
					if (state == STATE_RELEASE) {
						state = STATE_REFRESHING;
						changeHeaderViewByState();
						
						fireOnRefresh();

						LogUtils.log(TAG, "由松开刷新状态，到done状态");
					}
				}

				isRecorded = false;
				isBack = false;

				break;

			case MotionEvent.ACTION_MOVE:
				// Pull distance is divided by 3 as resistance; with headerHeight 60, a drag of 90
				// px gives 30 and stays in PULL, and 180 px gives 60 and enters RELEASE.
				int tempY = (int) event.getY();

				if (!isRecorded && firstItemIndex == 0) {
					LogUtils.log(TAG, "在move时候记录下位置");
					isRecorded = true;
					startY = tempY;
				}

				// Moves made during a refresh, or before an anchor exists, change nothing here but
				// still reach super below.
				if (state == STATE_REFRESHING || !isRecorded || state == STATE_LOADING)
					break;

				// 可以松手去刷新了
				if (state == STATE_RELEASE) {

					// Keeps the list pinned to its first row while the header is being dragged.
					setSelection(0);

					// 往上推了，推到了屏幕足够掩盖head的程度，但是还没有推到全部掩盖的地步
					if (((tempY - startY) / 3 < headerHeight)
							&& (tempY - startY) > 0) {
						state = STATE_PULL;
						changeHeaderViewByState();

						LogUtils.log(TAG, "由松开刷新状态转变到下拉刷新状态");
					}

					// 一下子推到顶了
					else if (tempY - startY <= 0) {
						state = STATE_DONE;
						changeHeaderViewByState();

						LogUtils.log(TAG, "由松开刷新状态转变到done状态");
					}
				}

				// 还没有到达显示松开刷新的时候,DONE或者是PULL_To_REFRESH状态
				if (state == STATE_PULL) {

					setSelection(0);

					// 下拉到可以进入RELEASE_TO_REFRESH的状态
					if ((tempY - startY) / 3 >= headerHeight) {
						state = STATE_RELEASE;
						isBack = true;
						changeHeaderViewByState();

						LogUtils.log(TAG, "由done或者下拉刷新状态转变到松开刷新");
					}
					// 上推到顶了
					else if (tempY - startY <= 0) {
						state = STATE_DONE;
						changeHeaderViewByState();

						LogUtils.log(TAG, "由DOne或者下拉刷新状态转变到done状态");
					}
				}

				// done状态下
				if (state == STATE_DONE) {
					// Any downward move from the anchor starts a pull, and the padding update
					// below then applies in the same event.
					if (tempY - startY > 0) {
						state = STATE_PULL;
						changeHeaderViewByState();
					}
				}

				// 更新headView的size
				if (state == STATE_PULL) {
					// With headerHeight 60 and a drag of 90, the padding is 30 - 60 = -30, so half
					// of the header shows.
					headerView.setPadding(0,
							(tempY - startY) / 3 - headerHeight, 0, 0);
				}

				// 更新headView的paddingTop
				if (state == STATE_RELEASE) {
					headerView.setPadding(0,
							(tempY - startY) / 3 - headerHeight, 0, 0);
				}

				break;
			}
		}

		// Every event still reaches ListView, so normal scrolling and clicks keep working
		// alongside the pull logic.
		return super.onTouchEvent(event);

	}

	// 当状态改变时候，调用该方法，以更新界面
	private void changeHeaderViewByState() {
		switch (state) {
		case STATE_RELEASE:
			arrowImageView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			tipsTextView.setVisibility(View.VISIBLE);

			arrowImageView.clearAnimation();
			arrowImageView.startAnimation(flipAnimation);

			tipsTextView.setText(getContext().getString(R.string.pull_to_refresh_release_label2));
			LogUtils.log(TAG, "当前状态，松开刷新");
			break;
		case STATE_PULL:
			arrowImageView.setImageResource(R.drawable.icon_refresh);
			progressBar.setVisibility(View.GONE);
			tipsTextView.setVisibility(View.VISIBLE);
			arrowImageView.clearAnimation();
			arrowImageView.setVisibility(View.VISIBLE);
			// 是由RELEASE_To_REFRESH状态转变来的
			if (isBack) {
				isBack = false;
				arrowImageView.clearAnimation();
				arrowImageView.startAnimation(reverseFlipAnimation);

				tipsTextView.setText(getContext().getString(R.string.pull_to_refresh_pull_label));
			} else {
				tipsTextView.setText(getContext().getString(R.string.pull_to_refresh_pull_label));
			}
			LogUtils.log(TAG, "当前状态，下拉刷新");

			break;

		case STATE_REFRESHING:
			// Zero padding keeps the header fully visible for the whole refresh.
			headerView.setPadding(0, 0, 0, 0);
			progressBar.setVisibility(View.VISIBLE);
			arrowImageView.clearAnimation();
			arrowImageView.setVisibility(View.GONE);
			tipsTextView.setText(getContext().getString(R.string.pull_to_refresh_refreshing_label2));

			LogUtils.log(TAG, "当前状态,正在刷新...");
			break;
		case STATE_LOADING:
			break;
		case STATE_DONE:
			// Restores the hiding padding that init set.
			headerView.setPadding(0, -1 * headerHeight, 0, 0);

			progressBar.setVisibility(View.GONE);
			arrowImageView.clearAnimation();
			arrowImageView.setImageResource(R.drawable.refresh_completed);
			tipsTextView.setText(getContext().getString(R.string.pull_to_refresh_pull_label));

			LogUtils.log(TAG, "当前状态，done");
			break;
		}
	}

	public void setOnRefreshListener(OnRefreshListener refreshListener) {
		onRefreshListener = refreshListener;
		// Enables the touch handling in onTouchEvent, which stays off until a listener is set.
		refreshable = true;
	}

	public interface OnRefreshListener {
		public void onRefresh();
	}

	public void onRefreshComplete() {
		// Does nothing if no refresh is active. Otherwise it stamps the update time, hides the
		// header and returns to the first row.
		if (state != STATE_DONE) {
			state = STATE_DONE;

			lastUpdatedTextView.setText("最近更新:" + new Date().toLocaleString());
			changeHeaderViewByState();
			
			invalidateViews();
			
			setSelection(0);
		}
	}

	private void fireOnRefresh() {
		if (onRefreshListener != null)
			onRefreshListener.onRefresh();
	}
	
	public boolean isRefreshing() {
		// Reports only touch-triggered or startRefresh refreshes, because STATE_LOADING is checked
		// separately.
		return state == STATE_REFRESHING;
	}
	
	/**
	 * 直接进入刷新状态并通知监听器
	 */
	public void startRefresh() {
		// Skips the gesture and the refreshable flag, showing the spinner and calling the listener
		// right away.
		state = STATE_REFRESHING;
		changeHeaderViewByState();
		
		fireOnRefresh();
	}

	// 计算headView的width及height值
	private void measureView(View child) {
		// Views inflated with a null parent have no layout params, so full width and wrapped
		// height are assumed.
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,	ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		// A width spec built from size 0 with no padding. The height is exact only for a positive
		// fixed height and is unspecified otherwise, so the measured height is the header's
		// natural height.
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
					MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}

	
	
	/**
	 * Overloads ListView.setAdapter(ListAdapter) rather than overriding it, so the update stamp is
	 * set only when the static type is BaseAdapter.
	 */
	public void setAdapter(BaseAdapter adapter) {
		lastUpdatedTextView.setText("最近更新:" + new Date().toLocaleString());
		super.setAdapter(adapter);
	}

	public int getFirstItemIndex() {
		return firstItemIndex;
	}
	
	public void setTopTextColor(int color) {
		tipsTextView.setTextColor(color);
	}
}

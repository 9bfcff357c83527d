/*
 * Turns a downward drag from the top of the scroll range into a pull-to-refresh gesture. The
 * header's top padding moves from -headerHeight (hidden) toward 0 at a third of the finger's
 * travel, and its text switches between the pull and release prompts. Letting go past the header's
 * full height enters the refreshing state and calls the listener. The caller must call
 * onRefreshComplete to hide the header again. Pulling does nothing until addRefreshHeaderView has
 * run after the child exists and a listener is set.
 */
package com.gartetor.yueduxian.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.gartetor.yueduxian.R;

import java.util.Date;

/**
 * A ScrollView whose content can be pulled down past its top to refresh it. Its one child is a
 * ViewGroup; {@link #addRefreshHeaderView()} puts the pull header (hidden) at the top of it.
 */
public class PullToRefreshScrollView extends ScrollView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private static final int STATE_DONE = 0;
	private static final int STATE_PULL = 1;
	private static final int STATE_RELEASE = 2;
	private static final int STATE_REFRESHING = 3;
	/** The finger moves this many pixels for each pixel the header shows. */
	private static final int RATIO = 3;

	private View headerView;
	private TextView tipsTextView;
	private TextView lastUpdatedTextView;
	private ProgressBar progressBar;
	/**
	 * Measured once and used twice: as the negative padding that hides the header, and as the pull
	 * distance at which releasing triggers a refresh.
	 */
	private int headerHeight;
	private int state = STATE_DONE;
	/**
	 * A value of -1 means no pull is being tracked in the current gesture.
	 */
	private float startY = -1;
	private OnRefreshListener onRefreshListener;

	public PullToRefreshScrollView(Context context) {
		super(context);
	}

	public PullToRefreshScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void addRefreshHeaderView() {
		// Repeated calls would insert a second header, and with no child there is nothing to
		// insert into, so both cases return.
		if (headerView != null || getChildCount() == 0) {
			return;
		}
		headerView = LayoutInflater.from(getContext()).inflate(R.layout.pull_to_refresh_header1, null);
		tipsTextView = (TextView) headerView.findViewById(R.id.head_tipsTextView);
		lastUpdatedTextView = (TextView) headerView.findViewById(R.id.head_lastUpdatedTextView);
		progressBar = (ProgressBar) headerView.findViewById(R.id.head_progressBar);
		// The header is measured unconstrained before any layout, so its natural height is known
		// before it is hidden.
		headerView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headerHeight = headerView.getMeasuredHeight();
		((ViewGroup) getChildAt(0)).addView(headerView, 0, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		showState(STATE_DONE);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		onRefreshListener = listener;
	}

	public boolean isRefreshing() {
		return state == STATE_REFRESHING;
	}

	public void onRefreshComplete() {
		if (state != STATE_DONE) {
			// The last-updated text is written only after a pull or refresh, and uses the device's
			// locale format.
			lastUpdatedTextView.setText(getContext().getString(R.string.pull_to_refresh_updated,
					new Date().toLocaleString()));
			showState(STATE_DONE);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// While refreshing, touches only scroll the view normally; a second pull cannot start
		// another refresh.
		if (headerView == null || onRefreshListener == null || state == STATE_REFRESHING) {
			return super.onTouchEvent(event);
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A pull can begin on the down event only if the content is already at its top.
			startY = getScrollY() == 0 ? event.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			// A gesture that began lower down becomes a pull once the scroll reaches the top; it
			// is measured from that point.
			if (startY < 0 && getScrollY() == 0) {
				startY = event.getY();
			}
			if (startY >= 0) {
				// Example: the finger is 300 px below startY, so pulled is 100. With an 80 px
				// header, the top padding becomes 20 and the state becomes release.
				int pulled = (int) (event.getY() - startY) / RATIO;
				if (pulled > 0) {
					headerView.setPadding(0, pulled - headerHeight, 0, 0);
					showTips(pulled >= headerHeight ? STATE_RELEASE : STATE_PULL);
					// The move is consumed so that ScrollView does not also scroll while the
					// header is being pulled.
					return true;
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			startY = -1;
			// Letting go after passing the header height starts the refresh. The header stays
			// fully shown until onRefreshComplete.
			if (state == STATE_RELEASE) {
				showState(STATE_REFRESHING);
				onRefreshListener.onRefresh();
				return true;
			}
			if (state == STATE_PULL) {
				showState(STATE_DONE);
			}
			break;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Changes only the state and the text; the caller has already set the padding from the pull
	 * distance.
	 */
	private void showTips(int newState) {
		state = newState;
		progressBar.setVisibility(View.GONE);
		tipsTextView.setText(newState == STATE_RELEASE ? R.string.pull_to_refresh_release_label2
				: R.string.pull_to_refresh_pull_label);
	}

	/**
	 * Only the refreshing state shows the whole header and the progress bar. Every other state
	 * hides the header and resets the prompt.
	 */
	private void showState(int newState) {
		state = newState;
		if (newState == STATE_REFRESHING) {
			headerView.setPadding(0, 0, 0, 0);
			progressBar.setVisibility(View.VISIBLE);
			tipsTextView.setText(R.string.pull_to_refresh_refreshing_label2);
		} else {
			headerView.setPadding(0, -headerHeight, 0, 0);
			progressBar.setVisibility(View.GONE);
			tipsTextView.setText(R.string.pull_to_refresh_pull_label);
		}
	}
}

/*
 * Pull-to-refresh container whose scrolling child is an ExpandableListView and whose pull
 * direction is always vertical. The base class asks createRefreshableView for the child. The
 * factory picks a custom widget, an over-scroll-aware list or a plain list by view style and API
 * level. The nested list classes are inner classes so they can reach the wrapper. They send public
 * empty-view calls up to it, and their over-scroll events go to OverScrollHelper.
 */
package com.gartetor.refresh;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListView;

import com.gartetor.refresh.internal.EmptyViewCallback;
import com.gartetor.widget.ExpandableListWidget;

public class PullToRefreshExpandableListView extends PullToRefreshAdapterViewBase {

	public PullToRefreshExpandableListView(Context context) {
		super(context);
	}

	public PullToRefreshExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullToRefreshExpandableListView(Context context, Mode mode) {
		super(context, mode);
	}

	public PullToRefreshExpandableListView(Context context, Mode mode, AnimationStyle style) {
		super(context, mode, style);
	}

	@Override
	public final Orientation getPullToRefreshScrollDirection() {
		return Orientation.VERTICAL;
	}
	
	@Override
	protected View createRefreshableView(Context context, AttributeSet attrs, int viewStyle) {
		return createExpandableListView(context, attrs, viewStyle);
	}
	
	/**
	 * viewStyle 1 always gets ExpandableListWidget; other styles get the over-scroll list on API 9
	 * and later, else the basic list.
	 */
	protected ExpandableListView createExpandableListView(Context context, AttributeSet attrs, int viewStyle) {
		final ExpandableListView expandableListView;

		if (viewStyle == 1) {
			expandableListView = new ExpandableListWidget(context, attrs);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			expandableListView = new OverScrollExpandableListView(context, attrs);
		} else {
			expandableListView = new BasicExpandableListView(context, attrs);
		}
		// All three choices get the android.R.id.list id.
		expandableListView.setId(android.R.id.list);
		return expandableListView;
	}

	/**
	 * setEmptyView is sent on to the wrapper, while setEmptyViewInternal reaches
	 * ExpandableListView's own implementation. This lets the empty-view callback set the view
	 * without looping back into the wrapper.
	 */
	class BasicExpandableListView extends ExpandableListView implements EmptyViewCallback {
		public BasicExpandableListView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}
		
		public void setEmptyView(View emptyView) {
			PullToRefreshExpandableListView.this.setEmptyView(emptyView);
		}

		public void setEmptyViewInternal(View emptyView) {
			super.setEmptyView(emptyView);
		}
	}
	
	@TargetApi(9)
	public class OverScrollExpandableListView extends BasicExpandableListView {

		public OverScrollExpandableListView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		/**
		 * The list's own over-scroll runs first and its return value is passed through unchanged;
		 * the helper then gets the same deltas, positions and touch flag.
		 */
		@Override
		protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
				int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {

			final boolean returnValue = super.overScrollBy(deltaX, deltaY, scrollX, scrollY,
					scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);

			// Does all of the hard work...
			OverScrollHelper.handleOverScroll(PullToRefreshExpandableListView.this, deltaX, scrollX,
					deltaY, scrollY, isTouchEvent);

			return returnValue;
		}
	}

}

/*
 * A ViewPager whose drag paging can be switched off. While the flag is set, move events are
 * neither intercepted nor handled, so finger drags do not turn pages. Every other action still
 * reaches the normal pager handling.
 */
package com.gartetor.yueduxian.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ForbidenScrollViewPager extends ViewPager {

	private boolean isForbidenScroll;

	public ForbidenScrollViewPager(Context context, AttributeSet attr) {
		super(context, attr);
	}

	public ForbidenScrollViewPager(Context context) {
		this(context, null);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		// When scrolling is allowed, this case falls through to the default branch on purpose.
		case MotionEvent.ACTION_MOVE:// 移动
			if (isForbidenScroll()) {
				return false;
			}
		default:
			return super.onInterceptTouchEvent(ev);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:// 移动
			if (isForbidenScroll()) {
				return false;
			}
		default:
			return super.onTouchEvent(ev);
		}
	}

	public boolean isForbidenScroll() {
		return isForbidenScroll;
	}

	public void setForbidenScroll(boolean isForbidenScroll) {
		this.isForbidenScroll = isForbidenScroll;
	}
}

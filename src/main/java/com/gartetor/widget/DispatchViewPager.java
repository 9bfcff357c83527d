/*
 * A ViewPager that decides, gesture by gesture, whether its parent may take the touch stream, and
 * ignores touches entirely unless setCanScroll(true) was called. On down it blocks the parent. On
 * each move it keeps blocking while the drag is mostly horizontal or has drifted less than 5 px
 * vertically, and otherwise lets the parent take over. Cancel releases the parent.
 */
package com.gartetor.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class DispatchViewPager extends ViewPager{

	private float downX;
	private float downY;
	/**
	 * False by default, so the pager does not swipe until enabled.
	 */
	private boolean canScroll;
	
	public DispatchViewPager(Context context) {
		super(context);
	}
	
	public DispatchViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch(ev.getAction()){
		case MotionEvent.ACTION_DOWN:
		{
			downX = ev.getX();
			downY = ev.getY();
			getParent().requestDisallowInterceptTouchEvent(true);
		}
			break;
		case MotionEvent.ACTION_MOVE:
		{
			// Example: dx=30, dy=10 keeps the parent blocked; dx=4, dy=12 is mostly vertical and
			// past 5 px, so the parent may intercept.
			if(Math.abs(ev.getX() - downX) > Math.abs(ev.getY() - downY) || 
					Math.abs(ev.getY() - downY) < 5){
				getParent().requestDisallowInterceptTouchEvent(true);
			}else{
				getParent().requestDisallowInterceptTouchEvent(false);
				
			}
		}break;
		case MotionEvent.ACTION_CANCEL:
		{
			getParent().requestDisallowInterceptTouchEvent(false);
		}break;
		}
		// The base dispatch always runs, so the checks above only change the parent's rights and
		// never consume the event.
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Refusing to intercept leaves child views to handle touches while scrolling is disabled.
		if (!canScroll){
			return false;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!canScroll) {
			return false;
		}
		return super.onTouchEvent(ev);
	}

	public boolean isCanScroll() {
		return canScroll;
	}

	public void setCanScroll(boolean canScroll) {
		this.canScroll = canScroll;
	}
}

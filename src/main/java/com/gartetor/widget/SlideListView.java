/*
 * Extends a list so a single row can be swiped sideways to reveal hidden option views, then
 * settled open or closed with a Scroller. A down event picks the row under the finger and reads
 * how far it may slide from the negative margins of its child looked up by the name itemContainer.
 * Moves scroll that row within those limits once horizontal motion passes the slop, and up hands
 * over to settleSwipe, which calls openLeft, openRight or smoothClose. computeScroll applies each
 * Scroller step to the row. A long press can also open the current row when setOpenLongClickMod
 * enables it.
 */
package com.gartetor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Scroller;

import com.chaoxing.core.ResourceUtils;

public class SlideListView extends ListView {
	/**
	 * LEFT allows dragging right to reveal the row's left side, RIGHT allows dragging left to
	 * reveal its right side, and BOTH allows either.
	 */
	public static int  SLIDE_MODE_NONE = 0;
	public static int SLIDE_MODE_LEFT=1;
	public static int SLIDE_MODE_RIGHT=2;
	public static int SLIDE_MODE_BOTH=3;
	private int slidePosition;
	private View currentItemView;
	private Scroller scroller;
	private int downY;
	private int downX;
	private int slideMode = SLIDE_MODE_NONE;
	/**
	 * Largest slide in each direction, taken on down as the negated margins of the itemContainer
	 * child.
	 */
	private int leftSlideDistance = 0;
	private int rightSlideDistance = 0;

	/**
	 * True from the first qualifying horizontal move until up; while it is true the list's own
	 * touch handling is cancelled.
	 */
	private boolean isSwiping = false;
	private int touchSlop;
	/**
	 * True when the touched row has an itemContainer child; both the long-press opener and the
	 * swipe start require it.
	 */
	private boolean hasSlideItem = false;
	/**
	 * Set by openLeft and openRight and cleared by smoothClose; a down while it is set closes the
	 * open row instead.
	 */
	private boolean isAnimating = false;

	private boolean openOnLongClick = false;

	public SlideListView(Context context) {
		this(context, null);
	}

	public SlideListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SlideListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		scroller = new Scroller(context);
		touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		// A long press opens the touched row only when openOnLongClick is on and the last down
		// found a slidable row; hasSlideItem is then cleared.
		setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (null != currentItemView
						&& ViewSwipeListItem.class.isInstance(currentItemView)) {
					ViewSwipeListItem mViewSwipeListItem = (ViewSwipeListItem) currentItemView;
					if (!mViewSwipeListItem.isSlideable()) {
						return false;
					}
				}
				if (openOnLongClick && hasSlideItem) {
					openCurrent();
					hasSlideItem = false;
					return true;
				}
				return false;
			}
		});
	}

	public void setSlideMode(int slideMode) {
		this.slideMode = slideMode;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// 获取到当前触控事件的类型    
		final int action = ev.getAction();
		final int currentX = (int) ev.getX();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// 如果为不可滑动模式
			if (slideMode == SLIDE_MODE_NONE) {
				return super.onTouchEvent(ev);
			}
			downX = (int) ev.getX();
			downY = (int) ev.getY();
			// pointToPosition gives an adapter position, so getChildAt is given it minus the first
			// visible position, because children are only the rows on screen.
			slidePosition = pointToPosition(downX, downY);
			// 如果Item在动画仍然存在
			if (isAnimating) {
				// Touching while a row is open closes it, and returning false from the down drops
				// the rest of this gesture.
				smoothClose();
				return false;
			}
			// 如果Item在滑动的过程中
			if (!scroller.isFinished()) {
				return false;
			}
			// 如果Item无效
			if (slidePosition == AdapterView.INVALID_POSITION) {
				return super.onTouchEvent(ev);
			}

			currentItemView = getChildAt(slidePosition - getFirstVisiblePosition());
			if (null != currentItemView && ViewSwipeListItem.class.isInstance(currentItemView)) {
				ViewSwipeListItem mViewSwipeListItem = (ViewSwipeListItem) currentItemView;
				if (!mViewSwipeListItem.isSlideable()) {
					return super.onTouchEvent(ev);
				}
			}
			View item = currentItemView.findViewById(ResourceUtils.getId(getContext(), "itemContainer"));
			if (item == null) {
				hasSlideItem = false;
				return super.onTouchEvent(ev);
			}
			hasSlideItem = true;
			// Margins are negative for hidden parts, so negating gives positive distances; a
			// rightMargin of -180 gives a rightSlideDistance of 180.
			ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) item.getLayoutParams();
			if (slideMode==SLIDE_MODE_BOTH) {
				leftSlideDistance = -lp.leftMargin;
				rightSlideDistance = -lp.rightMargin;
			} else if (slideMode==SLIDE_MODE_LEFT) {
				leftSlideDistance = -lp.leftMargin;

			} else if (slideMode==SLIDE_MODE_RIGHT) {
				rightSlideDistance = -lp.rightMargin;
			}
			// 不处理ACTION_DOWN事件
			break;
		case MotionEvent.ACTION_MOVE:
			if (null != currentItemView
					&& ViewSwipeListItem.class.isInstance(currentItemView)) {
				ViewSwipeListItem mViewSwipeListItem = (ViewSwipeListItem) currentItemView;
				if (!mViewSwipeListItem.isSlideable()) {
					return super.onTouchEvent(ev);
				}
			}
			// A swipe needs horizontal travel over the slop while vertical travel stays under it,
			// in a direction slideMode allows.
			if (hasSlideItem && slidePosition != AdapterView.INVALID_POSITION&&Math.abs(ev.getX()-downX)>touchSlop&&Math.abs(ev.getY()-downY)<touchSlop) {
				int dx = downX - currentX;
				if (dx > 0
						&& (slideMode == SLIDE_MODE_BOTH || slideMode == SLIDE_MODE_RIGHT)) {
					isSwiping = true;
				} else if (dx < 0
						&& (slideMode == SLIDE_MODE_BOTH || slideMode == SLIDE_MODE_LEFT)) {
					isSwiping = true;
				} else {
					isSwiping = false;
				}
			}
			if (isSwiping) {
				// A synthetic cancel passed through this method makes the list drop its own press
				// and scroll handling, and parents are stopped from intercepting the rest of the
				// swipe.
				MotionEvent cancelEvent = MotionEvent.obtain(ev);
				cancelEvent
						.setAction(MotionEvent.ACTION_CANCEL
								| (ev.getActionIndex() << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
				onTouchEvent(cancelEvent);
				requestDisallowInterceptTouchEvent(true);
				// The row follows the finger but is capped at the slide distance: a finger 250 px
				// to the left with rightSlideDistance 180 scrolls the row to 180.
				int dx = downX - currentX;
				if (dx < 0
						&& (slideMode == SLIDE_MODE_BOTH || slideMode == SLIDE_MODE_LEFT)) {
					if (Math.abs(dx) > Math.abs(leftSlideDistance)) {
						dx = -Math.abs(leftSlideDistance);
					}
					currentItemView.scrollTo(dx, 0);
				} else if (dx > 0
						&& (slideMode == SLIDE_MODE_BOTH || slideMode == SLIDE_MODE_RIGHT)) {
					if (Math.abs(dx) > Math.abs(rightSlideDistance)) {
						dx = Math.abs(rightSlideDistance);
					}
					currentItemView.scrollTo(dx, 0);
				} else {
					currentItemView.scrollTo(0, 0);
				}
				return true;
			}
			break;

		case MotionEvent.ACTION_UP:
			if (null != currentItemView
					&& ViewSwipeListItem.class.isInstance(currentItemView)) {
				ViewSwipeListItem mViewSwipeListItem = (ViewSwipeListItem) currentItemView;
				if (!mViewSwipeListItem.isSlideable()) {
					return super.onTouchEvent(ev);
				}
			}
			// Only a real swipe settles; a plain tap leaves the row alone and reaches super for
			// click handling.
			if (isSwiping) {
				hasSlideItem = false;
				isSwiping = false;
				settleSwipe();
			}
			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * Chooses the row that close and openCurrent act on; it must be on screen, since getChildAt
	 * returns null otherwise.
	 */
	public void setSlidePosition(int slidePosition) {
		this.slidePosition = slidePosition;
		currentItemView = getChildAt(this.slidePosition
				- getFirstVisiblePosition());
	}

	/**
	 * Opens when the row was dragged at least halfway: with rightSlideDistance 180, a scroll of 90
	 * opens right and 89 closes; the left side mirrors this with negative scroll.
	 */
	private void settleSwipe() {
		if (slideMode == SLIDE_MODE_NONE) {
			return;
		}
		if (currentItemView.getScrollX() > 0
				&& (slideMode == SLIDE_MODE_BOTH || slideMode == SLIDE_MODE_RIGHT)) {
			if (currentItemView.getScrollX() >= (rightSlideDistance) / 2) {
				openRight();
			} else {
				smoothClose();
			}
		}else if (currentItemView.getScrollX()<0&&(slideMode == SLIDE_MODE_BOTH || slideMode == SLIDE_MODE_LEFT)) {
			if (currentItemView.getScrollX()<=(-leftSlideDistance)/2) {
				openLeft();
			} else {
				smoothClose();
			}
		} else {
			smoothClose();
		}
	}

	/**
	 * Animates from the current scroll to -leftSlideDistance, with a duration in ms equal to the
	 * pixels left to travel.
	 */
	private void openLeft() {
		isAnimating = true;
		int dx = leftSlideDistance + currentItemView.getScrollX();
		scroller.startScroll(currentItemView.getScrollX(), 0, -dx, 0,
				Math.abs(dx));
		postInvalidate();
	}

	private void openRight() {
		isAnimating = true;
		int dx = rightSlideDistance - currentItemView.getScrollX();
		scroller.startScroll(currentItemView.getScrollX(), 0, dx, 0,
				Math.abs(dx));
		postInvalidate();
	}

	/**
	 * Animates the row back to scroll 0; postInvalidate leads to computeScroll, which moves the
	 * row frame by frame.
	 */
	private void smoothClose() {
		isAnimating = false;
		if (scroller != null && currentItemView != null) {
			scroller.startScroll(currentItemView.getScrollX(), 0,
					-currentItemView.getScrollX(), 0,
					Math.abs(currentItemView.getScrollX()));
		}
		postInvalidate();
	}

	/**
	 * While the Scroller still has steps, each call scrolls the current row and asks for another
	 * frame.
	 */
	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			currentItemView.scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		}
	}

	public void close() {
		smoothClose();
	}

	public void openCurrent() {
		if (null != currentItemView
				&& ViewSwipeListItem.class.isInstance(currentItemView)) {
			ViewSwipeListItem mViewSwipeListItem = (ViewSwipeListItem) currentItemView;
			if (!mViewSwipeListItem.isSlideable()) {
				return;
			}
		}
		// Only single-direction modes open here; in BOTH mode nothing happens.
		if (slideMode == SLIDE_MODE_RIGHT) {
			openRight();
		} else if (slideMode == SLIDE_MODE_LEFT) {
			openLeft();
		}
	}

	public void setOpenLongClickMod(boolean openOnLongClick) {
		this.openOnLongClick = openOnLongClick;
	}

	public boolean isAnimating() {
		return isAnimating;
	}
}

/*
 * Lets a list row be dragged sideways to reveal content, with the reveal widths read from the
 * negated margins of the row's itemContainer. ACTION_DOWN picks the row and reads those margins.
 * ACTION_MOVE scrolls the row once horizontal motion passes the touch slop, clamped to those
 * widths. ACTION_UP snaps the row open or closed with the Scroller, and computeScroll applies the
 * scroller's position frame by frame. slideItemView and expanded are shared across gestures, and
 * an open row is closed by the next DOWN. Rows whose view reports swipe disabled pass straight
 * through to the parent.
 */
package com.gartetor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.Scroller;

import com.chaoxing.core.ResourceUtils;

/**
 * listview 左右滑动
 */
public class SwipeListView extends PullToRefreshAndLoadListView {
	/**
	 * Which sides may be revealed: LEFT reveals leftWidth, RIGHT reveals rightWidth and BOTH
	 * allows either.
	 */
	public static int MODE_NONE = 0;
	public static int MODE_LEFT = 1;
	public static int MODE_RIGHT = 2;
	public static int MODE_BOTH = 3;
	
	private int swipeMode = MODE_NONE;
	private Scroller scroller;
	
	// item左右滚动要多少
	private int leftWidth = 0;
	private int rightWidth = 0;
	
	// touch事件一些指标
	private int downX;			// down事件时的x坐标
	private int downY;			// down事件时的y坐标
	/**
	 * Movement below this distance counts as a tap rather than a swipe, for both the horizontal
	 * and vertical checks.
	 */
	private int touchSlop;
	
	// 状态标识
	private boolean isSliding = false;		// 是否正在滑动
	private boolean isItemSelected = false;	// item是否被点击了
	
	private int slidePosition;	// 滑动的item的在listview中的位置
	private View slideItemView;	// 滑动的item
	/**
	 * True from openLeft or openRight until closeItem runs.
	 */
	private boolean expanded = false;
	
	private boolean openLongClickMode = false;

	public SwipeListView(Context context) {
		super(context);
		init();
	}
	
	public SwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SwipeListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	private void init(){
		scroller = new Scroller(getContext());
		
		// 一些用于辨别滑动/点击 的指标
		touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		
		
		// A long press opens the row only when long-click mode is on and the last DOWN selected a
		// row that has an itemContainer.
		setOnItemLongClickListener(new OnItemLongClickListener(){

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// item不允许滑动时 不处理
				if(slideItemView!=null && ViewSwipeListItem.class.isInstance(slideItemView) && !((ViewSwipeListItem)slideItemView).isSwipeEnabled()){
					return false;
				}
				
				if(openLongClickMode && isItemSelected){
					openOnLongClick();
					isItemSelected = false;	
					return true;
				}else{
					return false;
				}
					
			}	
			
		});
	}
	
	public void setSwipeMode(int swipeMode) {
		this.swipeMode = swipeMode;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		
		int x = (int) event.getX();
		
		switch(action){
		case MotionEvent.ACTION_DOWN:
			// 没有滑动
			if(swipeMode == MODE_NONE){
				return super.onTouchEvent(event);
			}
			
			// 记录手指落点事件
			downX = (int) event.getX();
			downY = (int) event.getY();
			
			// 标记滑动的位置
			slidePosition = pointToPosition(downX, downY);
			
			/*
			 * 如果当前状态为expand 那么任何事件都拦截 先处理还原
			 */
			if(expanded){
				// Returning false on DOWN means no more events of this gesture are delivered here,
				// so the touch only closes the open row.
				closeItem();
				return false;
			}
			
			// 滚动动画尚未结束 不处理
			if(!scroller.isFinished()){
				return false;
			}
			
			// 非outitem范围内 放行
			if(slidePosition == INVALID_POSITION){
				return super.onTouchEvent(event);
			}
			
			/*
			 * 获得滑动的item
			 */
			slideItemView = getChildAt(slidePosition - getFirstVisiblePosition());
			if(slideItemView!=null && ViewSwipeListItem.class.isInstance(slideItemView) && !((ViewSwipeListItem)slideItemView).isSwipeEnabled()){
				return super.onTouchEvent(event);
			}
			
			// The container is found by the resource name "itemContainer" through ResourceUtils.
			View itemContainer = slideItemView.findViewById(ResourceUtils.getId(getContext(), "itemContainer"));
			
			// 如果没有相应的container 则放行，并isItemSelected=false
			if(itemContainer == null){
				isItemSelected = false;
				return super.onTouchEvent(event);
			}
			
			// 标记点击了item
			isItemSelected = true;
			
			// item左右滚动要多少
			MarginLayoutParams layoutParams = (MarginLayoutParams)itemContainer.getLayoutParams();
			if(swipeMode == MODE_BOTH){
				leftWidth = -layoutParams.leftMargin;
				rightWidth = -layoutParams.rightMargin;
			}else if(swipeMode == MODE_LEFT){
				leftWidth = -layoutParams.leftMargin;
			}else if(swipeMode == MODE_RIGHT){
				rightWidth = -layoutParams.rightMargin;
			}
			
			break;
		case MotionEvent.ACTION_MOVE:
			// 非滑动item 放行
			if(slideItemView!=null && ViewSwipeListItem.class.isInstance(slideItemView) && !((ViewSwipeListItem)slideItemView).isSwipeEnabled()){
				return super.onTouchEvent(event);
			}
			
			/*
			 * 横向移动超过阈值、纵向移动未超过阈值 且在item里面 才认为是有效滑动
			 */
			if(isItemSelected && slidePosition != INVALID_POSITION && 
					Math.abs(event.getX() - downX) > touchSlop && 
					Math.abs(event.getY() - downY) < touchSlop){
				int deltaX = downX - x;		// > 0 右滑； < 0 左滑
				// Recomputed on each qualifying move, so reversing into a direction the mode does
				// not allow turns sliding off.
				if(deltaX>0 && (swipeMode == MODE_BOTH || swipeMode == MODE_RIGHT)){
					isSliding = true;
				}else if(deltaX<0 && (swipeMode == MODE_BOTH || swipeMode == MODE_LEFT)){
					isSliding = true;	
				}else{
					isSliding = false;
				}
			}
			
			if(isSliding){
				// 给父布局传递MotionEvent.ACTION_CANCEL事件，防止冲突
				MotionEvent evCancel = MotionEvent.obtain(event);
				// Sends a cancel to the list's own handler so ListView drops its pending click
				// and scroll; isSliding stays true.
				evCancel.setAction(MotionEvent.ACTION_CANCEL |
						(event.getActionIndex() << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
				super.onTouchEvent(evCancel);
				
				// 来了EVT 不要执行父Evt的处理
				requestDisallowInterceptTouchEvent(true);
				
				int deltaX = downX - x;

				// 滑动意图：  > 0 右滑； < 0 左滑
				if(deltaX<0 && (swipeMode == MODE_BOTH|| swipeMode == MODE_LEFT)){
					// The slide distance is clamped to the revealed width, so a drag of -200 with
					// leftWidth 120 gives a scroll of -120.
					deltaX = Math.abs(deltaX)>Math.abs(leftWidth)?-Math.abs(leftWidth):deltaX;
					// A negative scroll shifts the row content right, showing the area on its
					// left.
					slideItemView.scrollTo(deltaX, 0);
				}else if(deltaX>0 && (swipeMode == MODE_BOTH|| swipeMode == MODE_RIGHT)){
					deltaX = Math.abs(deltaX)>Math.abs(rightWidth)?Math.abs(rightWidth):deltaX;
					slideItemView.scrollTo(deltaX, 0);
				}else{
					slideItemView.scrollTo(0, 0);
				}
				
				return true;
			}
		// A MOVE that is not sliding falls through to here, finds isSliding false and breaks, so
		// the event goes on to ListView.
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// 非滑动item 放行
			if(slideItemView!=null && ViewSwipeListItem.class.isInstance(slideItemView) && !((ViewSwipeListItem)slideItemView).isSwipeEnabled()){
				return super.onTouchEvent(event);
			}
			
			if(isSliding){
				isItemSelected = false;
				isSliding = false;
				
				handleActionUp();
			}
			break;
		}
		
		return super.onTouchEvent(event);
	}
	
	// 标记滑动的位置
	public void setSlidePosition(int slidePosition) {
		// Sets the row used by later scrolls and by openOnLongClick; the row must be visible for
		// getChildAt to find it.
		this.slidePosition = slidePosition;
		// 获得滑动的item
		slideItemView = getChildAt(this.slidePosition - getFirstVisiblePosition());
	}
	
	/**
	 * 按下抬起事件
	 */
	private void handleActionUp(){
		if(swipeMode == MODE_NONE){
			return;
		}
		// The row opens if it is dragged at least half its width. With rightWidth 120, a scrollX
		// of 70 is at least 60 and opens, while 50 closes.
		if(slideItemView.getScrollX()>0 && (swipeMode == MODE_BOTH || swipeMode == MODE_RIGHT)){
			if(slideItemView.getScrollX()>=(int)rightWidth/2){
				openRight();
			}else{
				closeItem();
			}
		}else if(slideItemView.getScrollX()<0 && (swipeMode == MODE_BOTH || swipeMode == MODE_LEFT)){
			if(slideItemView.getScrollX()<=-(int)leftWidth/2){
				openLeft();
			}else{
				closeItem();
			}
		}else{
			closeItem();
		}
	}
	
	private void openLeft(){
		expanded = true;
		// With leftWidth 120 and scrollX -50, length is 70, so the row scrolls a further -70 to
		// -120 over 70 ms.
		int length = leftWidth+slideItemView.getScrollX();
		scroller.startScroll(slideItemView.getScrollX(), 0, -length, 0, Math.abs(length));
		postInvalidate();
	}
	
	private void openRight(){
		expanded = true;
		int length = rightWidth-slideItemView.getScrollX();
		scroller.startScroll(slideItemView.getScrollX(), 0, length, 0, Math.abs(length));
		postInvalidate();
	}
	
	/**
	 * 关闭 列表项的管理
	 */
	private void closeItem(){
		expanded = false;
		// The guard allows closing when no row has been picked yet; expanded is still cleared
		// either way.
		if(scroller != null && slideItemView != null){
			scroller.startScroll(slideItemView.getScrollX(), 0, -slideItemView.getScrollX(), 0,
					Math.abs(slideItemView.getScrollX()));
		}			
		postInvalidate();
	}
	
	@Override
	public void computeScroll(){
		// Each frame copies the scroller's current offset onto the row and schedules another frame
		// until the scroll ends.
		if(scroller.computeScrollOffset()){
			slideItemView.scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		}
	}

	// 收起当前展开的item
	public void initFooter(){
		closeItem();
	}
	
	/**
	 * 长按打开
	 */
	public void openOnLongClick(){
		// item不允许滑动时 不处理
		if(slideItemView!=null && ViewSwipeListItem.class.isInstance(slideItemView) && !((ViewSwipeListItem)slideItemView).isSwipeEnabled()){
			return ;
		}
		
		// In MODE_BOTH or MODE_NONE neither branch runs, so a long press opens nothing.
		if(swipeMode == MODE_RIGHT){
			openRight();
		}else if(swipeMode == MODE_LEFT){
			openLeft();
		}
	}

	public void setOpenLongClickMod(boolean openLongClickMod) {
		this.openLongClickMode = openLongClickMod;
	}
	
	public boolean isExpanded() {
		return expanded;
	}
}

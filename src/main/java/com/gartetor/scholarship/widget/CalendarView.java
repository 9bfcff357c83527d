/*
 * Composes a title bar (previous and next buttons, a month/year label) and two CalendarGrid views
 * that share one CalendarMonthHelper. That helper is built from a SelectionTree that a
 * NoDataListener fills through setNodeIds, setNodeGroups and setGroupRanges. showMonth or
 * setYearMonth must run first, since most methods dereference the helper. Button clicks and
 * horizontal flings both go through showNextMonth and showPreviousMonth. These advance the shared
 * helper, slide both grids with animations, update the title and ask the listener to load the data
 * next to the new month. The second grid holds the month being left and is visible only while an
 * animation runs.
 */
package com.gartetor.scholarship.widget;

import android.content.Context;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gartetor.util.AnimationListenerAdapter;
import com.gartetor.scholarship.util.AnimationFactory;
import com.gartetor.scholarshipbase.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 日历控件，包括标题栏与前后月切换按钮
 */
public class CalendarView extends LinearLayout implements View.OnClickListener {

	/**
	 * Fired only when the month/year label is clicked.
	 */
	public interface OnYearMonthClickListener {
		void onYearMonthClick();
	}
	
	/**
	 * Within this class only loadAdjacent and loadMonth are invoked. loadAdjacent receives a
	 * direction of -1 or 1.
	 */
	public interface NoDataListener {
		void onDataEmpty();

		/**
		 * 加载相邻月份的数据
		 */
		void loadAdjacent(int year, int direction);
		
		/**
		 * 加载某个月份的数据
		 */
		void loadMonth(int year, int month);
	}
	private final static int TOUCH_STATE_IDLE = 0;
	private final static int TOUCH_STATE_DRAGGING = 1;
	/**
	 * Compared against velocity in pixels per second, since onTouchEvent computes it over 1000 ms.
	 */
	private final static int FLING_VELOCITY_THRESHOLD = 100;
	protected ImageButton prevButton;
	protected ImageButton nextButton;
	protected TextView yearMonthText;
	protected CalendarGrid thisMonthGrid;
	/**
	 * Set to the departing month before each move, and made VISIBLE only between the start and end
	 * of the slide animation.
	 */
	protected CalendarGrid otherMonthGrid;
	protected ProgressBar progressBar;
	protected LinearLayout titleLayout;
	protected View rootView;
	/**
	 * Shared by both grids, so moving it changes what either grid builds on its next refresh.
	 */
	protected CalendarMonthHelper monthHelper;
	protected OnYearMonthClickListener yearMonthClickListener;
	protected NoDataListener noDataListener;
	private VelocityTracker velocityTracker;
	private int touchSlop;
	private float downX;
	private float downY;
	/**
	 * Animations started for the current month change. While any has not ended, further month
	 * changes are refused.
	 */
	private ArrayList<Animation> animations = null;
	private int touchState = TOUCH_STATE_IDLE;
	/**
	 * Indexed directly by the helper's month, so months are 0-based and must lie in 0 to 11.
	 */
	protected String[] monthNames = { "一月", "二月", "三月", "四月", "五月", "六月", "七月",
			"八月", "九月", "十月", "十一月", "十二月" };
	/**
	 * The four animations are created once and reused for every month change.
	 */
	Animation prevThisAnim = null;
	Animation prevOtherAnim = null;
	Animation nextOtherAnim = null;
	Animation nextThisAnim = null;
	protected SelectionTree selectionTree;

	/**
	 * initViews must run first because it finds the grids and buttons the other setup uses.
	 */
	public CalendarView(Context context) {
		super(context);
		initViews(context);
		selectionTree = new SelectionTree();
		initAnimations();
	}

	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
		selectionTree = new SelectionTree();
		initAnimations();
	}
	
	/**
	 * 隐藏进度条并显示当前月份的月历
	 */
	public void showMonth(int year,int month){
		if(monthHelper==null){
			SelectionTree.TreeNode node = selectionTree.getCurrentNode();
			monthHelper = new CalendarMonthHelper(node.nodeId, node.currentGroup().groupId);
			monthHelper.setSelection(selectionTree);
			thisMonthGrid.setmHelper(monthHelper);
			otherMonthGrid.setmHelper(monthHelper);
			this.getPreviousMonthData();
		}
		progressBar.setVisibility(View.GONE);
		titleLayout.setVisibility(View.VISIBLE);
		yearMonthText.setText(this.monthNames[monthHelper.getMonth()] + " " + monthHelper.getYear());
		if(year==monthHelper.getYear()&&month==monthHelper.getMonth()){
			thisMonthGrid.setSelectedMonth(month);
			if(otherMonthGrid.getVisibility()==View.INVISIBLE){
				otherMonthGrid.setSelectedMonth(month);
			}
		}
	}

	/**
	 * Same check as the end of showMonth, but any visibility other than VISIBLE counts, so a GONE
	 * second grid is also updated. monthHelper must already exist.
	 */
	public void updateSelectedDay(int year,int month){
		if(year==monthHelper.getYear()&&month==monthHelper.getMonth()){ 
			thisMonthGrid.setSelectedMonth(month);
			if(otherMonthGrid.getVisibility()!=View.VISIBLE){
				otherMonthGrid.setSelectedMonth(month);
			}
		}
	}
	
	/** 将日历定位到指定年月并加载数据 */
	public void setYearMonth(int year, int month){
		if(selectionTree.setCursor(year, month)){
			SelectionTree.TreeNode node = selectionTree.getCurrentNode();
			monthHelper = new CalendarMonthHelper(node.nodeId, node.currentGroup().groupId);
			monthHelper.setSelection(selectionTree);
			thisMonthGrid.setmHelper(monthHelper);
			otherMonthGrid.setmHelper(monthHelper);
			getThisMonthData();
			getPreviousMonthData();
			getNextMonthData();
			yearMonthText.setText(this.monthNames[thisMonthGrid.getMonth()] + " " + thisMonthGrid.getYear());
			thisMonthGrid.setSelectedMonth(monthHelper.getMonth());
			otherMonthGrid.setSelectedMonth(monthHelper.getMonth());
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		final int action = ev.getAction();
		if ((action == MotionEvent.ACTION_MOVE) && (touchState != TOUCH_STATE_IDLE))
			return true;
		final float x = ev.getX();
		final float y = ev.getY();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			downX = x;
			downY = y;
			touchState = TOUCH_STATE_IDLE;
			break;
		case MotionEvent.ACTION_MOVE:
			final int xDiff = (int) Math.abs(downX - x);
			if (xDiff > touchSlop) {
				touchState = TOUCH_STATE_DRAGGING;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			touchState = TOUCH_STATE_IDLE;
			break;
		}
		return touchState != TOUCH_STATE_IDLE;
	}
	
	public void setOnCellTouchListener(CalendarGrid.OnCellTouchListener cTouchListener) {
		thisMonthGrid.setOnCellTouchListener(cTouchListener);
		otherMonthGrid.setOnCellTouchListener(cTouchListener);
	} 

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		final int action = event.getAction();
		float x = event.getX();
		float y = event.getY();
		boolean handled = false;
		switch (action) {
		case MotionEvent.ACTION_MOVE:
			downX = x;
			break;
		case MotionEvent.ACTION_DOWN:
			downX = x;
			break;
		case MotionEvent.ACTION_CANCEL:
			touchState = TOUCH_STATE_IDLE;
			break;
		case MotionEvent.ACTION_UP:
			downX = x;
			final VelocityTracker velocityTracker = this.velocityTracker;
			velocityTracker.computeCurrentVelocity(1000);
			int xVelocity = (int) velocityTracker.getXVelocity();
			// A positive velocity (finger moving right) shows the previous month, a negative one
			// the next. Example: 250 shows the previous month, while -50 lies within ±100 and
			// changes nothing. Next-month data is requested on every ACTION_UP regardless.
			if (xVelocity > FLING_VELOCITY_THRESHOLD) {
				showPreviousMonth();
			} else if (xVelocity < -FLING_VELOCITY_THRESHOLD) {
				showNextMonth();
			}
			getNextMonthData();
			if (this.velocityTracker != null) {
				this.velocityTracker.recycle();
				this.velocityTracker = null;
			}
			touchState = TOUCH_STATE_IDLE;
			break;
		}
		return touchState != TOUCH_STATE_IDLE || handled;
	} 

	/**
	 * A negative group id means the helper has no earlier group in the current node. The listener
	 * is then asked to load the adjacent node given by getPrevSelection, and the button is
	 * disabled when that is negative too. Otherwise the month for that group id is loaded in the
	 * same year.
	 */
	protected void getPreviousMonthData(){
		int prevId = monthHelper.getPrevGroupId();
		if(prevId<0&&noDataListener!=null){
			int prev = monthHelper.getPrevSelection();
			if(prev>=0){
				noDataListener.loadAdjacent(prev, -1);
				setButtonEnabled(prevButton, true);
			}else{
				setButtonEnabled(prevButton, false);
			}
		}else{
			noDataListener.loadMonth(monthHelper.getYear(), prevId);
			setButtonEnabled(prevButton, true);
		}
	}
	
	/**
	 * Mirror of getPreviousMonthData for the following month and the next button, with direction
	 * 1.
	 */
	protected void getNextMonthData(){
		int nextId = monthHelper.getNextGroupId();
		if(nextId<0&&noDataListener!=null){
			int next = monthHelper.getNextSelection();
			if(next>=0){
				noDataListener.loadAdjacent(next, 1);
				setButtonEnabled(nextButton, true);
			}else{
				setButtonEnabled(nextButton, false);
			}
		}else{
			noDataListener.loadMonth(monthHelper.getYear(),nextId );
			setButtonEnabled(nextButton, true);
		}
	}

	/**
	 * The filter is applied to the button's current drawable in place before it is set back, and
	 * the enabled state follows the same flag.
	 */
	protected void setButtonEnabled(ImageButton button,boolean enabled){
		if(enabled){
			button.setImageDrawable(applyEnabledFilter(button.getDrawable()));
		}else{
			button.setImageDrawable(applyDisabledFilter(button.getDrawable()));
		}
		button.setEnabled(enabled);
	}
	
	/**
	 * A null entry in the year node's group list at the month index means that month is not loaded
	 * yet, so the listener is asked for it.
	 */
	protected void getThisMonthData(){
		int year = monthHelper.getYear();
		int month = monthHelper.getMonth();
		if(selectionTree.findNode(year).getGroups().get(month)==null){
			noDataListener.loadMonth(monthHelper.getYear(), monthHelper.getMonth());
		}
	}
	
	private void initViews(Context context) {
		final LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflates with this view as root, so the layout's children are attached here.
		rootView = inflater.inflate(R.layout.calendar_view, this);
		prevButton = (ImageButton) rootView.findViewById(R.id.ibtnPreviousMonth);
		nextButton = (ImageButton)rootView.findViewById(R.id.ibtnNextMonth);
		yearMonthText = (TextView) rootView.findViewById(R.id.tvYearMonth);
		thisMonthGrid = (CalendarGrid) rootView.findViewById(R.id.calendar);
		thisMonthGrid.setClickable(true);
		
		otherMonthGrid = (CalendarGrid)rootView.findViewById(R.id.anothergrid);
		otherMonthGrid.setClickable(true);
		progressBar = (ProgressBar)rootView.findViewById(R.id.calendarWait);
		titleLayout = (LinearLayout)rootView.findViewById(R.id.llCalendarTitle);
		nextButton.setOnClickListener(this);
		prevButton.setOnClickListener(this);
		yearMonthText.setOnClickListener(this);
		// The next button starts disabled, and the title stays hidden behind the progress bar
		// until showMonth runs.
		setButtonEnabled(nextButton, false);
		titleLayout.setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);
		touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ibtnNextMonth) {
			showNextMonth();
		}else if(v.getId()== R.id.ibtnPreviousMonth ){
			showPreviousMonth();
		}else if (v.getId()== R.id.tvYearMonth) {
			if(yearMonthClickListener!=null)
				yearMonthClickListener.onYearMonthClick();
		}
	}

	/**
	 * 下一个月
	 */
	private void showNextMonth() {
		// The second grid is set to the month being left before the helper moves, so it shows that
		// month while sliding out. areAnimationsFinished is checked first, so a move requested
		// during an animation leaves the helper unchanged. Reaching a later month means an earlier
		// one exists, hence the previous button is enabled.
		otherMonthGrid.setSelectedMonth(monthHelper.getMonth());
		if (areAnimationsFinished()&&monthHelper.moveToNextMonth()) {
			animateNextMonth();
			thisMonthGrid.setSelectedMonth(monthHelper.getMonth());
			yearMonthText.setText(this.monthNames[thisMonthGrid.getMonth()]+ " "+ thisMonthGrid.getYear());
			setButtonEnabled(prevButton, true);
			getNextMonthData();
		}
	}

	private void animatePrevMonth() {
		// The listener is replaced on each call, so only the latest one shows and hides the second
		// grid.
		prevOtherAnim.setAnimationListener(new AnimationListenerAdapter() {
			@Override
			public void onAnimationStart(Animation animation) {
				showOtherGrid();
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				hideOtherGrid();
			}
		});
		animations.add(prevOtherAnim);
		animations.add(prevThisAnim);
		otherMonthGrid.startAnimation(prevOtherAnim);
		thisMonthGrid.startAnimation(prevThisAnim);
	}

	private void showOtherGrid() {
		otherMonthGrid.setVisibility(View.VISIBLE);
	}

	private void hideOtherGrid() {
		otherMonthGrid.setVisibility(View.INVISIBLE);
	}
	private void initAnimations() {
		animations = new ArrayList<Animation>();
		nextThisAnim = AnimationFactory.nextThisAnimation();
		nextOtherAnim = AnimationFactory.nextOtherAnimation();
		prevThisAnim = AnimationFactory.prevThisAnimation();
		prevOtherAnim = AnimationFactory.prevOtherAnimation();
	}
	

	/**
	 * An empty list counts as finished. The list is cleared only when every animation has ended.
	 */
	private boolean areAnimationsFinished() {
		Iterator<Animation> it = animations.iterator();
		while (it.hasNext()) {
			Animation anim = it.next();
			if (!anim.hasEnded()) {
				return false;
			}
		}
		animations.clear();
		return true;
	}

	private void animateNextMonth() {
		nextOtherAnim.setAnimationListener(new AnimationListenerAdapter() {
			@Override
			public void onAnimationStart(Animation animation) {
				showOtherGrid();
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				hideOtherGrid();
			}
		});
		animations.add(nextOtherAnim);
		animations.add(nextThisAnim);
		otherMonthGrid.startAnimation(nextOtherAnim);
		thisMonthGrid.startAnimation(nextThisAnim);
	}

	/**
	 * 前一个月
	 */
	private void showPreviousMonth() {
		// Mirror of showNextMonth. It moves the helper back, enables the next button and requests
		// previous-month data.
		otherMonthGrid.setSelectedMonth(monthHelper.getMonth());
		if (areAnimationsFinished()&&monthHelper.moveToPreviousMonth()) {
			animatePrevMonth();
			thisMonthGrid.setSelectedMonth(monthHelper.getMonth());
			yearMonthText.setText(this.monthNames[thisMonthGrid.getMonth()]+ " "+ thisMonthGrid.getYear());
			setButtonEnabled(nextButton, true);
			getPreviousMonthData();
		}
	}
	
	/**
	 * 点击yearMonthText后的回调事件
	 */
	public void setOnYearMonthClickListener(OnYearMonthClickListener listener) {
		this.yearMonthClickListener = listener;
	}
	
	public void setOnNoDataListener(NoDataListener listener) {
		this.noDataListener = listener;
	} 

	/**
	 * Returns the grid's own Drawable field, so changes to it affect how thisMonthGrid draws its
	 * selection.
	 */
	public Drawable getSelectCellBackground() {
		return thisMonthGrid.cellSelectedBackground;
	}
	/**
	 * Both getters go through thisMonthGrid to the shared helper, so they fail before the helper
	 * is set.
	 */
	public int getYear() {
		return thisMonthGrid.getYear();
	}

	public int getMonth() {
		return thisMonthGrid.getMonth();
	}
	
	public void setNodeIds(List<Integer> nodeIds) {
		selectionTree.setNodeIds(nodeIds);
	}
	
	/**
	 * A null node list means none have been set yet. hasGroups and hasRanges use the same null
	 * convention.
	 */
	public boolean hasNodes() {
		return selectionTree.getNodes() != null;
	}
	
	public void setNodeGroups(int nodeId, List<Integer> groups) {
		selectionTree.setNodeGroups(nodeId, groups);
	}
	
	public List<Integer> getGroupIds(int nodeId) {
		return selectionTree.getGroupIds(nodeId);
	}
	
	public List<Integer> getYearList() {
		return selectionTree.getNodeIds();
	}
	
	public boolean hasGroups(int year) {
		return selectionTree.getGroups(year) != null;
	}
	
	public boolean hasRanges(int year, int groupId) {
		return selectionTree.getRanges(year, groupId) != null;
	}
	
	public void setGroupRanges(int year, int groupId, List<Integer> ranges) {
		selectionTree.setGroupRanges(year, groupId, ranges);
	}
	
	/**
	 * Each colour row adds -50 to its channel, so red, green and blue each drop by 50 (e.g. 200
	 * becomes 150, results clamp at 0), and alpha is unchanged.
	 */
	public Drawable applyDisabledFilter(Drawable drawable){
		 drawable.setColorFilter(new ColorMatrixColorFilter(new float[] { 
	               1,0,0,0,-50,
	               0,1,0,0,-50, 
	               0,0,1,0,-50, 
	               0,0,0,1,0  })); 
		 return drawable;
	}
	
	public Drawable applyEnabledFilter(Drawable drawable){
		 // An identity matrix that replaces the darkening filter and leaves colours as they are.
		 drawable.setColorFilter(new ColorMatrixColorFilter(new float[] { 
	               1,0,0,0,0,
	               0,1,0,0,0, 
	               0,0,1,0,0, 
	               0,0,0,1,0  })); 
		 return drawable;
	}
}

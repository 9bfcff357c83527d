/*
 * Shows one month of a calendar whose available years, months and day ranges are held in a
 * CalendarData, under a header with previous and next buttons and a year-month label. Month
 * changes come from the buttons or from a horizontal fling, and they go through
 * MyMonthDisplayHelper, which moves both the CalendarData cursor and its own calendar month. Two
 * CalendarGrid views share that helper. mainGrid draws the current month, while anotherGrid is
 * refreshed with the old month just before a move, slides out under an animation and is hidden
 * again when the animation ends. Missing data is requested through OnNoDataListener, and the host
 * reports it back through calendarDataOk, emptyData or setDate.
 */
package com.gartetor.yueduxian.calendar;

import android.content.Context;
import android.graphics.ColorMatrix;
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
import android.widget.TextView;

import com.gartetor.scholarship.util.AnimationFactory;
import com.gartetor.util.AnimationListenerImpl;
import com.gartetor.yueduxian.R;

import java.util.ArrayList;
import java.util.List;

public class CalendarView extends LinearLayout implements
		View.OnClickListener {
	/* touch states */
	private static final int TOUCH_STATE_REST = 0;
	private static final int TOUCH_STATE_SCROLLING = 1;

	protected CalendarData calendarData;
	protected CalendarGrid mainGrid;
	protected CalendarGrid anotherGrid;
	protected ImageButton ibtnPreviousMonth;
	protected ImageButton ibtnNextMonth;
	protected TextView tvYearMonth;
	protected View mView;
	protected MyMonthDisplayHelper mHelper;

	protected OnNoDataListener onNoDataListener;

	protected LinearLayout llCalendarTitle;
	protected View pbWait;

	private ArrayList<Animation> animations = null;

	/**
	 * Set to scrolling once a horizontal move seen in onInterceptTouchEvent exceeds the touch
	 * slop, and reset on down, up and cancel.
	 */
	private int mTouchState = TOUCH_STATE_REST;
	/**
	 * Velocity of snap.
	 */
	private static final int SNAP_VELOCITY = 100;

	/**
	 * Indexed by zero-based month, so month 2 is labelled "03".
	 */
	protected String[] months = { "01", "02", "03", "04", "05", "06", "07",
			"08", "09", "10", "11", "12" };

	public CalendarView(Context context) {
		super(context);
		initViews(context);
		calendarData = new CalendarData();
		initAnimations();
	}

	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
		calendarData = new CalendarData();
		initAnimations();
	}

	/**
	 * Called once data for the given year and month is available.
	 */
	public void calendarDataOk(int year, int month) {
		// Only the first arrival builds the helper, from whatever year and month CalendarData
		// currently points to, and asks for both neighbouring months; later arrivals reuse that
		// helper.
		if (mHelper == null) {
			CalendarData.Year cYear = calendarData.thisYear();
			mHelper = new MyMonthDisplayHelper(cYear.year, cYear.thisMonth().month);
			mHelper.setCalendarData(calendarData);
			mainGrid.setmHelper(mHelper);
			anotherGrid.setmHelper(mHelper);
			getPreviousMonthData();
			getNextMonthData();
		}
		// Data is now present, so the wait indicator gives way to the header.
		pbWait.setVisibility(View.GONE);
		llCalendarTitle.setVisibility(View.VISIBLE);
		tvYearMonth.setText(mHelper.getYear() + "-" + months[mHelper.getMonth()]);
		// Grids are redrawn only when the data is for the displayed month, and anotherGrid is
		// skipped while it is visible, which is only while a slide animation runs.
		if (year == mHelper.getYear() && month == mHelper.getMonth()) {
			mainGrid.reFresh(month);
			if (anotherGrid.getVisibility() == INVISIBLE) {
				anotherGrid.reFresh(month);
			}
		}
	}

	/**
	 * Needs mHelper, so calendarDataOk or setDate must have run first; the day is offered to
	 * mainGrid first and to anotherGrid only when mainGrid returns no cell.
	 */
	public void setInitSelectCell(int year, int month, int day) {
		if (year == mHelper.getYear() && month == mHelper.getMonth()) {
			Cell cell = mainGrid.setSelectDay(year, month, day);
			if (cell != null) {
				mainGrid.invalidate();
			} else {
				cell = anotherGrid.setSelectDay(year, month, day);
				if (cell != null) {
					anotherGrid.invalidate();
				}
			}
		}
	}

	public void emptyData(int year, int month) {
		if (year == mHelper.getYear() && month == mHelper.getMonth()) {
			mainGrid.reFresh(month);
			// Unlike calendarDataOk, this also refreshes anotherGrid when it is GONE, not only
			// when it is INVISIBLE.
			if (anotherGrid.getVisibility() != VISIBLE) {
				anotherGrid.reFresh(month);
			}
		}
	}
	
	
	public void setDate(int year, int month) {
		// Only when CalendarData accepts the move is the helper rebuilt at the new cursor; the
		// current month's data and both neighbouring months are then requested and both grids are
		// redrawn.
		if (calendarData.setDate(year, month)) {
			CalendarData.Year cYear = calendarData.thisYear();
			mHelper = new MyMonthDisplayHelper(cYear.year, cYear.thisMonth().month);
			mHelper.setCalendarData(calendarData);
			mainGrid.setmHelper(mHelper);
			anotherGrid.setmHelper(mHelper);

			getThisMonthData();
			getPreviousMonthData();
			getNextMonthData();
			tvYearMonth.setText(mainGrid.getYear() + "-"
					+ months[mainGrid.getMonth()]);
			mainGrid.reFresh(mHelper.getMonth());
			anotherGrid.reFresh(mHelper.getMonth());
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		/*
		 * This method JUST determines whether we want to intercept the motion.
		 * If we return true, onMotionEvent will be called and we do the actual
		 * scrolling there.
		 */

		/*
		 * Shortcut the most recurring case: the user is in the dragging state
		 * and he is moving his finger. We want to intercept this motion.
		 */
		final int action = ev.getAction();
		// While a drag is in progress, every further move is claimed without checking the slop
		// again.
		if ((action == MotionEvent.ACTION_MOVE)
				&& (mTouchState != TOUCH_STATE_REST)) {
			return true;
		}

		final float x = ev.getX();
		final float y = ev.getY();

		switch (action) {
		case MotionEvent.ACTION_MOVE:
			final int xDiff = (int) Math.abs(mLastMotionX - x);
			// With a slop of 16 pixels, for example, a 20-pixel horizontal move from the down
			// position starts scrolling; vertical travel is not measured.
			if (xDiff > mTouchSlop) {
				mTouchState = TOUCH_STATE_SCROLLING;
			}
			break;
		case MotionEvent.ACTION_DOWN:
			mLastMotionX = x;
			mLastMotionY = y;
			mTouchState = TOUCH_STATE_REST;
			break;

		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			mTouchState = TOUCH_STATE_REST;
			break;
		}

		/*
		 * The only time we want to intercept motion events is if we are in the
		 * drag mode.
		 */
		return mTouchState != TOUCH_STATE_REST;
	}

	public void setOnCellTouchListener(CalendarGrid.OnCellTouchListener p) {
		mainGrid.setOnCellTouchListener(p);
		anotherGrid.setOnCellTouchListener(p);
	}

	private float mLastMotionX;
	private float mLastMotionY;
	private int mTouchSlop;
	private VelocityTracker mVelocityTracker;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The tracker lives from the first event until ACTION_UP recycles it.
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);

		final int action = event.getAction();
		final float x = event.getX();
		final float y = event.getY();

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionX = x;
			break;

		case MotionEvent.ACTION_MOVE:
			mLastMotionX = x;
			break;

		case MotionEvent.ACTION_UP:
			mLastMotionX = x;

			final VelocityTracker velocityTracker = mVelocityTracker;
			// pixels per second
			velocityTracker.computeCurrentVelocity(1000);
			int velocityX = (int) velocityTracker.getXVelocity();

			// A velocity of 250 px/s shows the previous month, -250 shows the next month, and 80
			// changes nothing.
			if (velocityX > SNAP_VELOCITY) {
				// fling to the right: previous month
				showPre();
			} else if (velocityX < -SNAP_VELOCITY) {
				// fling to the left: next month
				showNext();
			}
			// Runs on every release, whether or not the month changed.
			getNextMonthData();

			if (mVelocityTracker != null) {
				mVelocityTracker.recycle();
				mVelocityTracker = null;
			}

			mTouchState = TOUCH_STATE_REST;
			break;
		case MotionEvent.ACTION_CANCEL:
			mTouchState = TOUCH_STATE_REST;
			break;
		}

		return mTouchState != TOUCH_STATE_REST;
	}

	/**
	 * Requests data for the previous month, or for the previous year when
	 * the current year has no earlier month.
	 */
	protected void getPreviousMonthData() {
		// A negative result means the current year has no earlier month in CalendarData.
		int month = mHelper.queryPreviousMonthL();
		// Without a listener the button is enabled even when no earlier month exists, because
		// nothing could fetch the previous year.
		if (month >= 0 || onNoDataListener == null) {
			if (onNoDataListener != null) {
				onNoDataListener.onNoDayData(mHelper.getYear(), month);
			}
			setImageButtonEnabled(ibtnPreviousMonth, true);
		} else {
			int year = mHelper.queryPreviousYearL();
			if (year >= 0) {
				// Step -1 tells the listener that the wanted year lies before the current one;
				// getNextMonthData passes 1.
				onNoDataListener.onNoMonthData(year, -1);
				setImageButtonEnabled(ibtnPreviousMonth, true);
			} else {
				setImageButtonEnabled(ibtnPreviousMonth, false);
			}
		}
	}

	/**
	 * Requests data for the next month, or for the next year when the
	 * current year has no later month.
	 */
	protected void getNextMonthData() {
		// Mirrors getPreviousMonthData for the next month and year and drives ibtnNextMonth.
		int month = mHelper.queryNextMonthL();
		if (month >= 0 || onNoDataListener == null) {
			if (onNoDataListener != null) {
				onNoDataListener.onNoDayData(mHelper.getYear(), month);
			}
			setImageButtonEnabled(ibtnNextMonth, true);
		} else {
			int year = mHelper.queryNextYearL();
			if (year >= 0) {
				onNoDataListener.onNoMonthData(year, 1);
				setImageButtonEnabled(ibtnNextMonth, true);
			} else {
				setImageButtonEnabled(ibtnNextMonth, false);
			}
		}
	}

	protected void setImageButtonEnabled(ImageButton ibtn, boolean enabled) {
		ibtn.setEnabled(enabled);
	}

	/**
	 * Requests the day data of the current month if it is not loaded yet.
	 */
	protected void getThisMonthData() {
		int year = mHelper.getYear();
		int month = mHelper.getMonth();
		// getYear(year) must return a year for the displayed year; a null month entry means that
		// month's days have not been loaded.
		if (calendarData.getYear(year).getMonthList().get(month) == null
				&& onNoDataListener != null) {
			onNoDataListener.onNoDayData(mHelper.getYear(), mHelper.getMonth());
		}

	}

	private void initViews(Context context) {

		// The layout is inflated into this view, so every child lookup below depends on its ids.
		mView = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.wht_calendar_view, this);
		ibtnPreviousMonth = (ImageButton) mView.findViewById(R.id.ibtnPreviousMonth);
		ibtnNextMonth = (ImageButton) mView.findViewById(R.id.ibtnNextMonth);
		tvYearMonth = (TextView)mView.findViewById(R.id.tvYearMonth);
		mainGrid = (CalendarGrid) mView.findViewById(R.id.calendar);
		mainGrid.setClickable(true);
		anotherGrid = (CalendarGrid) mView.findViewById(R.id.anothergrid);
		anotherGrid.setClickable(true);
		// anotherGrid stays hidden except while a slide animation runs.
		anotherGrid.setVisibility(ImageButton.INVISIBLE);
		pbWait = mView.findViewById(R.id.calendarWait);
		llCalendarTitle = (LinearLayout) mView.findViewById(R.id.llCalendarTitle);

		ibtnNextMonth.setOnClickListener(this);
		ibtnPreviousMonth.setOnClickListener(this);
		tvYearMonth.setOnClickListener(this);

		// Until the first calendarDataOk, the header is hidden behind the wait indicator and the
		// next button is disabled.
		setImageButtonEnabled(ibtnNextMonth, false);
		llCalendarTitle.setVisibility(View.GONE);
		pbWait.setVisibility(View.VISIBLE);

		mTouchSlop = ViewConfiguration.get(getContext())
				.getScaledTouchSlop();
	}

	public void onClick(View view) {
		if (view.getId() == R.id.ibtnNextMonth) {
			showNext();
		} else if (view.getId() == R.id.ibtnPreviousMonth) {
			showPre();
		}
	}

	/**
	 * anotherGrid receives the month being left before the helper advances, so it can slide out
	 * still showing that month.
	 */
	public void showNext() {
		anotherGrid.reFresh(mHelper.getMonth());

		// Ignored while an earlier slide is still running; nextMonthL returns false when there is
		// no later year to move to, and then the header stays as it was.
		if (movingEnd() && mHelper.nextMonthL()) {
			showNextAnimation();

			mainGrid.reFresh(mHelper.getMonth());
			tvYearMonth.setText(mainGrid.getYear() + "-"
					+ months[mainGrid.getMonth()]);

			// After moving forward an earlier month exists, so the previous button is enabled; the
			// next button is re-evaluated by getNextMonthData.
			setImageButtonEnabled(ibtnPreviousMonth, true);
			getNextMonthData();
		}
	}

	Animation leftInAnimation = null;
	Animation rightOutAnimation = null;

	/**
	 * Mirror of showNext: it steps back, slides the old month out to the right and re-evaluates
	 * the previous button.
	 */
	public void showPre() {

		anotherGrid.reFresh(mHelper.getMonth());

		if (movingEnd() && mHelper.previousMonthL()) {
			showPreAnimation();

			mainGrid.reFresh(mHelper.getMonth());
			tvYearMonth.setText(mainGrid.getYear() + "-"
					+  months[mainGrid.getMonth()]);

			setImageButtonEnabled(ibtnNextMonth, true);
			getPreviousMonthData();
		}
	}

	private void showPreAnimation() {
		// Only the outgoing animation carries the listener that shows anotherGrid at start and
		// hides it at the end; both animations are recorded so movingEnd can wait for them.
		rightOutAnimation
				.setAnimationListener(new com.gartetor.util.AnimationListenerImpl() {
					@Override
					public void onAnimationStart(Animation animation) {
						animationStart();
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						animationEnd();
					}
				});

		animations.add(rightOutAnimation);
		animations.add(leftInAnimation);
		anotherGrid.startAnimation(rightOutAnimation);
		mainGrid.startAnimation(leftInAnimation);
	}

	private void animationStart() {
		anotherGrid.setVisibility(VISIBLE);
	}

	private void animationEnd() {
		anotherGrid.setVisibility(INVISIBLE);
	}

	Animation rigthInAnimation = null;
	Animation leftOutAnimation = null;

	private void initAnimations() {
		animations = new ArrayList<Animation>();
		rigthInAnimation = AnimationFactory.getMoveFromRightAnimation();
		leftOutAnimation = AnimationFactory.getMoveToLeftmAnimation();

		leftInAnimation = AnimationFactory.getMoveFromLeftmAnimation();
		rightOutAnimation = AnimationFactory.getMoveToRightAnimation();
	}

	/**
	 * @return true if no started animation is still running
	 */
	private boolean movingEnd() {
		// Returns false while any recorded animation is unfinished; the list is emptied only once
		// every animation has ended, so an empty list counts as ended.
		for (Animation animation : animations) {
			if (!animation.hasEnded()) {
				return false;
			}
		}
		animations.clear();
		return true;
	}

	private void showNextAnimation() {
		leftOutAnimation
				.setAnimationListener(new com.gartetor.util.AnimationListenerImpl() {
					@Override
					public void onAnimationStart(Animation animation) {
						animationStart();
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						animationEnd();
					}
				});

		animations.add(leftOutAnimation);
		animations.add(rigthInAnimation);
		anotherGrid.startAnimation(leftOutAnimation);
		mainGrid.startAnimation(rigthInAnimation);

	}

	/**
	 * Steps back one month and then forward one, refreshing mainGrid and requesting neighbouring
	 * data after each successful step; when both steps succeed, the helper ends on the month it
	 * started from.
	 */
	public void initReflesh() {
		anotherGrid.reFresh(mHelper.getMonth());
		if (mHelper.previousMonthL()) {
			mainGrid.reFresh(mHelper.getMonth());
			getPreviousMonthData();
		}
		anotherGrid.reFresh(mHelper.getMonth());
		if (mHelper.nextMonthL()) {
			mainGrid.reFresh(mHelper.getMonth());
			getNextMonthData();
		}
	}

	public void setOnNoDataListener(OnNoDataListener onNoDataListener) {
		this.onNoDataListener = onNoDataListener;
	}

	public Drawable getSelectCellBackground() {
		return mainGrid.cellSelectedBackground;
	}

	public int getYear() {
		return mainGrid.getYear();
	}

	public int getMonth() {
		return mainGrid.getMonth();
	}

	public void initYearList(List<Integer> yearList) {
		calendarData.initYearList(yearList);
	}

	public void initYearList(List<Integer> yearList, int choose) {
		calendarData.initYearList(yearList, choose);
	}

	public boolean hasYearData() {
		if (calendarData.getYearList() == null) {
			return false;

		}
		return true;
	}

	public void setMonthList(int year, List<Integer> monthList) {
		calendarData.setMonthList(year, monthList);
	}

	public List<Integer> getMonthList(int year) {
		return calendarData.getMonthListI(year);
	}

	public List<Integer> getYearList() {
		return calendarData.getYearListI();
	}

	public boolean hasMonthData(int year) {
		if (calendarData.getMonthList(year) == null) {
			return false;
		}
		return true;
	}

	public boolean hasDayRanges(int year, int month) {
		if (calendarData.getDayRangeList(year, month) == null) {
			return false;
		}
		return true;
	}

	public void setMonthRange(int year, int month, List<Integer> dayRanges) {
		calendarData.setMonthRange(year, month, dayRanges);
	}

	public interface OnYearMonthClickListener {
		void onYearMonthClick();
	}

	/**
	 * Notified when calendar data has to be loaded.
	 */
	public interface OnNoDataListener {
		/**
		 * step is -1 for a year before the current one and 1 for a year after it, as passed by
		 * getPreviousMonthData and getNextMonthData.
		 */
		public void onNoMonthData(int year, int step);

		/**
		 * month is the value returned by queryPreviousMonthL or queryNextMonthL, or the displayed
		 * month when called from getThisMonthData.
		 */
		public void onNoDayData(int year, int month);
		
		
		public void onNoYearData();
	}

	/**
	 * @return the drawable with a darkening color filter applied
	 */
	public Drawable getDarkerDrawable(Drawable color) {
		// The fifth column of each colour row is an offset, so red, green and blue each drop by 50
		// out of 255 while alpha is kept; the drawable passed in is itself changed and then
		// returned.
		ColorMatrix cm = new ColorMatrix(new float[] { 1, 0, 0, 0, -50, 0, 1,
				0, 0, -50, 0, 0, 1, 0, -50, 0, 0, 0, 1, 0 });
		ColorMatrixColorFilter filter = new ColorMatrixColorFilter(cm);
		color.setColorFilter(filter);

		return color;
	}
	/**
	 * @return the drawable with an identity color filter applied
	 */
	public Drawable getNormalDrawable(Drawable color) {
		// An identity matrix, so applying it to the same drawable replaces the darkening filter of
		// getDarkerDrawable.
		ColorMatrix cm = new ColorMatrix(
				new float[] { 1, 0, 0, 0, 0, 0, 1, 0, 0,  0, 
						0, 0, 1, 0, 0, 0 ,  0, 0, 1, 0 });
		ColorMatrixColorFilter filter = new ColorMatrixColorFilter(cm);
		color.setColorFilter(filter);
		
		return color;
	}
}

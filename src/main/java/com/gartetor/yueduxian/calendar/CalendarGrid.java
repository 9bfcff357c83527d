/*
 * Draws a month calendar as a grid of square cells, seven per row, sized from the screen width,
 * and lets the user select days that have data. A MyMonthDisplayHelper passed to setmHelper
 * supplies the year, month, day digits and which days have data; nothing is built or drawn until
 * it is set. initCells rebuilds the frame bitmaps and the cell array from the helper on every
 * layout, month change and refresh. onDraw paints the background, frames, cell frames and
 * selected-day highlight from that array. A tap on a current-month day with data stores it as
 * selectedDay, notifies the listener and refreshes the grid.
 */
package com.gartetor.yueduxian.calendar;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.gartetor.util.DisplayUtil;
import com.gartetor.yueduxian.R;

import java.lang.reflect.Array;

public class CalendarGrid extends View {

	/**
	 * whichMonth codes for CalendarDay: 0 is the shown month, -1 the month before and 1 the month
	 * after; PREVIOUS_MOUNT+1 and CURRENT_MOUNT-1 below are these same values.
	 */
	public static final int CURRENT_MOUNT = 0;
	public static final int PREVIOUS_MOUNT = -1;
	public static final int NEXT_MOUNT = 1;
	protected MyMonthDisplayHelper mHelper;
	protected Cell mToday = null;
	protected Cell[][] mCells;
	public Drawable background;
	public Drawable cellSelectedBackground;
	protected Bitmap calendarFrameTop;
	protected Bitmap calendarFrameLeft;
	protected Bitmap cellFrame;
	private Cell selectedDay = null;
	protected int cellWidth;
	protected int cellHeight;
	protected int mWidth;
	protected int mHeight;
	protected int cellTextSizeNormal;
	protected int cellTextSizeSelected;
	
	protected boolean thisMonthOnly = true;

	protected void initCalendarView() {
		Resources res = getResources();
		// Cells are square, each a seventh of the screen width in pixels, so seven of them span
		// the full screen width rather than the view's measured width.
		cellWidth = (int) (DisplayUtil.getScreenWidthInPx(getContext()) / 7);
		cellHeight = cellWidth;
		cellTextSizeNormal = (int)res.getDimension(R.dimen.cell_text_size_normal);
		cellTextSizeSelected = (int)res.getDimension(R.dimen.cell_text_size_selected);
		cellFrame = decodeBitmapResource(res, R.drawable.cell_frame1,cellWidth,cellHeight);
		cellSelectedBackground = res.getDrawable(R.drawable.calendar_press);
	}
	
	public CalendarGrid(Context context) {
		this(context, null);
	}
	
	public CalendarGrid(Context context, AttributeSet attrs){
		this(context, attrs, 0);
	}

	public CalendarGrid(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initCalendarView();
	}
	
	/**
	 * A width or height of 0 keeps the decoded bitmap's own size on that axis, so callers can
	 * scale one axis only. createScaledBitmap can return the source itself when the size is
	 * unchanged, so the source is recycled only when a new bitmap was made; recycling it otherwise
	 * would return a recycled bitmap.
	 */
	public Bitmap decodeBitmapResource(Resources res, int id, int width, int height) {
		Bitmap temp = BitmapFactory.decodeResource(res, id);
		Bitmap bmp = Bitmap.createScaledBitmap(temp, width == 0 ? temp.getWidth() : width, 
				height == 0 ? temp.getHeight() : height, false);
		if (bmp != temp) {
			temp.recycle();
		}
		return bmp;
	}


	@Override
	public void onLayout(boolean changed, int left, int top, int right,
			int bottom) {

		// Cells are rebuilt on every layout pass so their bounds follow the current padding; with
		// no helper yet, initCells does nothing.
		initCells();
		super.onLayout(changed, left, top, right, bottom);

	}

	/**
	 * Grid height follows the month's row count, so a month whose last day falls in the fifth row
	 * gives 5 rows and an mCells of 5 by 7. The top frame keeps its own height and the left frame
	 * its own width.
	 */
	protected void initCalendarFrame(){
		Resources res = getResources();
		mWidth = cellWidth * 7;
		mHeight = cellHeight * getRowsInThisMonth();
		calendarFrameTop = decodeBitmapResource(res, R.drawable.calendar_frame_top, mWidth,0);
		calendarFrameLeft = decodeBitmapResource(res,R.drawable.calendar_frame_left,0,mHeight);
		background = res.getDrawable(R.drawable.calendar_bg);
		background.setBounds(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + mWidth, getPaddingTop() + mHeight);
		
		int[] dimensions={getRowsInThisMonth(),7};
		mCells = (Cell[][]) Array.newInstance(Cell.class,dimensions);
	}
	
	protected void initCells(){
		if(null == mHelper)return;
		this.initCalendarFrame();
		// tmp always covers six rows, while only the first mCells.length rows are turned into
		// cells below.
		int dimensions[] = {6,7};
		CalendarDay[][] tmp = (CalendarDay[][]) Array.newInstance(CalendarDay.class, dimensions);
		for (int i = 0; i < tmp.length; i ++) {
			int[] digits = mHelper.getDigitsForRow(i);
			for (int d = 0; d < digits.length; d ++) {
				// Days outside the month in row 0 come before it, so they are marked previous
				// month; those in later rows follow it and are marked next month.
				if(mHelper.isWithinCurrentMonth(i, d)){
					tmp[i][d] = new CalendarDay(digits[d],PREVIOUS_MOUNT+1);
				}else if(i==0){
					tmp[i][d] = new CalendarDay(digits[d]);
				}else{
					tmp[i][d] = new CalendarDay(digits[d],NEXT_MOUNT);
				}
			}
		}
		// Bound walks the grid: it moves one cell right per day, then one cell down per week with
		// left and right reset to the first column; each cell gets its own copy of the rectangle.
		Rect Bound = new Rect(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + cellWidth, getPaddingTop() + cellHeight);
		for (int week = 0; week < mCells.length; week ++) {
			for(int day = 0; day < mCells[week].length; day ++){
				initSelectCalendarCells(tmp, Bound, week, day);
				Bound.offset(cellWidth, 0);
			}
			Bound.offset(getPaddingLeft(), cellHeight);
			Bound.left = getPaddingLeft();
			Bound.right = getPaddingLeft() + cellWidth;
		}
	}

	/**
	 * Days of the shown month become BlueCell when the helper has data for them and GrayCell
	 * otherwise; leading days are stamped with month minus one and trailing days with month plus
	 * one, with the year left unchanged.
	 */
	protected void initSelectCalendarCells(CalendarDay[][] tmp, Rect Bound, int week, int day) {
		if(tmp[week][day].whichMonth == PREVIOUS_MOUNT+1){
			if (mHelper.hasData(tmp[week][day].day)) {
				mCells[week][day] = new BlueCell(mHelper.getYear(), mHelper.getMonth(),
											tmp[week][day].day, new Rect(Bound), cellTextSizeNormal);
			} else {
				mCells[week][day] = new GrayCell(mHelper.getYear(), mHelper.getMonth(),
												tmp[week][day].day, new Rect(Bound), cellTextSizeNormal);
			}
		}
		else if(tmp[week][day].whichMonth== PREVIOUS_MOUNT){
			mCells[week][day] = new GrayCell(mHelper.getYear(), mHelper.getMonth()-1,
												tmp[week][day].day, new Rect(Bound), cellTextSizeNormal);
		}else{
			mCells[week][day] = new LTGrayCell(mHelper.getYear(), mHelper.getMonth()+1,
												tmp[week][day].day, new Rect(Bound), cellTextSizeNormal);
		}
	}
	
	/**
	 * Same layout as initSelectCalendarCells, but colours by column instead of data: current-month
	 * days in the first and last column become RedCell.
	 */
	protected void initNormalCalendarCells(CalendarDay[][] tmp, Rect Bound, int week, int day) {
		if(tmp[week][day].whichMonth == PREVIOUS_MOUNT+1){
			if (day == 0 || day == 6) {
				mCells[week][day] = new RedCell(mHelper.getYear(), mHelper.getMonth(),
						tmp[week][day].day, new Rect(Bound), cellTextSizeNormal);
			} else {
				mCells[week][day] = new Cell(mHelper.getYear(), mHelper.getMonth(),
												tmp[week][day].day, new Rect(Bound), cellTextSizeNormal);
			}
		}
		else if(tmp[week][day].whichMonth== PREVIOUS_MOUNT){
			mCells[week][day] = new GrayCell(mHelper.getYear(), mHelper.getMonth()-1,
											tmp[week][day].day, new Rect(Bound), cellTextSizeNormal);
		}else{
			mCells[week][day] = new LTGrayCell(mHelper.getYear(), mHelper.getMonth()+1,
												tmp[week][day].day, new Rect(Bound), cellTextSizeNormal);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mCells == null)
			return super.onTouchEvent(event);
		// Selection happens only on ACTION_UP, and only for a hit cell of the shown month with
		// data; taps on leading or trailing days or on days without data change nothing. The event
		// is still passed to super in every case.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			for (Cell[] week : mCells) {
				for (Cell day : week) {
					if (day.hitTest((int) event.getX(), (int) event.getY()) && day.getmMonth() == mHelper.getMonth()) {
						if (mHelper.hasData(day.getDayOfMonth())) {
							if (onCellTouchListener != null)
								onCellTouchListener.onTouch(day);
							selectedDay = day;
							// reFresh rebuilds mCells and redraws so the highlight moves to the
							// new selection, and sets the month whose day numbers are drawn.
							reFresh(selectedDay.getmMonth());
						}
					}
				}
			}
		}

		return super.onTouchEvent(event);
	}

	public interface OnCellTouchListener {
		void onTouch(Cell cell);
	}

	private OnCellTouchListener onCellTouchListener = null;

	public void setOnCellTouchListener(OnCellTouchListener onCellTouchListener) {
		this.onCellTouchListener = onCellTouchListener;
	}

	public boolean isThisMonthOnly() {
		return thisMonthOnly;
	}

	public void setThisMonthOnly(boolean thisMonthOnly) {
		this.thisMonthOnly = thisMonthOnly;
	}

	public int getYear() {
		return mHelper.getYear();
	}

	public int getMonth() {
		return mHelper.getMonth();
	}

	/**
	 * The grid is rebuilt only when the helper reports that it moved; a false result leaves cells
	 * and drawing unchanged.
	 */
	public boolean nextMonth() {
		if (mHelper.nextMonthL()) {
			initCells();
			invalidate();
			return true;
		}
		return false;
	}

	public boolean previousMonth() {
		if (mHelper.previousMonthL()) {
			initCells();
			invalidate();
			return true;
		}
		return false;
	}
	
	public int queryPreviousYear(){
		return mHelper.queryPreviousYearL();
	}
	public int queryNextYear(){
		return mHelper.queryNextYearL();
	}
	
	public int queryNextMonth(){
		return mHelper.queryNextMonthL();
	}
	
	public int queryPreviousMonth(){
		return mHelper.queryPreviousMonthL();
	}
	
	public boolean firstDay(int day) {
		return day == 1;
	}

	/**
	 * True when day equals the number of days in the shown month, e.g. 30 for a thirty-day month.
	 */
	public boolean lastDay(int day) {
		return mHelper.getNumberOfDaysInMonth() == day;
	}
	
	/**
	 * Month whose cells get their content drawn in onDraw; it keeps its default 0 until reFresh is
	 * called.
	 */
	private int settingMonth;
	public void reFresh(int setMonth) {
		settingMonth = setMonth;
		initCells();
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mHelper == null) {
			return;
		}
		background.draw(canvas);
		canvas.drawBitmap(calendarFrameTop, getPaddingLeft(), getPaddingTop(), null);
		canvas.drawBitmap(calendarFrameLeft, getPaddingLeft(), getPaddingTop(), null);
		
		for (Cell[] week : mCells) {
			for (Cell day : week) {
					// Every cell gets its frame bitmap, but the cell itself is drawn only when its
					// month equals settingMonth.
					canvas.drawBitmap(cellFrame, day.getBound().left, day.getBound().top,null);
					
					if(isSelectedDay(day)){
						Rect bound = day.getBound();
						// A nine-patch highlight is fitted to the cell, inset by two pixels on the
						// right and bottom; any other drawable keeps whatever bounds it already
						// had.
						if (cellSelectedBackground instanceof NinePatchDrawable) {
							cellSelectedBackground.setBounds(bound.left, bound.top, bound.right - 2, bound.bottom-2);
						}
						cellSelectedBackground.draw(canvas);
						// The colour for this draw is reset every frame: blue for the selected
						// day, the cell's own colour otherwise.
						day.setTempColor(getContext().getResources().getColor(R.color.blue_00a0de));
					}else{
						day.setTempColor(day.getColor());
					}
					if (day.getmMonth() == settingMonth)
						day.draw(canvas);
			}
		}
	}

	/**
	 * The last check ties highlighting to the shown month, so a selection kept from another month
	 * is not highlighted after paging.
	 */
	private boolean isSelectedDay(Cell day) {
		return (selectedDay!= null && selectedDay.getmYear()== day.getmYear() &&
				selectedDay.getmMonth() == day.getmMonth() && 
				selectedDay.getDayOfMonth() == day.getDayOfMonth() && 
				mHelper.getMonth() == day.getmMonth());
	}

	/**
	 * getRowOf gives the zero-based row of the month's last day, so adding 1 turns it into a row
	 * count, e.g. row 4 gives 5 rows.
	 */
	public int getRowsInThisMonth() {
		return mHelper.getRowOf(mHelper.getNumberOfDaysInMonth()) + 1;
	}

	public MyMonthDisplayHelper getmHelper() {
		return mHelper;
	}

	public void setmHelper(MyMonthDisplayHelper mHelper) {
		this.mHelper = mHelper;
	}
	
	/**
	 * Searches only cells of the shown month, and only when the helper has data for dayofMonth;
	 * sets selectedDay without redrawing and returns the matching cell, or null when none matches
	 * or the cells are not built yet.
	 */
	public Cell setSelectDay(int year, int month, int dayofMonth){
		if (mCells == null)return null;
			for (Cell[] week : mCells) {
				int length =  week.length;
				for (int i =0; i <  length; i++) {
					Cell day = week[i];
					if (day.getmMonth() == mHelper.getMonth() && mHelper.hasData(dayofMonth)) {
						if (day.getmYear() == year && day.getmMonth() == month && day.getDayOfMonth() == dayofMonth) {
							 selectedDay = day;
							 return selectedDay;
						}
					}
				}
			}
		return null;
	}

	/**
	 * Pairs a day number with its whichMonth code while initCells builds the grid; the
	 * one-argument constructor marks a previous-month day.
	 */
	class CalendarDay {
		public int day;
		public int whichMonth;

		public CalendarDay(int d, int b) {
			day = d;
			whichMonth = b;
		}
		public CalendarDay(int d) {
			this(d,CURRENT_MOUNT-1);
		}
	}

	/**
	 * Each cell subclass only fixes the text colour at construction: normal_black here,
	 * gray_d9d9d9 for GrayCell and LTGrayCell, and 0xDDDD0000 for RedCell.
	 */
	private class BlueCell extends Cell {
		public BlueCell(int year, int month, int dayOfMon, Rect rect,
				float textSize) {
			super(year, month, dayOfMon, rect, textSize);
			setColor(getContext().getResources().getColor(R.color.normal_black));
		}
	}

	private class GrayCell extends Cell {
		public GrayCell(int year, int month, int dayOfMon, Rect rect,
				float textSize) {
			super(year, month, dayOfMon, rect, textSize);
			setColor(getContext().getResources().getColor(R.color.gray_d9d9d9));
		}
	}
	
	private class LTGrayCell extends Cell {
		public LTGrayCell(int year, int month, int dayOfMon, Rect rect,
				float textSize) {
			super(year, month, dayOfMon, rect, textSize);
			setColor(getContext().getResources().getColor(R.color.gray_d9d9d9));
		}
	}

	private class RedCell extends Cell {
		public RedCell(int year, int month, int dayOfMon, Rect rect,
				float textSize) {
			super(year, month, dayOfMon, rect, textSize);
			setColor(0xDDDD0000);
		}
	}



}

/*
 * Draws one month as a grid of seven columns and as many rows as the month needs, and reports
 * touches on selectable days. The month data comes from a CalendarMonthHelper set through
 * setmHelper; until then refreshCells and onDraw do nothing. Every layout pass, month move or
 * setSelectedMonth call goes through refreshCells. It first sizes the grid and frames in
 * prepareGrid, then classifies each day as previous, current or next month, and builds a fresh
 * array of coloured NumberCell subclasses with their pixel bounds. onDraw then paints the
 * background, the frames and each cell, marking the one that matches selectedCell.
 */
package com.gartetor.scholarship.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.gartetor.scholarshipbase.R;

/**
 * 日历单页绘制类
 * 
 */
public class CalendarGrid extends View {

	/**
	 * Called from onTouchEvent only for a touched cell in the helper's current month whose number
	 * helper.isSelected accepts.
	 */
	public interface OnCellTouchListener {
		void onCellTouched(NumberCell cell);
	}
	/**
	 * The three type values are also the month offsets createCell applies: 0 keeps
	 * helper.getMonth(), -1 and 1 shift it back or forward.
	 */
	public final static int CELL_TYPE_HELPER_PLACEHOLDER = 0;
	public final static int CELL_NEXT_MONTH = 1;
	public final static int CELL_PREV_MONTH = -1;
	/**
	 * Null until setmHelper is called; getYear, getMonth and getRowsInThisMonth dereference it
	 * without a check.
	 */
	protected CalendarMonthHelper helper;
	/**
	 * Scaled to exactly cellWidth by cellHeight and drawn at the top-left corner of every cell.
	 */
	protected Bitmap cellFrame;
	protected Bitmap calendarFrameTop;
	protected Bitmap calendarFrameLeft;
	public Drawable cellSelectedBackground;
	public Drawable gridBackground;
	protected int cellHeight;
	protected int cellWidth;
	protected int gridHeight;
	protected int gridWidth;
	protected int cellTextSize;
	protected int cellTextSizeSelected;
	/**
	 * Replaced by a new array of getRowsInThisMonth() rows by 7 columns on every prepareGrid call,
	 * so outside references to old cells go stale.
	 */
	protected NumberCell[][] cells;
	protected NumberCell lastCell = null;
	private NumberCell selectedCell = null;
	/**
	 * Starts at 0; setSelectedMonth changes it and rebuilds the cells.
	 */
	private int selectedMonth;
	/**
	 * Within this class it is only stored and returned.
	 */
	protected boolean thisMonthOnly = true;
	private OnCellTouchListener cellTouchListener = null;
	/**
	 * The one- and two-argument constructors chain here with a null AttributeSet or style 0, so
	 * initResources runs once for each constructor.
	 */
	public CalendarGrid(Context context, AttributeSet attrs, int style) {
		super(context, attrs, style);
		initResources();
	}

	public CalendarGrid(Context context) {
		this(context, null);
	}

	public CalendarGrid(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Dimensions are truncated to int pixels, and the cell frame is scaled once here rather than
	 * on each refresh.
	 */
	protected void initResources(){
		Resources res = getResources();
		cellHeight = (int) res.getDimension(R.dimen.cell_height);
		cellWidth = (int) res.getDimension(R.dimen.cell_width);
		cellTextSize = (int) res.getDimension(R.dimen.cell_text_size_normal);
		cellTextSizeSelected = (int) res.getDimension(R.dimen.cell_text_size_selected);
		cellFrame = loadScaledBitmap(res, R.drawable.cell_frame, cellWidth, cellHeight);
		cellSelectedBackground = res.getDrawable(R.drawable.cell_selected_background);
	}

	/**
	 * A width or height of 0 keeps that dimension of the decoded image. For example, prepareGrid
	 * passes (gridWidth, 0) so the top frame stretches to the grid width and keeps its own height.
	 * createScaledBitmap may hand back the source when the size already matches, so the source is
	 * recycled only when a new bitmap was made; recycling b1 in that case would destroy the
	 * returned bitmap.
	 */
	public Bitmap loadScaledBitmap(Resources res, int resId, int width, int height) {
		Bitmap b1 = BitmapFactory.decodeResource(res, resId);
		Bitmap b2 = Bitmap.createScaledBitmap(b1, width == 0 ? b1.getWidth(): width, 
				height == 0 ? b1.getHeight() : height, false);
		if (b2 != b1) {
			b1.recycle();
		}
		return b2;
	}

	@Override
	public void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// Rebuilds cells on every layout pass, which also reloads and rescales the frame bitmaps
		// through prepareGrid.
		refreshCells();
		super.onLayout(changed, left, top, right, bottom);
	}

	/**
	 * Must run before any createCell call, because it allocates the cells array those calls fill.
	 * Example: a month spanning 5 rows with cellHeight 60 and cellWidth 40 gives a 280 by 300
	 * grid. The background bounds are offset by the left and top padding.
	 */
	protected void prepareGrid(){
		final Resources res = getResources();
		gridWidth = cellWidth * 7;
		gridHeight = cellHeight * getRowsInThisMonth();
		calendarFrameTop = loadScaledBitmap(res, R.drawable.calendar_frame_top, gridWidth, 0);
		calendarFrameLeft = loadScaledBitmap(res, R.drawable.calendar_frame_left, 0, gridHeight);
		gridBackground = res.getDrawable(R.drawable.calendar_grid_background);
		gridBackground.setBounds(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + gridWidth, getPaddingTop() + gridHeight);
		cells = new NumberCell[getRowsInThisMonth()][7];
	}

	/**
	 * The one-argument constructor defaults the type to CELL_PREV_MONTH. refreshCells relies on
	 * this for non-current days in row 0.
	 */
	class CellInfo {
		public CellInfo(int day, int type){
			this.day = day;
			this.type = type;
		}
		public CellInfo(int day){
			this(day,CELL_PREV_MONTH);
		}
		public int day;
		public int type;
	}

	protected void refreshCells() {
		if(helper==null)
			return;
		prepareGrid();
		// Always 6 rows, but only the first cells.length rows are turned into cells. Each helper
		// row must hold at most 7 digits to fit a row here.
		CellInfo[][] info = new CellInfo[6][7];
		for (int i = 0; i < info.length; i++) {
			int[] days = helper.getDigitsForRow(i);
			for (int j = 0; j < days.length; j++) {
				if (helper.isWithinCurrentMonth(i, j)) {
					info[i][j] = new CellInfo(days[j], CELL_TYPE_HELPER_PLACEHOLDER);
				} else {
					// A day outside the current month in the first row is taken as the previous
					// month; in any later row it is taken as the next month.
					if (i == 0) {
						info[i][j] = new CellInfo(days[j]);
					} else {
						info[i][j] = new CellInfo(days[j], CELL_NEXT_MONTH);
					}
				}
			}
		}
		// One Rect is moved across the grid and copied by each cell constructor call, so moving it
		// later does not shift cells already built.
		Rect bounds = new Rect(getPaddingLeft(), getPaddingTop(), 
				getPaddingLeft() + cellWidth, getPaddingTop() + cellHeight);
		for (int i = 0; i < cells.length; i++) {
			for (int j = 0; j < cells[i].length; j++) {
				createCell(info, bounds, i, j);
				bounds.offset(cellWidth, 0);
			}
			// After 7 columns, left has moved 7 cell widths. This step moves down one row, and the
			// next two lines reset the horizontal edges to the first column. Example: paddingLeft
			// 10 and cellWidth 40 leave left at 290. The offset makes it 300, then it is reset to
			// 10 and right to 50.
			bounds.offset(getPaddingLeft(), cellHeight);
			bounds.left = getPaddingLeft();
			bounds.right = getPaddingLeft() + cellWidth;
		}
	}

	/**
	 * 创建日期格子及颜色设置
	 * @param info	之前计算的数据
	 */
	protected void createCell(CellInfo[][] info, Rect bounds, int i, int j) {
		// Current-month days that the helper marks selected become HolidayCell. All other
		// current-month days get PrevMonthCell, so they share the previous-month colour.
		if (info[i][j].type == CELL_TYPE_HELPER_PLACEHOLDER) {
			if (helper.isSelected(info[i][j].day)) {
				cells[i][j] = new HolidayCell(
						helper.getYear(), helper.getMonth(), info[i][j].day, new Rect(bounds), cellTextSize);
			} else {
				cells[i][j] = new PrevMonthCell(
						helper.getYear(), helper.getMonth(), info[i][j].day, new Rect(bounds), cellTextSize);
			}
		} else if (info[i][j].type == CELL_PREV_MONTH) {
			cells[i][j] = new PrevMonthCell(
					helper.getYear(), helper.getMonth() - 1, info[i][j].day, new Rect(bounds), cellTextSize);
		} else {
			cells[i][j] = new NextMonthCell(
					helper.getYear(), helper.getMonth() + 1, info[i][j].day, new Rect(bounds), cellTextSize);
		}
	}

	/**
	 * 创造带双休日的月历表
	 */
	protected void createCellWithWeekend(CellInfo[][] info, Rect bounds, int i, int j) {
		if (info[i][j].type == CELL_TYPE_HELPER_PLACEHOLDER) {
			if (j==0||j==6) {
				cells[i][j] = new WeekendCell(
						helper.getYear(), helper.getMonth(), info[i][j].day, new Rect(bounds), cellTextSize);
			}else{
				cells[i][j] = new NumberCell(
						helper.getYear(), helper.getMonth(), info[i][j].day, new Rect(bounds), cellTextSize);
			}
		}else if (info[i][j].type == CELL_PREV_MONTH) {
			cells[i][j] = new PrevMonthCell(
					helper.getYear(), helper.getMonth() - 1, info[i][j].day, new Rect(bounds), cellTextSize);
		} else {
			cells[i][j] = new NextMonthCell(
					helper.getYear(), helper.getMonth() + 1, info[i][j].day, new Rect(bounds), cellTextSize);
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only ACTION_UP is examined, and hit testing truncates the coordinates to int. The super
		// call still runs, so normal click handling is kept.
		if (cells != null && event.getAction() == MotionEvent.ACTION_UP) {
			for (NumberCell[] cellRow: cells) {
				for (NumberCell cell: cellRow) {
					if (cell.contains((int) event.getX(), (int) event.getY())) {
						// The listener fires before the selection changes. setSelectedMonth then
						// rebuilds all cells, while this loop keeps iterating the old array.
						if (cell.getMonth() == helper.getMonth() 
								&& helper.isSelected(cell.getNumber())) {
							if (cellTouchListener!=null) {
								cellTouchListener.onCellTouched(cell);
							}
							selectedCell = cell;
							setSelectedMonth(selectedCell.getMonth());
						}
					}
				}
			}
		}
		return super.onTouchEvent(event);
	}

	public void setOnCellTouchListener(OnCellTouchListener l) {
		this.cellTouchListener = l;
	}
	public boolean isThisMonthOnly() {
		return thisMonthOnly;
	}
	public void setThisMonthOnly(boolean thisMonthOnly) {
		this.thisMonthOnly = thisMonthOnly;
	}
	public int getYear() {
		return helper.getYear();
	}
	public int getMonth() {
		return helper.getMonth();
	}
	
	/**
	 * 显示更新日历上面的Grid并由helper设置上/下月
	 * @return  是否能到下个月
	 * 			true可显示，false不可显示，即已经到达数据极限
	 */
	public boolean moveToNextMonth() {
		if (!helper.moveToNextMonth()) {
			return false;
		}
		refreshCells();
		invalidate();
		return true;
	}

	public boolean moveToPreviousMonth() {
		if (!helper.moveToPreviousMonth()) {
			return false;
		}
		refreshCells();
		invalidate();
		return true;
	}
	
	public int getPrevSelection() {
		return helper.getPrevSelection();
	}
	
	public int getNextSelection() {
		return helper.getNextSelection();
	}
	
	public int getNextGroupId() {
		return helper.getNextGroupId();
	}

	public int getPrevGroupId() {
		return helper.getPrevGroupId();
	}
	
	/**
	 * Compares against the helper's current month, whichever month is on screen.
	 */
	public boolean isLastDayOfMonth(int day) {
		return helper.getNumberOfDaysInMonth() == day;
	}
	
	/**
	 * Besides storing the month, it rebuilds all cells and requests a redraw. This drops cell
	 * references held by callers, although the selection survives through value comparison.
	 */
	public void setSelectedMonth(int month) {
		selectedMonth = month;
		refreshCells();
		invalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(helper==null)
			return;
		// Drawing order sets the layering: the background, then both frame strips, then per cell
		// the selected background, the frame and the number.
		gridBackground.draw(canvas);
		canvas.drawBitmap(calendarFrameTop, getPaddingLeft(), getPaddingTop(), null);
		canvas.drawBitmap(calendarFrameLeft, getPaddingLeft(), getPaddingTop(), null);
		for (NumberCell[] cellRow: cells) {
			for (NumberCell cell: cellRow) {
				if (isSelectedCell(cell)) {
					cellSelectedBackground.setBounds(cell.getBounds());
					cellSelectedBackground.draw(canvas);
					// OR-ing with 0x00ffffff sets the red, green and blue bytes of the ARGB colour
					// to full while keeping the cell's alpha byte. The number shows as white over
					// the selected background.
					cell.setPaintColor(cell.getColor() | 0x00ffffff);
				} else {
					cell.setPaintColor(cell.getColor());
				}
				canvas.drawBitmap(cellFrame, cell.getBounds().left, cell.getBounds().top, null);
				// A cell's number is drawn only when its getMonth() equals selectedMonth. Frames
				// are drawn for every cell.
				if (cell.getMonth() == selectedMonth) {
					cell.draw(canvas);
				}
			}
		}
	}

	private boolean isSelectedCell(NumberCell cell) {
		// Compared by year, month and number instead of by reference, because refreshCells
		// replaces every cell object and a stored reference would never match again.
		return selectedCell != null && selectedCell.getYear() == cell.getYear() 
				&& selectedCell.getMonth() == cell.getMonth() 
				&& selectedCell.getNumber() == cell.getNumber();
		
	}

	/**
	 * It is the row index of the month's last day plus one. Example: if the last day falls in row
	 * 4, the grid has 5 rows.
	 */
	public int getRowsInThisMonth() {
		return helper.getRowOf(helper.getNumberOfDaysInMonth()) + 1;
	}

	public CalendarMonthHelper getmHelper() {
		return helper;
	}

	public void setmHelper(CalendarMonthHelper mHelper) {
		this.helper = mHelper;
	}

	public boolean isNextMonthType(int cellType){
		return cellType  == CELL_NEXT_MONTH;
	}
	
	/**
	 * This cell type and the three below differ only in the fixed colour set after construction.
	 */
	private class HolidayCell extends NumberCell {
		public HolidayCell(int year, int month, int number, Rect bounds,
				float textSize) {
			super(year, month, number, bounds, textSize);
			setColor(0xFF0096C8);
		}
	}
	
	private class PrevMonthCell extends NumberCell {
		public PrevMonthCell(int year, int month, int number, Rect bounds,
				float textSize) {
			super(year, month, number, bounds, textSize);
			setColor(0xFF888888);
		}
	}
	
	private class NextMonthCell extends NumberCell {
		public NextMonthCell(int year, int month, int number, Rect bounds,
				float textSize) {
			super(year, month, number, bounds, textSize);
			setColor(0xFFCCCCCC);
		}
	}
	
	private class WeekendCell extends NumberCell{

		public WeekendCell(int year, int month, int number, Rect bounds,
				float textSize) {
			super(year, month, number, bounds, textSize);
			setColor(0xDDDD0000);
		}
		
	}
}

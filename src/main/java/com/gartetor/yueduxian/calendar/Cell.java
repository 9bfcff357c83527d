package com.gartetor.yueduxian.calendar;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/** One day of the month grid: its date, its bounds, and its day number drawn centred in them. */
public class Cell {

	protected Rect mBound;
	protected int mYear;
	protected int mMonth;
	protected int mDayOfMonth;
	protected Paint mPaint = new Paint(Paint.SUBPIXEL_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
	/**
	 * The own colour. setTempColor changes only the paint, and setColor(getColor()) puts the own
	 * colour back.
	 */
	private int color = 0xFF222222;

	public Cell(int year, int month, int dayOfMonth, Rect bound, float textSize) {
		this.mYear = year;
		this.mMonth = month;
		this.mDayOfMonth = dayOfMonth;
		// The Rect is kept as given, so changing it moves the cell.
		this.mBound = bound;
		mPaint.setTextSize(textSize);
		mPaint.setColor(color);
	}

	protected void draw(Canvas canvas) {
		String text = String.valueOf(mDayOfMonth);
		// Starting half the text width left of centre centres the text across.
		float x = mBound.centerX() - mPaint.measureText(text) / 2;
		// ascent is negative; ascent -28 and descent 7 give y = centre + 10.5, so the glyphs sit
		// vertically centred.
		float y = mBound.centerY() + (-mPaint.ascent() - mPaint.descent()) / 2;
		canvas.drawText(text, x, y, mPaint);
	}

	public boolean hitTest(int x, int y) {
		return mBound.contains(x, y);
	}

	public Rect getBound() {
		return mBound;
	}

	/** The day's own colour. */
	public void setColor(int color) {
		this.color = color;
		mPaint.setColor(color);
	}

	public int getColor() {
		return color;
	}

	/** The colour of the next draw only (for example a selected day), the own colour stays. */
	public void setTempColor(int color) {
		mPaint.setColor(color);
	}

	public int getmYear() {
		return mYear;
	}

	public int getmMonth() {
		return mMonth;
	}

	public int getDayOfMonth() {
		return mDayOfMonth;
	}
}

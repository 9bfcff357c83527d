/*
 * Measures a day number's text once in the constructor. It then draws the number at the bounds'
 * centre, offset so the text sits centred both ways. contains and getBounds let a caller hit-test
 * taps against cells. Colour, bold and highlight can change afterwards, but the offsets are not
 * re-measured.
 */
package com.gartetor.scholarship.widget;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * One number drawn centred in its bounds, with the year and month it belongs to for lookups.
 */
public class NumberCell {
	private static final String TAG = "Cell";

	protected Rect bounds = null;

	protected int number = 1;

	protected Paint paint = new Paint(Paint.SUBPIXEL_TEXT_FLAG
			| Paint.ANTI_ALIAS_FLAG);

	/**
	 * Only stored and returned here; draw does not read it.
	 */
	protected boolean highlighted = false;

	protected int year;

	protected int month;

	protected int color;

	/**
	 * Half the text width, subtracted from the centre x so the number is horizontally centred.
	 */
	int textOffsetX;

	/**
	 * Half the ascent-to-descent height, added to the centre y because drawText takes a baseline.
	 * Ascent is negative, so ascent -12 and descent 4 give an offset of 8.
	 */
	int textOffsetY;

	public NumberCell(int year, int month, int number, Rect rect,
			float textSize, boolean bold) {
		this.number = number;
		this.year = year;
		this.month = month;
		this.bounds = rect;
		this.paint.setTextSize(textSize);
		this.paint.setColor(Color.rgb(102, 102, 102));
		this.setBold(bold);
		textOffsetX = (int) paint.measureText(String.valueOf(number)) / 2;
		textOffsetY = (int) (-paint.ascent() + paint.descent()) / 2;
	}

	public NumberCell(int year, int month, int number, Rect rect,
			float textSize) {
		this(year, month, number, rect, textSize, false);
	}

	protected void draw(Canvas canvas) {
		canvas.drawText(String.valueOf(number), bounds.centerX() - textOffsetX,
				bounds.centerY() + textOffsetY, paint);

	}

	public int getNumber() {
		return number;
	}

	public boolean contains(int x, int y) {
		return bounds.contains(x, y);
	}

	public Rect getBounds() {
		return bounds;
	}

	public void setBold(boolean bold) {
		if (bold) {
			paint.setFakeBoldText(true);
		} else {
			paint.setFakeBoldText(false);
		}
	}

	public String toString() {
		String s = String.valueOf(number) + "(" + bounds.toString() + ")";
		return s;
	}

	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}

	public int getMonth() {
		return month;
	}

	public void setMonth(int month) {
		this.month = month;
	}

	public int getColor() {
		return color;
	}

	/**
	 * Records the colour and applies it to the paint. setPaintColor changes only the paint, so
	 * getColor keeps returning the recorded value.
	 */
	public void setColor(int color) {
		this.color = color;
		this.paint.setColor(color);
	}

	public void setPaintColor(int color) {
		this.paint.setColor(color);
	}

	public boolean isHighlighted() {
		return highlighted;
	}

	public void setHighlighted(boolean highlighted) {
		this.highlighted = highlighted;
	}

}

/*
 * A calendar cell that shows the two-digit day of month of its date and shows two states through
 * its look. Checkable cells are enabled with black text and the others are disabled and gray. A
 * checked cell gets the pressed background with blue text, and unchecking it restores black text
 * on a transparent background. The day number is stored apart from the date and is not derived
 * from it.
 */
package com.gartetor.yueduxian.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.gartetor.yueduxian.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@SuppressLint("NewApi")
public class CalendarDay extends TextView {

	private Date date;

	private boolean checked;
	private boolean checkable;
	
	private int day;

	public CalendarDay(Context context) {
		this(context, null);
	}

	/**
	 * Starts disabled and gray, the same look that setCheckable(false) gives.
	 */
	public CalendarDay(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
		setEnabled(false);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 21.0f);
		setTextColor(getContext().getResources().getColor(R.color.gray_b3b3b3));
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
		// The pattern "dd" pads to two digits in the default locale, so the fifth of a month shows
		// as 05.
		SimpleDateFormat format = new SimpleDateFormat("dd", Locale.getDefault());
		setText(format.format(date));
	}
	
	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
		if (checked) {
			setBackgroundResource(R.drawable.calendar_press);
			setTextColor(getContext().getResources().getColor(R.color.blue_0096db));
		} else {
			setTextColor(getContext().getResources().getColor(R.color.normal_black));
			setBackgroundResource(R.color.transparent);
		}
	}

	public boolean isCheckable() {
		return checkable;
	}

	public void setCheckable(boolean checkable) {
		this.checkable = checkable;
		setEnabled(checkable);
		if (checkable) {
			setTextColor(getContext().getResources().getColor(R.color.normal_black));
		} else {
			setTextColor(getContext().getResources().getColor(R.color.gray_b3b3b3));
		}
	}

	public int getDay() {
		return day;
	}

	public void setDay(int day) {
		this.day = day;
	}

	public void setCurBackgroud(Drawable drawable) {
		setBackground(drawable);
	}
}

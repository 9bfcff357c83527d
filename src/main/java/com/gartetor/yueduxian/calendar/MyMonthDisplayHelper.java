/*
 * Extends Android's MonthDisplayHelper so that each month step first moves the cursor in a shared
 * CalendarData and only then moves the base calendar month; setCalendarData must be called before
 * any of the methods ending in L are used.
 */
package com.gartetor.yueduxian.calendar;

import android.util.MonthDisplayHelper;

/**
 * 与CalendarView 不同的是 它的数据由CalendarData维护
 *
 */
public class MyMonthDisplayHelper extends MonthDisplayHelper {
	protected CalendarData calendarData;

	public MyMonthDisplayHelper(int year, int monthOfYear) {
		super(year, monthOfYear);
	}

	public MyMonthDisplayHelper(int year, int monthOfYear, int weekStartDay) {
		super(year, monthOfYear, weekStartDay);
	}

	public boolean previousMonthL() {
		CalendarData.Year year = calendarData.thisYear();
		int month = year.previousMonth();
		// A negative month means this year has no earlier month, so the cursor moves to the
		// previous year's last month; if there is no previous year, it returns false and the base
		// month is not moved.
		if (month < 0) {
			year = calendarData.previousYearL();
			if (year==null) {
				return false;
			}
			year.lastMonth();
		}
		// The base class moves back one calendar month and wraps into the previous year when
		// needed.
		previousMonth();
		return true;
	}

	public int queryPreviousYearL() {
		return calendarData.queryPreviousYear();
	}

	public int queryNextYearL(){
		return calendarData.queryNextYear();
	}
	
	public int queryPreviousMonthL() {
		CalendarData.Year year = calendarData.thisYear();
		return year.queryPreviousMonth();
	}
	
	public int queryNextMonthL() {
		CalendarData.Year year = calendarData.thisYear();
		return year.queryNextMonth();
	}

	public boolean nextMonthL() {
		CalendarData.Year year = calendarData.thisYear();
		int month = year.nextMonth();
		// Mirrors previousMonthL, landing on the first month of the next year.
		if (month < 0) {
			year = calendarData.nextYearL();
			if (year==null) {
				return false;
			}
			year.firstMonth();
		}
		nextMonth();
		return true;
	}

	public CalendarData getCalendarData() {
		return calendarData;
	}

	public void setCalendarData(CalendarData calendarData) {
		this.calendarData = calendarData;
	}
	
	public boolean hasData(int index) {
		return calendarData.hasData(index);
	}

}

/*
 * Tracks which years, months and days have data for a calendar view, plus a cursor over them.
 * yearList holds Year entries in the order given; locationY indexes the current year, and each
 * Year's locationM indexes its current month. Years are loaded first with initYearList, then
 * months with setMonthList or setMonthRange, and day ranges with setMonthRange. The query methods
 * peek at neighbours without moving, while the previous, next, offset and setDate methods move the
 * cursors. Misses return -1 or -2, or null for methods that return a Year.
 */
package com.gartetor.yueduxian.calendar;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CalendarData {
	protected List<Year> yearList;// 全部启用过年份
	/**
	 * Index into yearList; the offset methods do not check it, so callers must keep it in range.
	 */
	protected int locationY;

	class Year {
		public int year;// 年份
		public List<Month> monthList;// 此年份中含有目录的月份
		/**
		 * Index into monthList; setMonthList places it on the last month.
		 */
		public int locationM;

		public List<Month> getMonthList() {
			return monthList;
		}

		public void setMonthList(List<Month> monthList) {
			this.monthList = monthList;
		}

		/**
		 * 跳转到前一个有数据的月份，如果没有，返回-1
		 */
		public int previousMonth() {
			int result = -1;
			if (locationM >= 1 && monthList != null) {
				// The cursor moves before the read, so the returned month is the new current
				// month.
				locationM--;
				result = monthList.get(locationM).month;
			}

			return result;
		}

		/**
		 * 跳转到后一个有数据的月份，如果没有，返回-2
		 */
		public int nextMonth() {
			int result = -2;
			// The size()-2 bound keeps locationM+1 inside the list; on an empty list the bound is
			// -2, so nothing moves.
			if (monthList != null && locationM <= monthList.size() - 2) {
				locationM++;
				result = monthList.get(locationM).month;
			}

			return result;
		}

		/**
		 * 该年第一个有数据的月份，如果没有，返回-1
		 */
		public int firstMonth() {
			int result = -1;
			if (monthList != null && monthList.size() != 0) {
				result = monthList.get(0).month;
			}
			return result;
		}

		/**
		 * 该年最后一个有数据的月份，如果没有，返回-2
		 */
		public int lastMonth() {
			int result = -2;
			if (monthList != null && monthList.size() != 0) {
				result = monthList.get(monthList.size() - 1).month;
			}
			return result;
		}

		public void gotoLastMonth() {
			if (monthList != null && monthList.size() != 0) {
				locationM = monthList.size() - 1;
			} else {
				// With no months the cursor falls back to 0, which thisMonth would then read.
				locationM = 0;
			}
		}

		public void gotoFirstMonth() {
			locationM = 0;
		}

		public Month thisMonth() {
			Month result;
			if (monthList == null) {
				result = null;
			} else {
				// Throws IndexOutOfBoundsException if the list is empty or locationM is out of
				// range; a non-null list is not enough.
				result = monthList.get(locationM);
			}
			return result;
		}

		/**
		 * 如果前一月无数据，则返回-1
		 */
		public int queryPreviousMonth() {
			int result = -1;
			if (monthList != null && locationM >= 1) {
				result = monthList.get(locationM - 1).month;
			}
			return result;
		}

		/**
		 * 後一月无数据,返回-2
		 */
		public int queryNextMonth() {
			int result = -2;
			if (monthList != null && locationM <= monthList.size() - 2) {
				result = monthList.get(locationM + 1).month;
			}
			return result;
		}

	}

	class Range {
		public int start;
		public int end;

		public boolean inRange(int value) {
			boolean result = false;
			// Both ends are inclusive: a range of 7 to 7 matches only day 7.
			if (value >= start && value <= end) {
				result = true;
			}
			return result;
		}

	}

	class Month {
		public int month;
		public List<Range> dayRanges;

		public boolean inRanges(int value) {
			boolean result = false;
			// Null dayRanges, as left by setMonthList, means no day has data.
			if (this.dayRanges != null) {
				for (Range r : this.dayRanges) {
					if (r.inRange(value)) {
						result = true;
						break;
					}
				}
			}
			return result;
		}
	}

	/**
	 * 初始化对年份列表，仅放置年份，不放置月份
	 * 
	 * @param years
	 */
	public void initYearList(List<Integer> years) {
		// Replaces any previous years and drops their months.
		yearList = new ArrayList<Year>();
		for (int year : years) {
			Year y = new Year();
			y.year = year;
			y.monthList = null;
			yearList.add(y);
		}

		// The cursor starts on the last year; with an empty list it becomes -1 and thisYear would
		// throw.
		locationY = yearList.size() - 1;
	}
	
	/**
	 * 初始化对年份列表，仅放置年份，不放置月份
	 * 
	 * @param years
	 * @param localYear
	 * 			当前显示的年份在列表中的下标
	 */
	public void initYearList(List<Integer> years, int localYear) {
		yearList = new ArrayList<Year>();
		for (int year : years) {
			Year y = new Year();
			y.year = year;
			y.monthList = null;
			yearList.add(y);
		}

		// An out-of-range index leaves locationY at its previous value, which may not fit the new
		// list.
		if (localYear > -1 && localYear < yearList.size()) {
			locationY = localYear;
		}
	}

	public List<Year> getYearList() {
		return yearList;
	}

	/**
	 * 获取年份列表(仅年份)
	 */
	public List<Integer> getYearListI() {
		List<Integer> result;
		if (yearList == null) {
			result = null;
		} else {
			result = new ArrayList<Integer>();
			for (Year y : yearList) {
				result.add(y.year);
			}
		}
		return result;
	}

	/**
	 * 获取某个年份下的月份(包括日期范围)
	 * 
	 * @param year
	 */
	public List<Month> getMonthList(int year) {
		List<Month> result = null;
		// Needs yearList set by initYearList; returns null both for an unknown year and for a year
		// without months.
		for (Year y : yearList) {
			if (y.year == year) {
				result = y.monthList;
				break;
			}
		}
		return result;
	}

	/**
	 * 获取某个年份下的月份（仅月份）
	 * 
	 * @param year
	 */
	public List<Integer> getMonthListI(int year) {
		List<Month> ms = getMonthList(year);
		List<Integer> result;
		if (ms == null) {
			result = null;
		} else {
			result = new ArrayList<Integer>();
			for (Month m : ms) {
				result.add(m.month);
			}
		}
		return result;
	}

	public List<Range> getDayRangeList(int year, int month) {
		List<Range> result;
		Month m = getMonth(year, month);
		if (m == null) {
			result = null;
		} else {
			result = m.dayRanges;
		}
		return result;
	}

	public int queryPreviousYear() {
		int result = -1;
		if (yearList != null && locationY >= 1) {
			result = yearList.get(locationY - 1).year;
		}
		return result;
	}

	public int queryNextYear() {
		int result = -1;
		// Unlike the month queries, a next-year miss returns -1, the same value as a previous-year
		// miss.
		if (yearList != null && locationY <= yearList.size() - 2) {
			result = yearList.get(locationY + 1).year;
		}
		return result;
	}

	public Year thisYear() {
		Year result = yearList.get(locationY);
		return result;
	}

	public Year getYear(int year) {
		Year result = null;
		for (Year y : yearList) {
			if (y.year == year) {
				result = y;
				break;
			}
		}
		return result;
	}

	public Month getMonth(int year, int month) {
		Month result = null;
		Year y = getYear(year);
		// The year must exist and already have a month list, or this throws NullPointerException.
		for (Month m : y.monthList) {
			if (m.month == month) {
				result = m;
				break;
			}
		}
		return result;
	}

	public boolean hasData(int day) {
		boolean result = false;
		Year y = thisYear();
		if (y != null) {
			Month m = y.thisMonth();
			if (m != null) {
				result = m.inRanges(day);
			}
		}
		return result;
	}

	public void setMonthRange(int year, int month, List<Integer> days) {
		// The year must already be in yearList.
		Year y = getYear(year);
		// The first month for a year creates the list; later months are appended in call order,
		// not sorted, and a repeated month only has its ranges replaced.
		if (y.monthList == null) {
			y.monthList = new ArrayList<Month>();
			Month m = new Month();
			m.month = month;
			y.monthList.add(m);
			setMonthRange(m, days);
		} else {
			Month m = getMonth(year, month);
			if (m == null) {
				m = new Month();
				m.month = month;
				y.monthList.add(m);
			}
			setMonthRange(m, days);
		}
	}

	public void setMonthRange(Month m, List<Integer> days) {
		// Expects days in ascending order and merges consecutive ones into ranges; any old ranges
		// are discarded.
		m.dayRanges = new ArrayList<Range>();
		if (days.size() == 0) {
			// nothing to do
		} else if (days.size() == 1) {
			Range r = new Range();
			r.start = days.get(0);
			r.end = days.get(0);
			m.dayRanges.add(r);
		} else {
			int start = 0;
			for (int i = 0; i < days.size() - 1; i++) {
				// A gap closes the run that began at index start. Example: [1,2,3,7,9,10] adds 1-3
				// at i=2 and 7-7 at i=3, and the final block adds 9-10.
				if ((days.get(i) + 1) != days.get(i + 1)) {
					Range r = new Range();
					r.start = days.get(start);
					r.end = days.get(i);
					m.dayRanges.add(r);

					start = i + 1;
				}
			}

			// The loop never closes the last run, so it is added here; a duplicate input such as
			// [5,5] yields the range 5-5 twice.
			Range r = new Range();
			r.start = days.get(start);
			r.end = days.get(days.size() - 1);
			m.dayRanges.add(r);
		}
	}

	public void setMonthList(int year, List<Integer> monthList) {
		List<Month> ms = new ArrayList<Month>();
		for (int month : monthList) {
			Month m = new Month();
			m.month = month;
			// Null ranges mean no day has data until setMonthRange fills them.
			m.dayRanges = null;
			ms.add(m);
		}
		for (Year y : yearList) {
			if (y.year == year) {
				y.monthList = ms;
				// The cursor goes to the last month, and an empty list leaves it at -1; a year not
				// in yearList is left unchanged.
				y.locationM = y.monthList.size() - 1;
				break;
			}
		}
	}

	/**
	 * 跳到月历拉动到以前的某月
	 * 
	 * @return 跳转后显示的年份，如果已经达到以前可以查询的最远日期，返回null
	 */
	public Year previousYearL() {
		Year result = null;
		// At the first year, or with no list, the cursor stays put and null is returned.
		if (locationY < 1 || yearList == null) {

		} else {
			locationY -= 1;
			result = yearList.get(locationY);
			// Moving back lands on the last month of that year, so month-by-month paging continues
			// across the year boundary.
			result.gotoLastMonth();
		}

		return result;
	}

	public void offsetPreviousMonth() {
		Year y = thisYear();
		// No bounds check; the caller must keep locationM inside monthList.
		y.locationM -= 1;
	}

	public void offsetNextMonth() {
		Year y = thisYear();
		y.locationM += 1;
	}

	public void offsetPreviousYear() {
		locationY--;
	}

	public void offsetNextYear() {
		locationY++;
	}

	/**
	 * 跳到月历拉动到以后的某月
	 * 
	 * @return 跳转后显示的年份，如果已经达到以后可以查询的最远日期，返回null
	 */
	public Year nextYearL() {
		Year result = null;
		if (yearList == null || locationY > yearList.size() - 2) {

		} else {
			locationY += 1;
			result = yearList.get(locationY);
			// Moving forward lands on the first month of the new year.
			result.gotoFirstMonth();
		}

		return result;
	}

	public boolean setDate(int locationY, int locationM) {
		boolean result = false;
		if (yearList != null) {
			if (locationY < 0 || locationY >= yearList.size()) {

			} else {
				// The old index is kept so that a bad month index leaves the year cursor
				// unchanged.
				int oldY = this.locationY;
				this.locationY = locationY;
				Year y = this.thisYear();
				// Example: with three months in year 1, setDate(1, 5) restores locationY and
				// returns false, while setDate(1, 2) moves both cursors and returns true.
				if (y == null || y.monthList == null
						|| locationM < 0
						|| locationM >= y.monthList.size()) {
					this.locationY = oldY;
				} else {
					y.locationM = locationM;
					result=true;
				}
			}
		}
		return result;
	}

}

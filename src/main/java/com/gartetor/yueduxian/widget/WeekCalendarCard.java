/*
 * Shows one Sunday-to-Saturday week as a row of seven clickable CalendarDay views under an
 * inflated header layout, and tracks which day is selected. The constructor builds the row for the
 * current week. Later, setSelectDate reuses the same seven views and rewrites their dates for the
 * week that holds the new date. A click checks that day, unchecks the rest and reports it to the
 * OnWeekDateListener, while startDate, lastDate and selectDate are kept in step by both paths and
 * formatted as yyyy-MM-dd by the getters.
 */
package com.gartetor.yueduxian.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.gartetor.yueduxian.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class WeekCalendarCard extends LinearLayout implements View.OnClickListener{
	private static final int MP = ViewGroup.LayoutParams.MATCH_PARENT;
	private LinearLayout container;
	private SimpleDateFormat format;
	private Date startDate;  //一周第一天
	private Date lastDate;//一周最后一天
	private OnWeekDateListener listener;
	private Date selectDate; //选中的日期
	/**
	 * The day view last picked by a click or by setSelectCalendarDay; it stays null until one of
	 * those happens.
	 */
	private CalendarDay selectCalendarDay;
	
	
	public WeekCalendarCard(Context context) {
		this(context, null);
	}
	
	public WeekCalendarCard(Context context, AttributeSet attrs){
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
		// This pattern serves the string getters and is also used to compare two dates by day
		// alone, ignoring time of day.
		format =new SimpleDateFormat("yyyy-MM-dd");
		initCard(context);
	}
	
	private void initCard(Context context) {		
		LayoutInflater inflater = LayoutInflater.from(context);
		View weekView =inflater.inflate(R.layout.card_cell, null, false);
		addView(weekView);
		initWeekDay(context);
	}

	
	/**
	 * Runs once from the constructor: the horizontal container is added below the header, the
	 * selected date starts as now, and seven day views are created for the current week.
	 */
	private void initWeekDay(Context context){
        container =new LinearLayout(context);
		LayoutParams liLayoutParams =new LayoutParams(MP, MP);
		container.setLayoutParams(liLayoutParams);
		container.setOrientation(LinearLayout.HORIZONTAL);
		addView(container);
		Date curDate =new Date();
		selectDate =curDate;
		// A Wednesday, for example, maps back three days to the preceding Sunday, keeping its time
		// of day.
		startDate = getFirstDayOfWeek(curDate);
		Calendar ca =Calendar.getInstance();
		ca.setFirstDayOfWeek(Calendar.SUNDAY);
		ca.setTime(startDate);
	    //添加周日到周六
		CalendarDay calendarfisrtDay =new CalendarDay(getContext());
		// Width 0 with weight 1 on every child splits the row into seven equal columns.
		LayoutParams params =new LayoutParams(0, MP);
		params.weight =1;
		calendarfisrtDay.setLayoutParams(params);
		calendarfisrtDay.setDate(startDate);
		calendarfisrtDay.setOnClickListener(this);
		container.addView(calendarfisrtDay);
		//剩余日期
		for(int i=1;i<7;i++){
		     // add moves one calendar day and carries over month and year ends, so from the 30th
		     // of a 30-day month it goes to the 1st of the next.
		     ca.add(Calendar.DAY_OF_WEEK, 1);
		     CalendarDay netxcalendarDay =new CalendarDay(getContext());
		     LayoutParams nextParams =new LayoutParams(0, MP);
		     nextParams.weight =1;
		     netxcalendarDay.setLayoutParams(nextParams);
		     netxcalendarDay.setDate(ca.getTime());
		     netxcalendarDay.setOnClickListener(this);
		     container.addView(netxcalendarDay);			
		}
		// After six steps ca sits on the Saturday of the shown week.
		lastDate =ca.getTime();//一周最后一天
	}
	
	@SuppressLint("NewApi")
	private void changeCheckView(View v){
		int childcount=container.getChildCount();
		for(int i=0;i<childcount;i++){
			CalendarDay view =(CalendarDay)(container.getChildAt(i));
			if(container.getChildAt(i).equals(v)){
				view.setChecked(true);
				selectCalendarDay =view;
				selectDate =view.getDate();
				if(listener!=null){
					listener.onDateChecked(v);
				}
			}else{
				view.setChecked(false);
			}		
		}
	}
	/**
	 * With Sunday forced as the first day regardless of locale, setting DAY_OF_WEEK to Sunday
	 * lands on the Sunday of the same week; a Sunday comes back unchanged.
	 */
	public Date getFirstDayOfWeek(Date date) {
		   Calendar c = Calendar.getInstance();
		   c.setFirstDayOfWeek(Calendar.SUNDAY);
		   c.setTime(date);
		   c.set(Calendar.DAY_OF_WEEK, c.getFirstDayOfWeek());
		   return c.getTime();
	}
	
	/**
	 * Returns the day after lastDate, i.e. the Sunday following the shown Saturday, as a Date.
	 */
	public Date getLastDayOfWeek(){
		Calendar ca =Calendar.getInstance();
		ca.setTime(lastDate);
		ca.add(Calendar.DAY_OF_MONTH, 1);
		return ca.getTime();
	}
	
	@Override
	public void onClick(View view) {
		changeCheckView(view);
	}
	
	public LinearLayout getContainer() {
		return container;
	}
	
	//获取开始日期
	public String getStartDate(){
		return format.format(startDate);
	}
	/**
	 * Same step as getLastDayOfWeek but formatted; for a week of Sunday to Saturday it gives the
	 * next Sunday's yyyy-MM-dd string.
	 */
	public String getEndDate(){
		Calendar ca =Calendar.getInstance();
		ca.setTime(lastDate);
		ca.add(Calendar.DAY_OF_MONTH, 1);
		return format.format(ca.getTime());
	}

	public OnWeekDateListener getListener() {
		return listener;
	}

	public void setListener(OnWeekDateListener listener) {
		this.listener = listener;
	}

	public Date getSelectDate() {
		return selectDate;
	}

	/**
	 * Moves the row to the week containing the date, then asks the listener to reload its data.
	 */
	public void setSelectDate(Date selectDate) {
		this.selectDate = selectDate;
		setWeekDayByDate(selectDate);
		if(listener!=null){
			listener.onRefleshData();
		}
	}
	
	private void setWeekDayByDate(Date date){
		// Acts only once all seven day views exist, so the dates are rewritten in place rather
		// than rebuilt.
		if(container.getChildCount()==7){
			selectDate =date;
			String seletStrDate =format.format(selectDate);
			Log.i("WeekCalendarCard", "selectDate"+format.format(selectDate));
		    startDate = getFirstDayOfWeek(date);
			Calendar ca =Calendar.getInstance();
			ca.setFirstDayOfWeek(Calendar.SUNDAY);
			ca.setTime(startDate);		
			String startStrDate =format.format(startDate);
		    CalendarDay calendarfisrtDay =(CalendarDay) container.getChildAt(0);
		    calendarfisrtDay.setDate(startDate);
		    // Comparing yyyy-MM-dd strings matches the same day whatever the time part of each
		    // Date.
		    if(startStrDate.equals(seletStrDate)){//是否在等于选中日期的状态
		    	calendarfisrtDay.setChecked(true);
		    }else {
		    	calendarfisrtDay.setChecked(false);
		    	calendarfisrtDay.setCheckable(false);
			}
		    
		    
			//剩余日期
			for(int i=1;i<7;i++){
			     ca.add(Calendar.DAY_OF_WEEK, 1);
			     CalendarDay netxcalendarDay =(CalendarDay) container.getChildAt(i);
			     netxcalendarDay.setDate(ca.getTime());
			     Log.i("WeekCalendarCard", "Date"+i+format.format(ca.getTime()));
			     String strDate =format.format(ca.getTime());
			     if(strDate.equals(seletStrDate)){
			    	 Log.i("WeekCalendarCard", "selected");
			    	 netxcalendarDay.setChecked(true);
			     }else {
			    	netxcalendarDay.setChecked(false);
				 }
			     
			}
		
			// Saturday of the new week, which getEndDate and getLastDayOfWeek build on.
			lastDate =ca.getTime();//一周最后一天
		}
		
	}
	/**
	 * onDateChecked follows a click that checks a day; onRefleshData follows setSelectDate moving
	 * the week.
	 */
	public static interface OnWeekDateListener{
		public void onDateChecked(View view);
		public void onRefleshData();
	}

	
	public CalendarDay getSelectCalendarDay() {
		return selectCalendarDay;
	}

	/**
	 * Checks the given view and takes its date as selectDate without moving the week.
	 */
	public void setSelectCalendarDay(CalendarDay selectCalendarDay) {
		this.selectCalendarDay = selectCalendarDay;
		selectDate =selectCalendarDay.getDate();
		selectCalendarDay.setChecked(true);
	}
}

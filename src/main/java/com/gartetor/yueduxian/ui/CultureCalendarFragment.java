/*
 * Shows one week of dates, marks the days that have culture services, and lists the selected day's
 * services in a child DayCultureFragment. At start it reads the week card's selected date,
 * requests per-day counts for the card's date range, and shows that day's list. The load task
 * sends counts one at a time through onUpdateProgress and a Boolean through onPostExecute, after
 * which days with a positive count become checkable. Picking a day, a date set by the host, or a
 * change of radio button refreshes or rebuilds the list for the span from that day to the next.
 */
package com.gartetor.yueduxian.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.chaoxing.core.DefaultFragment;
import com.gartetor.task.AsyncTaskListener;
import com.gartetor.wenhuatong.WenHuaTongInterface;
import com.gartetor.wenhuatong.logic.CalendarInfoLoadTask;
import com.gartetor.yueduxian.R;
import com.gartetor.yueduxian.widget.CalendarDay;
import com.gartetor.yueduxian.widget.WeekCalendarCard;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CultureCalendarFragment extends DefaultFragment implements AsyncTaskListener, 
													WeekCalendarCard.OnWeekDateListener, RadioGroup.OnCheckedChangeListener, android.view.View.OnClickListener{
	
	private View rootView;
	private ImageView ivToCalendar;
	private ImageView btnDone;
	private LinearLayout llweekDate;
	
	private OnCultureCalendarListener cultureCalendarListener;
	/**
	 * Produces the day strings sent in requests, and compares days while ignoring the time of day.
	 */
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	
	/**
	 * Filled in arrival order by onUpdateProgress, so index i is expected to match the week card's
	 * i-th day.
	 */
	private List<Integer> cultureCountList = new ArrayList<>();
	private CalendarInfoLoadTask curTask;
	private WeekCalendarCard weekCalendarCard;
	private Date curDate;
	private String curDateStr;
	private RadioGroup rgCalendar;
	private RadioButton rbtnCorpType,rbtnCate;
	
	public static CultureCalendarFragment newInstance(){
		CultureCalendarFragment fragment = new CultureCalendarFragment();
		return fragment;
	}
	private DayCultureFragment dayCultureFragment;
	
	private int CalendarType = 0;//类别 0代表按照类别，1代表按照服务机构类别 默认是0
	//仅作为第一次加载
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		cultureCountList = new ArrayList<>();
		curDate = weekCalendarCard.getSelectDate();
		loadCalendarData();
		String startDate = dateFormat.format(curDate);
		String endDate = getNextDay(curDate);
		dayCultureFragment = DayCultureFragment.newInstance(startDate, endDate,CalendarType);
		getChildFragmentManager().beginTransaction().replace(R.id.flCalendar, dayCultureFragment).commit();
	}
	
	/**
	 * Calendar.add rolls larger fields over, so the last day of a month gives the first day of the
	 * next month.
	 */
	private String getNextDay(Date date){
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.add(Calendar.DAY_OF_YEAR, 1);
		return dateFormat.format(calendar.getTime());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent, so no container layout params are applied to the root view.
		rootView = inflater.inflate(R.layout.fragment_culture_calader_week,null);
		injectView();
		return rootView;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// If the host activity does not implement the interface, the listener stays null and the
		// calendar button does nothing.
		if(activity instanceof OnCultureCalendarListener){
			cultureCalendarListener = (OnCultureCalendarListener) activity;
		}
	}
	
	@SuppressLint("NewApi")
	private void injectView(){
		ivToCalendar = (ImageView) rootView.findViewById(R.id.ivToCalendar);
		ivToCalendar.setOnClickListener(this);
		btnDone = (ImageView) rootView.findViewById(R.id.btnDone);
		btnDone.setImageResource(R.drawable.btn_done);
		btnDone.setBackground(null);
		btnDone.setOnClickListener(this);
		weekCalendarCard = (WeekCalendarCard) rootView.findViewById(R.id.weekCard);
		weekCalendarCard.setListener(this);
		llweekDate = (LinearLayout) rootView.findViewById(R.id.llweekDate);
		rgCalendar = (RadioGroup) rootView.findViewById(R.id.rgCalendar);
		rbtnCorpType = (RadioButton) rootView.findViewById(R.id.rbtnCorpType);
		rbtnCate = (RadioButton) rootView.findViewById(R.id.rbtnCate);
		rgCalendar.setOnCheckedChangeListener(this);
	}
	
	private void loadCalendarData(){
		// An unfinished earlier task is cancelled first, so counts from an older range do not get
		// mixed into the list.
		canceLoadTask();
		curTask = new CalendarInfoLoadTask();
		String startDate = weekCalendarCard.getStartDate();
		String endDate = weekCalendarCard.getEndDate();
		String requestUrl = String.format(WenHuaTongInterface.WENHUATONG_SEARCHCOUNT_BY_CALENDAR__DATE,startDate,endDate);
		curTask.setAsyncTaskListener(this);
		curTask.execute(requestUrl);
	}
	
	private void canceLoadTask() {
		if (curTask != null && !curTask.isFinished()) {
			curTask.cancel(true);
		}
	}
	
	@Override
	public void onPreExecute() {
		cultureCountList.clear();
	}
	
	@Override
	public void onPostExecute(Object data) {
		// The task's result must be a Boolean. On false, the week row stays as it was and no day's
		// checkable state changes.
		boolean result = (Boolean) data;
		if (result) {
			llweekDate.setVisibility(View.VISIBLE);
			// Works on a copy, so a later onPreExecute clearing the shared list cannot change the
			// counts being applied.
			List<Integer> tempcultureCountList = new ArrayList<>();
			tempcultureCountList.addAll(cultureCountList);
			setChildTextEnable(tempcultureCountList);
		}
	}
	
	@Override
	public void onUpdateProgress(Object progress) {
		cultureCountList.add((Integer) progress);
	}
	
	@SuppressLint("SimpleDateFormat") public void setChildTextEnable(List<Integer> cultureCounts){
		Date selectDate = null;
		if(curDate != null){
			selectDate = curDate;
		}else{
			selectDate = new Date();
			curDate = selectDate;
		}
		// Applies nothing unless there are exactly seven counts and seven day views. Six counts
		// from a partial load, for example, leave every day unchanged.
		if(cultureCounts.size() != 7 || weekCalendarCard.getContainer().getChildCount()!=7){
	        return;
		}
		for (int i = 0; i < 7; i++) {
			Integer count = cultureCounts.get(i);
			CalendarDay calendarDay = (CalendarDay) weekCalendarCard.getContainer().getChildAt(i);
			// Zero or negative counts make a day uncheckable. A positive count on the same
			// yyyy-MM-dd day as curDate also re-selects it on the card.
			if(count > 0){
				calendarDay.setCheckable(true);
				String date = dateFormat.format(calendarDay.getDate());
				String selectDateStr = dateFormat.format(selectDate);
				if(date.equals(selectDateStr)){
					//更新选中的日期
					weekCalendarCard.setSelectCalendarDay(calendarDay);
				}
			}else{
				calendarDay.setCheckable(false);
			}
		}
	}  

	@Override
	public void onDateChecked(View view) { 
		CalendarDay calendarDay = (CalendarDay) view;
		curDate = calendarDay.getDate();
		String startDate = dateFormat.format(curDate);
		String endDate = getNextDay(curDate);
		// The day fragment is refreshed in place because only the date changed, not the category
		// type.
		dayCultureFragment.refleshByDate(startDate, endDate);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// The type is passed only through newInstance, so switching it replaces the day fragment
		// instead of refreshing it.
		if(checkedId == R.id.rbtnCorpType){
			this.CalendarType = 1;
			rbtnCorpType.setBackgroundResource(R.drawable.calender_left_bg);
			rbtnCate.setBackgroundResource(R.color.transparent);
		}else{
			this.CalendarType = 0;
			rbtnCorpType.setBackgroundResource(R.color.transparent);
			rbtnCate.setBackgroundResource(R.drawable.calender_right_bg);
		}
		String startDate = dateFormat.format(curDate);
		String endDate = getNextDay(curDate);
		dayCultureFragment =  DayCultureFragment.newInstance(startDate,endDate,CalendarType);
		getChildFragmentManager().beginTransaction().replace(R.id.flCalendar, dayCultureFragment).commit();
	}

	@Override
	public void onClick(View view) {
		int vid = view.getId();
		if(vid == R.id.btnDone){
			// The transition is set after finish so the panel slides down while the previous
			// screen holds.
			getActivity().finish();
			getActivity().overridePendingTransition(R.anim.hold, R.anim.slide_out_bottom);
		}else if(vid == R.id.ivToCalendar){
			if(weekCalendarCard.getSelectDate() != null){
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(weekCalendarCard.getSelectDate());
				int year = calendar.get(Calendar.YEAR);
				// Calendar.MONTH is zero-based, so the host receives a zero-based month.
				int month= calendar.get(Calendar.MONTH);
				int day= calendar.get(Calendar.DAY_OF_MONTH);
				if(cultureCalendarListener != null){
					cultureCalendarListener.goToCalendar(year,month,day);
				}
			}
		}
	}
	
	/**
	 * The month argument is zero-based, as it is passed into Calendar.MONTH. Time-of-day fields
	 * keep the current time, but the comparison below uses day strings only. The day list reloads
	 * only when the day differs from curDate.
	 */
	public void setWeekDate(int year, int month, int day){
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.YEAR, year);
		cal.set(Calendar.MONTH, month);
		cal.set(Calendar.DAY_OF_MONTH, day);
		Date date = cal.getTime();
		weekCalendarCard.setSelectDate(date);
		String dateStr = dateFormat.format(date);
		curDateStr = dateFormat.format(curDate);		
		if(!dateStr.equals(curDateStr)){
			curDate = date;
			String startDate = dateFormat.format(curDate);
			String endDate = getNextDay(curDate);
			dayCultureFragment.refleshByDate(startDate, endDate);
		}
	}
	
	public OnCultureCalendarListener getCultureCalendarListener() {
		return cultureCalendarListener;
	}
	public void setCultureCalendarListener(
			OnCultureCalendarListener cultureCalendarListener) {
		this.cultureCalendarListener = cultureCalendarListener;
	}
	@Override
	public void onRefleshData() {
		// Reloads the counts for the week card's current start-to-end range.
		loadCalendarData();
	}
	public interface OnCultureCalendarListener{
		public void goToCalendar(int year, int month, int day);
	}
}

/*
 * Shows a month calendar in a fragment and reports the day the user picks back to the hosting
 * activity. It builds a year list and per-year month lists locally. Each month's day data is
 * fetched on a background thread and posted to an inner Handler, which updates the CalendarView on
 * the main thread. The host is captured in onAttach and the views are bound in onCreateView.
 * onActivityCreated must create the Handler before initData runs, because the first day fetch
 * posts to it. Touching a cell, Back or Today passes the initialization flag and, except for Back,
 * the chosen date to the host.
 */
package com.gartetor.yueduxian.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.chaoxing.core.DefaultFragment;
import com.gartetor.wenhuatong.WenHuaTongInterface;
import com.gartetor.wenhuatong.util.JsonParser;
import com.gartetor.yueduxian.R;
import com.gartetor.yueduxian.calendar.CalendarGrid;
import com.gartetor.yueduxian.calendar.CalendarView;
import com.gartetor.yueduxian.calendar.Cell;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

public class DayCalendarFragment extends DefaultFragment implements CalendarGrid.OnCellTouchListener, CalendarView.OnNoDataListener, CalendarView.OnYearMonthClickListener, View.OnClickListener{
	
	/**
	 * Bundle keys used by newInstance to store the initial date and by onActivityCreated to read
	 * it back.
	 */
	private final static String SELECT_YEAR = "select_year";
	private final static String SELECT_MONTH = "select_month";
	private final static String SELECT_DAY = "select_day";
	private NPHandler handler;
	private Button btnBack;
	private ImageView btnDone;
	private Button  btnToday;
	private TextView tvTitle;
	private CalendarView calendarView;
	protected Animation slideInBottomAnim;
	protected Animation slideOutBottomAnim;
	/**
	 * Replaced in initData by the generated list; getIndexOfyear searches it, so year positions
	 * match the list given to the calendar view.
	 */
	private ArrayList<Integer> yearList=new ArrayList<Integer>();
	
	private int selectYear;
	private int selectMonth;
	private int selectDay;
	/**
	 * Set only when the first day fetch returns a non-empty list, and passed to the host whenever
	 * this calendar is left.
	 */
	private boolean initializeSucess;
	private OnBackToCultureCalendarListener backToCultureCalendarListener;
	public interface OnBackToCultureCalendarListener {
		public void backToCultureWeekCalendar(boolean initializeSucess);
		public void setCurWeek(int year,int month,int day);
	}
	
	 /**
	  * Stores the date in the arguments Bundle rather than fields so that Android can restore it
	  * when it re-creates the fragment; the month follows the 0-based Calendar.MONTH convention.
	  */
	 public static DayCalendarFragment newInstance(int selectYear, int sMonth,int sDay) {
	        final DayCalendarFragment f = new DayCalendarFragment();

	        final Bundle args = new Bundle();
	        args.putInt(SELECT_YEAR, selectYear);
	        args.putInt(SELECT_MONTH, sMonth);
	        args.putInt(SELECT_DAY, sDay);
	        f.setArguments(args);

	        return f;
	  }


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.calendar, null);
		injectViews(view);
		return view;
	}
	
	@SuppressLint("NewApi") 
	private void injectViews(View view) {
		tvTitle = (TextView) view.findViewById(R.id.tvTitle);
		tvTitle.setText(R.string.culture_calander);

		// The done button is hidden; the right-hand button is reused as the Today button.
		btnDone = (ImageView) view.findViewById(R.id.btnDone);
		btnDone.setVisibility(View.GONE);

		btnBack = (Button) view.findViewById(R.id.btnBack);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(this);
		
		btnToday = (Button) view.findViewById(R.id.btnRight);
		btnToday.setVisibility(View.VISIBLE);
		btnToday.setText("今天");
		btnToday.setOnClickListener(this);
		
		calendarView = (CalendarView) view.findViewById(R.id.cvNpCalendar);

	}

	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// A host that does not implement the interface leaves the listener null; the Back path
		// checks for this, but touches and Today call it directly.
		if (activity instanceof OnBackToCultureCalendarListener) {
			backToCultureCalendarListener = (OnBackToCultureCalendarListener) activity;
		}
	}

	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

        handler = new NPHandler();
        slideInBottomAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_bottom);
        slideOutBottomAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_bottom);
        
        calendarView.setOnCellTouchListener(this);
        calendarView.setOnNoDataListener(this);
        selectYear = getArguments().getInt(SELECT_YEAR);
        selectMonth = getArguments().getInt(SELECT_MONTH);
        selectDay = getArguments().getInt(SELECT_DAY);
        initData();
	}
	
	/**
	 * Hands the years and months to the view synchronously, then starts the asynchronous day fetch
	 * for the selected month with isFirst set, so that DAY_FIRST_READY performs the initial
	 * selection.
	 */
	private void initData(){
        yearList=getYearList();
        int year = selectYear;
        int yearindex = getIndexOfyear(year);
        calendarView.initYearList(yearList, yearindex);
        ArrayList<Integer> monthList = getDefaultMonth(year);
		calendarView.setMonthList(year, monthList);
		
		int month = selectMonth;
		getDayList(year, month, true);
	}
	
	/**
	 * Linear search that returns -1 when the year lies outside the generated range.
	 */
	private int getIndexOfyear(int year){
		for(int i=0;i<yearList.size();i++){
			if(year==yearList.get(i)){
				return i;
			}
		}
		return -1;
	}
	
	private ArrayList<Integer> getYearList(){
		ArrayList<Integer> yearList=new ArrayList<Integer>();
		Calendar calendar = Calendar.getInstance();
		Date date = new Date();
		calendar.setTime(date);
		int curYear = calendar.get(Calendar.YEAR);
		int start = 1970;
		// The upper bound is exclusive, so the list runs from 1970 through the current year plus
		// 20.
		int end = curYear+21;
		for (int year = start; year < end; year++) {
			yearList.add(year);
		}
		Collections.sort(yearList);
		return yearList;
	}
	
	/**
	 * Months are 0-based; for the current year the list stops at the current month, so in May it
	 * holds 0 to 4, and any other year gets all twelve.
	 */
	private ArrayList<Integer>  getDefaultMonth(int year){
		ArrayList<Integer> monthList=new ArrayList<Integer>();
		Calendar calendar = Calendar.getInstance();
		Date date = new Date();
		calendar.setTime(date);
		int curYear = calendar.get(Calendar.YEAR);
		int curMouth = calendar.get(Calendar.MONTH);
		curMouth+=1;
		if(curYear==year){
			for (int i= 0; i <curMouth; i++) {
				monthList.add(i);
			}	
		}else{
			for (int i= 0; i <12; i++) {
				monthList.add(i);
			}	
		}
		Collections.sort(monthList);
		return monthList;
	}
	
	/**
	 * Builds the same month list as getDefaultMonth, but posts it to the Handler with the year in
	 * arg1 and the direction in arg2 instead of returning it.
	 */
	private void getMonthData(final int year,final int direction,final boolean forWheel) {
		ArrayList<Integer> monthList=new ArrayList<Integer>();
		Calendar calendar = Calendar.getInstance();
		Date date = new Date();
		calendar.setTime(date);
		int curYear = calendar.get(Calendar.YEAR);
		int curMouth = calendar.get(Calendar.MONTH);
		curMouth+=1;
		if(curYear==year){
			for (int i= 0; i <curMouth; i++) {
				monthList.add(i);
			}	
		}else{
			for (int i= 0; i <12; i++) {
				monthList.add(i);
			}	
		}
		Collections.sort(monthList);
		handler.obtainMessage(NPHandler.MONTH_DATA_READY, year, direction, monthList).sendToTarget();
	}
	
	
	private void getDayList(final int year,final int month,final boolean isFirst){
		new Thread() {
			@Override
			public void run() {
				ArrayList<Integer> dayList = new ArrayList<Integer>();
				// Converts the 0-based month to 1-based and finds the next one; for month 11 of
				// year Y this gives 12 and 13, which rolls over to 1 in Y+1, so the range becomes
				// Y-12-01 to (Y+1)-01-01.
				int curMouth = month+1;
				int nextMouth = month+2;
				int endYear = year;
				String strCurMouth = curMouth+"";
				String strNextMouth = nextMouth+"";
				if(nextMouth>12){
					endYear= year+1;
					nextMouth=1;
				}
				// Zero-pads single-digit months so the dates read as yyyy-MM-dd.
				if(curMouth<10){
					strCurMouth = "0"+curMouth;
				}
				if(nextMouth<10){
					strNextMouth = "0"+nextMouth;
				}
				String startDate = year+"-"+strCurMouth+"-01";
				String endDate = endYear+"-"+strNextMouth+"-01";
				String url = String.format(WenHuaTongInterface.WENHUATONG_SEARCHCOUNT_BY_CALENDAR__DATE,startDate,endDate);
				Log.i("zxr", "start="+startDate+"end="+endDate+"url="+url);
				// The parser is given dayList to fill from the response; the list is then sorted
				// so the view receives the days in ascending order.
				JsonParser.getDayofMouth(url, dayList);
				Collections.sort(dayList);
				// The message carries the year in arg1 and the 0-based month in arg2, and its type
				// tells the Handler whether this is the initial load.
				if(isFirst){
					handler.obtainMessage(NPHandler.DAY_FIRST_READY,year, month, dayList).sendToTarget();
				}else{
					handler.obtainMessage(NPHandler.DAY_DATA_READY,year, month, dayList).sendToTarget();
				}
				
			}
		}.start();
	}

	@Override
	public void onTouch(Cell cell) {
		// Records the touched date so that a later setSelectDate or Today action starts from the
		// same fields.
		selectYear = cell.getmYear();
		selectMonth  = cell.getmMonth();
		selectDay = cell.getDayOfMonth();
		backToCultureCalendarListener.backToCultureWeekCalendar(initializeSucess);
		backToCultureCalendarListener.setCurWeek(cell.getmYear(), cell.getmMonth(), cell.getDayOfMonth());
	}


	private void monthDataReady(int direction, int year,
			ArrayList<Integer> dataList) {
		// An empty or null month list leaves the view unchanged and starts no day fetch.
		if(dataList==null||dataList.size()==0){
			return;
		}
		calendarView.setMonthList(year, dataList);
		// -1: moving back to the last month of the year, 1: moving forward to the first
		if(direction==-1){
			int month=dataList.get(dataList.size()-1);
			getDayList(year, month, false);
		}else if(direction==1){
			int month=dataList.get(0);
			getDayList(year, month, false);
		}

	}



	/**
	 * Created in onActivityCreated, so its messages are handled on the main thread, where the
	 * CalendarView may be changed.
	 */
	class NPHandler extends Handler {
		public static final int YEAR_DATA_READY = 0;
		public static final int MONTH_DATA_READY = 1;
		public static final int DAY_DATA_READY = 2;
		public static final int MONTH_DATA_READY_WHEEL = 3;
		public static final int DAY_FIRST_READY = 4;
		
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			// Every message type carries its list in obj and, where needed, the year in arg1.
			ArrayList<Integer> dataList=(ArrayList<Integer>) msg.obj;
			int year=msg.arg1;
			switch (msg.what) {
			case MONTH_DATA_READY_WHEEL:
			case MONTH_DATA_READY:
				int direction=msg.arg2;
				monthDataReady(direction,year, dataList);
				break;
			case YEAR_DATA_READY:
				calendarView.initYearList(dataList);
				if(dataList.size()!=0){
					// A zero selectYear means no date was given, so the last, highest year is
					// loaded instead, moving in direction -1.
					if(selectYear!=0){
						year=selectYear;
					}else{
						year=dataList.get(dataList.size()-1);
					}
					
					getMonthData(year,-1,true);
				}
				break;
			case DAY_FIRST_READY:
				// Uses the stored selectMonth instead of arg2; for the first load both hold the
				// same month.
				int initmonth=selectMonth;
				// An empty first result returns before initializeSucess is set, so the host is
				// later told that initialization failed.
				if(dataList==null||dataList.size()==0){
					return;
				}
				initializeSucess = true;
				calendarView.setMonthRange(year, initmonth, dataList);
				calendarView.calendarDataOk(year, initmonth);
				int yearIndex = getIndexOfyear(selectYear);
				// The initial cell is selected only when the year's index is above zero.
				if(yearIndex>0){
					calendarView.setInitSelectCell(selectYear,selectMonth,selectDay);
				}
				break;
			case DAY_DATA_READY:
				int month=msg.arg2;
				if(dataList==null||dataList.size()==0){
					return;
				}
				// Later months only update the range and data; they do not change the selected
				// cell.
				calendarView.setMonthRange(year, month, dataList);
				calendarView.calendarDataOk(year, month);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onYearMonthClick() {
		
	}


	@Override
	public void onNoYearData() {
		if(!calendarView.hasYearData()){
			getYearList();
		}
	}


	@Override
	public void onNoMonthData(final int year,final int direction) {
		// Asks for months only when the view holds none for that year; the direction then chooses
		// the first or last month in monthDataReady.
		if(!calendarView.hasMonthData(year)){
			getMonthData(year,direction,false);
		}
	}


	@Override
	public void onNoDayData(final int year,final int month) {
		// Always starts a new fetch, with no cache check here.
		getDayList(year, month, false);
		
	}


	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.btnBack){
			if(backToCultureCalendarListener!=null){
				backToCultureCalendarListener.backToCultureWeekCalendar(initializeSucess);
			}
		}else if(v.getId()==R.id.btnRight){
			Date nowdate = new Date();
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(nowdate);
			selectYear = calendar.get(Calendar.YEAR);
			// Calendar.MONTH is 0-based, matching the month values used throughout this class.
			selectMonth = calendar.get(Calendar.MONTH);
			selectDay = calendar.get(Calendar.DAY_OF_MONTH);
			backToCultureCalendarListener.backToCultureWeekCalendar(initializeSucess);
			backToCultureCalendarListener.setCurWeek(selectYear, selectMonth, selectDay);
		}
	}
	
	
    /**
     * Stores the date first, then moves the view and selects the cell only when the year's index
     * is above zero; otherwise only the fields change.
     */
    public void setSelectDate(int year, int month,int day){
    	selectDay = day;
		selectMonth = month;
		selectYear = year;
    	int yearIndex = getIndexOfyear(year);
    	if(yearIndex>0){
    		calendarView.setDate(yearIndex, month);
    		calendarView.setInitSelectCell(selectYear,selectMonth,selectDay);
    	}
    }

}

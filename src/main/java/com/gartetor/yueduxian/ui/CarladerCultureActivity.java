/*
 * Hosts two calendar pages in a ViewFlipper: a week fragment and a month fragment, switched with
 * slide animations. The week fragment opens the month page through goToCalendar, which creates or
 * updates the month fragment and flips forward. The month fragment returns through
 * backToCultureWeekCalendar, reporting whether its month loaded, and can push its chosen date into
 * the week view through setCurWeek. isShowCalendar records which page is showing, so Back returns
 * to the week page instead of closing.
 */
package com.gartetor.yueduxian.ui;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.animation.AnimationUtils;
import android.widget.ViewFlipper;

import com.chaoxing.core.DefaultFragmentActivity;
import com.gartetor.yueduxian.R;

/**
 * 文化日历界面
 *
 */
public class CarladerCultureActivity extends DefaultFragmentActivity implements CultureCalendarFragment.OnCultureCalendarListener, DayCalendarFragment.OnBackToCultureCalendarListener{
	
	private ViewFlipper calendarFlipper;
	private Handler mHandler;
	private CultureCalendarFragment cultureCalendarFragment;
	private DayCalendarFragment dayCalendarFragment;
	private boolean calendarInitSuccess;		//是否成功加载当月的有文化服务的日期
	private boolean isShowCalendar; 			//现在是否为月份显示界面
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_culture_calader);
		calendarFlipper = (ViewFlipper) findViewById(R.id.calendarFlipper);
		mHandler = new Handler();
		// After a configuration change the fragment manager restores the week fragment itself, so
		// one is added only when the container is empty. In that restored case
		// cultureCalendarFragment stays null, and setCurWeek does nothing.
		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fr_weekCalendar);
		if(fragment == null){
			cultureCalendarFragment = CultureCalendarFragment.newInstance();
			getSupportFragmentManager().beginTransaction().add(R.id.fr_weekCalendar, cultureCalendarFragment).commit();
		}
	}
	
	
	/**
	 * Flips back to the week page at once, but re-adds a missing week fragment and clears
	 * isShowCalendar only after 500 ms, so the flag stays true until the delay ends.
	 */
	private void showWeekView(){
		showPre();
		mHandler.postDelayed(new Runnable() {
			public void run() {
				Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fr_weekCalendar);
				if(fragment == null){
					cultureCalendarFragment = CultureCalendarFragment.newInstance();
					getSupportFragmentManager().beginTransaction().add(R.id.fr_weekCalendar, cultureCalendarFragment).commit();
				}
				isShowCalendar = false;
			};
		}, 500);
	}
	
	private void showPre() {
		calendarFlipper.setInAnimation(getApplicationContext(), R.anim.scale_in_left);
		calendarFlipper.setOutAnimation(getApplicationContext(), R.anim.slide_out_right);
		calendarFlipper.showPrevious();
	}
	

	/**
	 * The existing month fragment is reused only when the last return reported a successful load.
	 * Otherwise a new one for the given date is added to the container. The flip happens in every
	 * case.
	 */
	private void showCalendarView(int year, int month, int day) {
		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fr_monthCalendar);
		if(fragment == null){
			dayCalendarFragment = DayCalendarFragment.newInstance(year, month, day);
			getSupportFragmentManager().beginTransaction().add(R.id.fr_monthCalendar, dayCalendarFragment).commit();
		}else{
			if(calendarInitSuccess){
				dayCalendarFragment.setSelectDate(year, month, day);
			}else{
				dayCalendarFragment = DayCalendarFragment.newInstance(year, month, day);
				getSupportFragmentManager().beginTransaction().add(R.id.fr_monthCalendar, dayCalendarFragment).commit();
			}
		}
		showNext();
	}
	
	private void showNext() {
		calendarFlipper.setInAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in_right));
		calendarFlipper.setOutAnimation(getApplicationContext(), R.anim.scale_out_left);
		calendarFlipper.showNext();
		// Set after the flip so onBackPressed flips back rather than closing the activity.
		isShowCalendar = true;
	}


	@Override
	public void goToCalendar(int year, int month, int day) { 
		showCalendarView(year, month, day);		
	}
	
	@Override
	public void backToCultureWeekCalendar(boolean initSuccess) {
		// Kept for the next goToCalendar, which uses it to decide whether the existing month
		// fragment can just be moved to a new date.
		this.calendarInitSuccess = initSuccess;
		showWeekView();
	}
	
	@Override
	public void finish() {
		super.finish();
		// Applied after finish so the closing animation matches the one used when flipping back to
		// the week page.
		overridePendingTransition(R.anim.scale_in_left, R.anim.slide_out_right);
	}
	
	@Override
	public void onBackPressed() {
		if(isShowCalendar){
			showWeekView();
		}else{
			super.onBackPressed();
		}
	}
	
	@Override
	public void setCurWeek(int year, int month, int day){
		// Forwards the date chosen on the month page to the week fragment, which moves its
		// selection and reloads the day list only if the day changed.
		if(cultureCalendarFragment!=null){
			cultureCalendarFragment.setWeekDate(year, month, day);
		}
	}
}

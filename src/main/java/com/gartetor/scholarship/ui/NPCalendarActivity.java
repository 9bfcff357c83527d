/*
 * Shows a newspaper's issue calendar and lets the user open one day's articles or pick a year and
 * month from two wheels. Years, then one year's months, then one month's days are each fetched on
 * their own worker thread, sorted ascending and posted to CalendarHandler, which updates
 * CalendarView and the wheels on the UI thread. The loads chain: the years reply asks for the
 * latest year's months, and a months reply can ask for the days of that year's first or last
 * month. Month wheel adapters are cached per year in monthAdapters, so scrolling back to a year
 * already loaded does not fetch its months again.
 */
package com.gartetor.scholarship.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import com.chaoxing.core.BaseActivity;
import com.gartetor.scholarship.ApiUrls;
import com.gartetor.scholarship.R;
import com.gartetor.scholarship.data.ScholarshipFetcher;
import com.gartetor.scholarship.widget.CalendarGrid;
import com.gartetor.scholarship.widget.CalendarView;
import com.gartetor.scholarship.widget.NumberCell;
import com.gartetor.scholarship.widget.WheelScrollListener;
import com.gartetor.scholarship.widget.WheelView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class NPCalendarActivity extends BaseActivity implements View.OnClickListener,
		CalendarGrid.OnCellTouchListener, CalendarView.NoDataListener,
		CalendarView.OnYearMonthClickListener, WheelScrollListener {

	private CalendarView calendarView;
	private TextView titleView;
	
	private View yearMonthPanel;
	private WheelView yearWheel, monthWheel;
	private Button okButton, cancelButton;
	
	protected Animation slideInAnimation;
	protected Animation slideOutAnimation;
	
	private String newspaperTitle;
	
	private CalendarHandler handler;
	
	/**
	 * Month wheel adapters keyed by year, filled by both kinds of month reply and read in
	 * onScrollingFinished.
	 */
	private Map<Integer, IntegerWheelAdapter> monthAdapters;

	/**
	 * emptyAdapter has no items and stands on the month wheel while a newly chosen year's months
	 * are still loading.
	 */
	private IntegerWheelAdapter yearAdapter, emptyAdapter;
	/**
	 * Starts as the latest year from the years reply and then follows the year wheel; month
	 * replies only replace the month wheel's adapter when their year still equals this value.
	 */
	private int selectedYear;
	/**
	 * Newspaper id from the launching intent, formatted into every calendar request URL.
	 */
	private String npId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.np_calendar);
		handler = new CalendarHandler();
		monthAdapters = new HashMap<Integer, IntegerWheelAdapter>();
		
		slideInAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_in_bottom);
		slideOutAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_out_bottom);
		
		// Views must be bound before the title is set and the listeners below are attached, or
		// these calls would hit null fields.
		bindViews();
		
		Intent intent = getIntent();
		npId = intent.getStringExtra("npId");
		newspaperTitle = intent.getStringExtra("title");
		titleView.setText(newspaperTitle);
		
		calendarView.setOnCellTouchListener(this);
		calendarView.setOnNoDataListener(this);
		calendarView.setOnYearMonthClickListener(this);
		okButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		
		yearWheel.setTextSize(30);
		monthWheel.setTextSize(30);
		yearWheel.setLabel("年");
		monthWheel.setLabel("月");
		yearWheel.addScrollingListener(this);
		emptyAdapter = new IntegerWheelAdapter(new ArrayList<Integer>(), 2);
		
		// Starts the chain of loads: years, then months, then days.
		initYears();
	}
	
	private void bindViews() {
		calendarView = (CalendarView) findViewById(R.id.cvNpCalendar);
		titleView = (TextView) findViewById(R.id.tvTitle);
		
		yearMonthPanel = findViewById(R.id.setCalendarYearMonth);
		yearWheel = (WheelView) yearMonthPanel.findViewById(R.id.yearWheelView);
		monthWheel = (WheelView) yearMonthPanel.findViewById(R.id.monthWheelView);
		okButton = (Button) yearMonthPanel.findViewById(R.id.btnOk);
		cancelButton = (Button) yearMonthPanel.findViewById(R.id.btnCancel);
	}
	
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}
	
	private void initYears() {
		loadYears();
	}

	private void loadYears() {
		new Thread() {
			@Override
			public void run() {
				ArrayList<Integer> years = new ArrayList<Integer>();
				// fetchYears fills the list in place; sorting makes the last element the latest
				// year, which the years message relies on.
				ScholarshipFetcher.fetchYears(String.format(ApiUrls.NP_CALENDAR_URL, npId), years);
				Collections.sort(years);
				// Results go through the handler so views are only touched on the UI thread; arg1
				// and arg2 are unused for years.
				handler.obtainMessage(CalendarHandler.MSG_LOAD_YEARS, 0, 0, years).sendToTarget();
			}
		}.start();
	}
	
	/**
	 * month is not used as a calendar month here: it travels in arg2 and becomes the operation of
	 * applyDays. selected picks the message kind, and only the selected kind may replace the month
	 * wheel's adapter.
	 */
	private void loadMonths(final int year, final int month, final boolean selected) {
		new Thread() {
			@Override
			public void run() {
				ArrayList<Integer> months = new ArrayList<Integer>();
				ScholarshipFetcher.fetchMonths(String.format(ApiUrls.NP_CALENDAR_URL, npId) + "&year="+year, months);
				Collections.sort(months);
				if (selected) {
					handler.obtainMessage(CalendarHandler.MSG_LOAD_MONTH_SELECTED, year, month, months).sendToTarget();
				} else {
					handler.obtainMessage(CalendarHandler.MSG_LOAD_MONTH, year, month, months).sendToTarget();
				}
			}
		}.start();
	}
	
	private void loadDays(final int year, final int month) {
		new Thread() {
			@Override
			public void run() {
				ArrayList<Integer> days = new ArrayList<Integer>();
				// The URL month is one higher than the given value, so a month of 0 is sent as
				// month=1.
				ScholarshipFetcher.fetchDays(String.format(ApiUrls.NP_CALENDAR_URL, npId) + "&year="+year+"&month=" + (month + 1), days);
				Collections.sort(days);
				// Year and month go back in arg1 and arg2 so the handler shows the same month the
				// days were fetched for.
				handler.obtainMessage(CalendarHandler.MSG_LOAD_DAYS, year, month, days).sendToTarget();
			}
		}.start();
	}

	/**
	 * Opens the search results for the tapped day; the title extra joins the newspaper title and
	 * the date with a '>' between them.
	 */
	@Override
	public void onCellTouched(NumberCell cell) {
		calendarView.invalidate();
		
		// Year, month + 1 and cell number go into both the search URL and the title; year 2013,
		// month 0, number 15 gives the title "2013.1.15".
		String href = String.format(ApiUrls.NP_DAY_SEARCH_URL, npId, cell.getYear(),
				cell.getMonth() + 1, cell.getNumber());
		String title = cell.getYear() + "." + (cell.getMonth() + 1) + "." + cell.getNumber();
		
		Intent intent = new Intent(this, SearchNewspaperActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("searchUrl", href);
		bundle.putString("title", newspaperTitle + ">" + title);
		intent.putExtras(bundle);
		startActivity(intent);
		
		overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
	}

	// operation -1 loads the days of the last month, 1 those of the first month
	private void applyDays(int operation, int year, ArrayList<Integer> months) {
		// A missing or empty month list leaves the calendar untouched and starts no days request.
		if (months == null || months.size() == 0) {
			return;
		}
		calendarView.setNodeGroups(year, months);
		// Any operation other than -1 or 1 only stores the year's months in the view without
		// loading days.
		if (operation == -1) {
			loadDays(year, months.get(months.size() - 1));
		} else if (operation == 1) {
			loadDays(year, months.get(0));
		}
	}
	
	/**
	 * Created in onCreate on the UI thread, so handleMessage runs there; each message carries a
	 * sorted ArrayList<Integer> in obj and the year in arg1, which the years message leaves at 0.
	 */
	class CalendarHandler extends Handler {
		public static final int MSG_LOAD_YEARS = 0;
		public static final int MSG_LOAD_MONTH = 1;
		public static final int MSG_LOAD_DAYS = 2;
		public static final int MSG_LOAD_MONTH_SELECTED = 3;
		
		@Override
		public void handleMessage(Message msg) {
			@SuppressWarnings("unchecked")
			ArrayList<Integer> values = (ArrayList<Integer>) msg.obj;
			int year = msg.arg1;
			switch (msg.what) {
			case MSG_LOAD_YEARS:
				// setNodeIds runs before the empty check, so the view receives the list even when
				// no years exist and the wheels stay unset.
				calendarView.setNodeIds(values);
				if (values.size() == 0) {
					return;
				}
				// With the years sorted ascending, [2011, 2012, 2013] selects 2013 and asks for
				// its months with operation -1, so the days of its latest month load next.
				selectedYear = values.get(values.size() - 1);
				loadMonths(selectedYear, -1, true);
				
				yearAdapter = new IntegerWheelAdapter(values, 4);
				yearWheel.setAdapter(yearAdapter);
				yearWheel.setCurrentItem(0);
				break;
			case MSG_LOAD_MONTH:
				// Months fetched for an adjacent year are applied and cached but never replace the
				// month wheel's adapter.
				int month2 = msg.arg2;
				applyDays(month2, year, values);
				IntegerWheelAdapter adapter = new IntegerWheelAdapter(values, 2);
				adapter.setOffset(1);
				monthAdapters.put(year, adapter);
				break;
			case MSG_LOAD_DAYS:
				int month = msg.arg2;
				// The month is shown whether or not any days came back; ranges are only set when
				// days exist.
				if (values == null || values.size() == 0) {
					calendarView.showMonth(year, month);
				} else {
					calendarView.setGroupRanges(year, month, values);
					calendarView.showMonth(year, month);
				}
				break;
			case MSG_LOAD_MONTH_SELECTED:
				int month3 = msg.arg2;
				applyDays(month3, year, values);
				IntegerWheelAdapter adapter3 = new IntegerWheelAdapter(values, 2);
				adapter3.setOffset(1);
				monthAdapters.put(year, adapter3);
				// A reply for a year the user has already scrolled away from is cached but not put
				// on the wheel.
				if (year == selectedYear) {
					monthWheel.setAdapter(adapter3);
					monthWheel.setCurrentItem(0);
				}
				break;
			}
		}
	}

	/**
	 * Reloads the years only when the view holds no node ids; otherwise the empty state is left as
	 * it is.
	 */
	@Override
	public void onDataEmpty() {
		boolean loaded = calendarView.hasNodes();
		if (!loaded) {
			loadYears();
		}
	}

	/**
	 * Fetches a neighbouring year's months only while the view has no groups for it; the reply
	 * uses the non-selected message, so the month wheel is not changed.
	 */
	@Override
	public void loadAdjacent(int year, int month) {
		boolean loaded = calendarView.hasGroups(year);
		if (!loaded) {
			loadMonths(year, month, false);
		}
	}

	@Override
	public void loadMonth(int year, int month) {
		loadDays(year, month);
	}

	@Override
	public void onYearMonthClick() {
		showPanel(yearMonthPanel);
	}
	
	/**
	 * The panel is made visible before the slide-in starts so the animation is drawn; the listener
	 * set here does nothing.
	 */
	private void showPanel(final View panelView) {
		slideInAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});
	
		panelView.setVisibility(View.VISIBLE);
		panelView.startAnimation(slideInAnimation);
	}
	
	/**
	 * The panel stays VISIBLE during the slide-out and only becomes GONE when the animation ends,
	 * so a back press during it starts another hide instead of finishing the activity.
	 */
	private void hidePanel(final View panelView) {
		if (panelView.getVisibility() != View.VISIBLE) {
			return;
		}
		
		slideOutAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				panelView.setVisibility(View.GONE);
			}
		});
		
		panelView.startAnimation(slideOutAnimation);
	}

	@Override
	public void onClick(View v) {
		// The values passed to setYearMonth are positions counted from the end of each wheel, not
		// the item values: with 4 years and item 0 chosen, year is 3.
		if (v.getId() == R.id.btnOk) {
			// wheel items are listed in reverse order
			int year = yearWheel.getAdapter().getItemsCount() - yearWheel.getCurrentItem() - 1;
			int month = monthWheel.getAdapter().getItemsCount() - monthWheel.getCurrentItem() - 1;
			calendarView.setYearMonth(year, month);
			hidePanel(yearMonthPanel);
		} else if (v.getId() == R.id.btnCancel) {
			hidePanel(yearMonthPanel);
		}
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open year-month panel; only when the panel is not visible does it
		// finish with the reverse transition.
		if (yearMonthPanel.getVisibility() == View.VISIBLE) {
			hidePanel(yearMonthPanel);
		} else {
			finish();
			overridePendingTransition(R.anim.scale_in_left, R.anim.slide_out_right);
		}
	}
	
	@Override
	public void onScrollingStarted(WheelView wheel) {
		
	}

	/**
	 * Only yearWheel registers this activity as its scrolling listener, so wheel here is the year
	 * wheel.
	 */
	@Override
	public void onScrollingFinished(WheelView wheel) {
		// The chosen item's text is parsed back into a year number.
		selectedYear = Integer.parseInt(yearAdapter.getItem(wheel.getCurrentItem()));
		IntegerWheelAdapter adapter = monthAdapters.get(selectedYear);
		if (adapter == null) {
			// Until the months arrive the month wheel shows no items; the request uses operation
			// -1, so the calendar also moves to that year's latest month.
			monthWheel.setAdapter(emptyAdapter);
			loadMonths(selectedYear, -1, true);
		} else {
			monthWheel.setAdapter(adapter);
			monthWheel.setCurrentItem(0);
		}
	}
	
}

/*
 * Shows collection data for a book as an expandable list of groups and their children. The list is
 * loaded once on a background thread from the collections base URL plus the dxNumber extra. The
 * thread fills fresh lists and posts them to the main-thread handler in two messages, groups first
 * and then children. The handler appends each batch to the lists handed to the adapter and
 * refreshes it. A swipe back or the back button closes the screen with a slide animation.
 */
package com.gartetor.scholarship.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.chaoxing.core.BaseActivity;
import com.gartetor.util.ActivityHelper;
import com.gartetor.util.GestureBackListener;
import com.gartetor.util.LogUtils;
import com.gartetor.scholarship.ApiUrls;
import com.gartetor.scholarship.R;
import com.gartetor.scholarship.net.ScholarshipFetcher;

import java.util.ArrayList;
import java.util.List;

public class BookNationwideCollected extends BaseActivity {
	private TextView titleView;
	private Button backButton;
	private ExpandableListView provinceList;

	private View waitView;

	private ArrayList<String> groupNames;
	private ArrayList<List<String>> childNames;
	private ExpandableSchoolAdapter adapter;

	/**
	 * Appended directly to baseUrl to form the request URL; a missing extra becomes the text null
	 * in string concatenation.
	 */
	private String dxNumber;
	private GestureDetector gestureDetector;

	private LoadProvincesThread loadThread;

	private static String baseUrl = ApiUrls.collectedBaseUrl;
	private static final int MSG_LOAD_START = 1;
	private static final int MSG_LOAD_DONE = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.book_detail_collected);
		initViews();

		dxNumber = getIntent().getStringExtra("dxNumber");

		gestureDetector = new GestureDetector(this, new GestureBackListener(
				this) {
			@Override
			public void onSwipeBack() {
				ActivityHelper.goBack(BookNationwideCollected.this);
			}
		});

		groupNames = new ArrayList<String>();
		childNames = new ArrayList<List<String>>();

		// The handler adds each batch into these same list instances and then notifies the
		// adapter.
		adapter = new ExpandableSchoolAdapter(this, groupNames, childNames);
		provinceList.setAdapter(adapter);

		loadData();
	}

	private void initViews() {
		titleView = (TextView) findViewById(R.id.tvTitle);
		titleView.setText("全国馆藏");

		backButton = (Button) findViewById(R.id.btnBack);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		provinceList = (ExpandableListView) findViewById(R.id.exlvProvince);
		waitView = findViewById(R.id.pbWait);
	}

	private void loadData() {
		loadThread = new LoadProvincesThread();
		loadThread.start();
	}

	private void addGroups(ArrayList<String> groups) {
		// Copies the batch into the shown list and empties the source list; an empty batch changes
		// nothing.
		if (groups.size() > 0) {
			groupNames.addAll(groups);
			groups.clear();
		}
	}

	private void addChildren(ArrayList<List<String>> children) {
		if (children.size() > 0) {
			childNames.addAll(children);
			children.clear();
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MSG_LOAD_START:
				// Shows the wait view as soon as the loader starts.
				waitView.setVisibility(View.VISIBLE);
				adapter.notifyDataSetChanged();
				break;
			case MSG_LOAD_DONE:
				waitView.setVisibility(View.GONE);
				// arg1/arg2 为 1 时是分组列表，为 2 时是子项列表
				if (msg.arg1 == 1 && msg.arg2 == 1) {
					addGroups((ArrayList<String>) msg.obj);
				} else if (msg.arg1 == 2 && msg.arg2 == 2) {
					addChildren((ArrayList<List<String>>) msg.obj);
				}
				adapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};

	class LoadProvincesThread extends Thread {

		@Override
		public void run() {
			// Posted before the network call, so the wait view appears while the fetch runs.
			handler.obtainMessage(MSG_LOAD_START).sendToTarget();
			ArrayList<String> groupList = new ArrayList<String>();
			ArrayList<List<String>> childList = new ArrayList<List<String>>();
			// The call fills both local lists, which are only handed to the main thread
			// afterwards.
			ScholarshipFetcher.loadCollections(groupList, childList, baseUrl + dxNumber);
			LogUtils.debug("Book", "groupList.size()=" + groupList.size()
					+ " , childList.size()=" + childList.size());

			// Both messages come from this thread to one handler, so groups are added before
			// children and each triggers its own refresh.
			handler.obtainMessage(MSG_LOAD_DONE, 1, 1, groupList)
					.sendToTarget();
			handler.obtainMessage(MSG_LOAD_DONE, 2, 2, childList)
					.sendToTarget();
		}

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// A gesture the detector reports as handled is consumed here, before any child view sees
		// it.
		if (gestureDetector.onTouchEvent(event)) {
			return true;
		}
		return super.dispatchTouchEvent(event);
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.scale_in_left, R.anim.slide_out_right);
		super.onBackPressed();
	}
}

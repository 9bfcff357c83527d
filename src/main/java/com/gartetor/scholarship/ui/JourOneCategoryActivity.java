/*
 * Lists the subcategories of one journal category, page by page, from either Chinese or foreign
 * journal sources, and opens a category's detail screen on tap. onCreate starts a JourLoadThread,
 * which builds the page URL from categoryId, page and the language flag. The thread fetches that
 * URL, stores the count in total and posts the rows to JourMessageHandler on the main thread.
 * Reaching the end of the list posts MSG_LOAD_MORE, whose handler advances page and starts a
 * load-more thread while rows remain. Switching language resets paging and reloads, and each new
 * thread flags the previous one cancelled so its result is dropped.
 */
package com.gartetor.scholarship.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chaoxing.core.BaseActivity;
import com.gartetor.scholarship.ApiUrls;
import com.gartetor.scholarship.R;
import com.gartetor.scholarship.document.JourCategoryInfo;
import com.gartetor.scholarship.net.ScholarshipFetcher;
import com.gartetor.util.ActivityHelper;
import com.gartetor.util.GestureBackListener;
import com.gartetor.util.ToastHelper;
import com.gartetor.widget.GestureRelativeLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class JourOneCategoryActivity extends BaseActivity implements View.OnClickListener,
		AbsListView.OnScrollListener {
	private GestureRelativeLayout container;
	private TextView titleView, languageView;
	private ListView listView;
	private View waitView;
	private View footerView;
	private RelativeLayout footerWaitLayout;
	private Button moreButton;

	/**
	 * Rows are maps holding a JourCategoryInfo under "categoryInfo"; the adapter reads this list
	 * directly, and only the handler changes it.
	 */
	private List<Map<String, Object>> categories;
	private CategoryAdapter adapter;
	private JourMessageHandler handler;
	private JourLoadThread loadThread;
	private GestureDetector gestureDetector;

	private String categoryId;
	private String title;
	/**
	 * Row count reported by the latest fetch that was not cancelled; 0 after a fresh load brings
	 * up the no-resource toast.
	 */
	private int total = 0;
	private int page = 1;
	private boolean loadingMore = false;
	// 中文和外文
	private boolean chineseLanguage = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.channel_category);
		initViews();
		handler = new JourMessageHandler();
		categories = new ArrayList<Map<String, Object>>();
		adapter = new CategoryAdapter(this, categories);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(this);
		listView.setOnItemClickListener(new ItemClickListener());
		languageView.setOnClickListener(this);
		gestureDetector = new GestureDetector(this, new GestureBackListener(this) {
			@Override
			public void onSwipeBack() {
				ActivityHelper.goBack(JourOneCategoryActivity.this);
			}
		});
		container.setGestureDetector(gestureDetector);

		categoryId = getIntent().getStringExtra("cId");
		title = getIntent().getStringExtra("title");
		titleView.setText(title);
		// Loads straight from onCreate, so a fresh load runs each time the screen is created.
		startLoading(false);
	}

	private void initViews() {
		container = (GestureRelativeLayout) findViewById(R.id.grlContainer);
		titleView = (TextView) findViewById(R.id.tvTitle);
		languageView = (TextView) findViewById(R.id.tvLanguage);
		languageView.setVisibility(View.VISIBLE);// 增加语言转换
		listView = (ListView) findViewById(R.id.lvContent);
		waitView = findViewById(R.id.pbWait);
		footerView = LayoutInflater.from(this).inflate(R.layout.listview_footer_more, null);
		footerWaitLayout = (RelativeLayout) footerView.findViewById(R.id.rlWaitMore);
		moreButton = (Button) footerView.findViewById(R.id.btnMore);
		listView.addFooterView(footerView);

		// 增加底部加载更多
		moreButton.setVisibility(View.GONE);
		footerWaitLayout.setVisibility(View.GONE);
	}

	private void startLoading(boolean isLoadMore) {
		// The previous thread is only flagged; its request keeps running, and the flag makes it
		// exit without posting or touching total.
		if (loadThread != null) {
			loadThread.setCancelled(true);
		}
		loadThread = new JourLoadThread(isLoadMore);
		loadThread.start();
	}

	class JourMessageHandler extends Handler {
		public static final int MSG_LOAD_DONE = 0;
		public static final int MSG_LOADING = 1;
		public static final int MSG_LOAD_MORE = 2;
		public static final int MSG_MORE_DONE = 3;

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_LOAD_DONE:
				waitView.setVisibility(View.GONE);
				addItems((List<Map<String, Object>>) msg.obj);
				adapter.notifyDataSetChanged();
				// A fresh load with a total of zero tells the user there is nothing, since the
				// list stays empty.
				if (total == 0) {
					ToastHelper.show(JourOneCategoryActivity.this, R.string.no_resource);
				}
				break;
			case MSG_LOADING:
				waitView.setVisibility(View.VISIBLE);
				categories.clear();
				adapter.notifyDataSetChanged();
				break;
			case MSG_LOAD_MORE:
				// Runs on the main thread, so page is advanced before the new thread reads it.
				// Example: total 45 with 20 rows moves page from 1 to 2, while a complete list
				// starts nothing.
				if (categories.size() < total) {
					page++;
					startLoading(true);
				}
				break;
			case MSG_MORE_DONE:
				addItems((List<Map<String, Object>>) msg.obj);
				adapter.notifyDataSetChanged();
				// Cleared only after the new rows are in, so one scroll to the end yields one
				// request.
				loadingMore = false;
				break;
			default:
				break;
			}
		}

		private void addItems(List<Map<String, Object>> items) {
			if (items != null) {
				categories.addAll(items);
				// The fetched list is emptied after its rows are copied.
				items.clear();
			}
			footerWaitLayout.setVisibility(View.GONE);
			// Removing the footer once all rows are present ends the load-more cycle.
			if (total <= categories.size()) {
				listView.removeFooterView(footerView);
			}
		}
	}

	class JourLoadThread extends Thread {
		private boolean loadMore = false;
		private boolean cancelled = false;// 是否关闭

		public JourLoadThread(boolean loadMore) {
			this.loadMore = loadMore;
		}

		@Override
		public void run() {
			if (!loadMore) {
				handler.obtainMessage(JourMessageHandler.MSG_LOADING).sendToTarget();
			}
			// Local list owned by this thread until it is posted; it shadows the activity's
			// categories, so the shown list is not touched off the main thread.
			ArrayList<Map<String, Object>> categories = new ArrayList<Map<String, Object>>();
			String url = null;
			if (chineseLanguage) {// 中文
				// Both URL templates take categoryId and page, in that order.
				url = String.format(ApiUrls.CHINESE_JOURNAL_CATEGORY_URL, categoryId, page);
			} else {// 外文
				url = String.format(ApiUrls.FOREIGN_JOURNAL_CATEGORY_URL, categoryId, page);
			}
			int count = ScholarshipFetcher.getJournalCategoryPage(url, categories);
			// Checked after the blocking fetch, since cancellation usually happens while waiting
			// on the network; total is only written when the thread is still current.
			if (cancelled) {
				return;
			}
			total = count;
			if (loadMore) {
				handler.obtainMessage(JourMessageHandler.MSG_MORE_DONE, categories).sendToTarget();
			} else {
				handler.obtainMessage(JourMessageHandler.MSG_LOAD_DONE, categories).sendToTarget();
			}
		}

		public boolean isCancelled() {
			return cancelled;
		}

		public void setCancelled(boolean cancelled) {
			this.cancelled = cancelled;
		}
	}

	class ItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (position >= categories.size()) {
				return;
			}
			Map<String, Object> item = categories.get(position);
			JourCategoryInfo category = (JourCategoryInfo) item.get("categoryInfo");
			Intent intent = new Intent(JourOneCategoryActivity.this, JourOneCategoryInfoActivity.class);
			intent.putExtra("jourCateInfo", category);
			// The language flag travels with the category, so the next screen queries the same
			// source.
			intent.putExtra("language_chinese", chineseLanguage);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// The footer is part of totalItemCount, so this fires when the footer row is on screen
		// below at least one data row; loadingMore limits it to one request.
		if (totalItemCount > 1 && (totalItemCount == (firstVisibleItem + visibleItemCount)) && !loadingMore) {
			loadingMore = true;
			footerView.setVisibility(View.VISIBLE);
			footerWaitLayout.setVisibility(View.VISIBLE);
			listView.setFooterDividersEnabled(true);
			handler.obtainMessage(JourMessageHandler.MSG_LOAD_MORE).sendToTarget();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.scale_in_left, R.anim.slide_out_right);
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvLanguage:
			if (chineseLanguage) {// 中文
				toggleLanguage();
			} else {// 外文
				toggleLanguage();
			}
			break;
		default:
			break;
		}
	}

	private void toggleLanguage() {
		// The flag is flipped before startLoading because the new thread reads chineseLanguage and
		// page when it builds its URL.
		chineseLanguage = !chineseLanguage;
		if (chineseLanguage) {
			languageView.setText("语言/中文");
		} else {
			languageView.setText("语言/外文");
		}
		// Resetting page and loadingMore starts the new language from its first page; the fresh
		// load also clears the current rows through MSG_LOADING.
		page = 1;
		loadingMore = false;
		if (footerWaitLayout.getVisibility() == View.VISIBLE) {
			footerWaitLayout.setVisibility(View.GONE);
		}
		startLoading(false);
	}
}

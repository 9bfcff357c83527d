/*
 * Shows one level of categories for the resource channel named by the "channel" extra, and opens
 * the matching screen when a row is tapped. Loading runs on a CategoryLoadThread, started from
 * onResume while the list is empty. That thread fetches data by channel and posts the results to
 * CategoryMessageHandler, which runs on the main thread and is the only code that changes
 * cateInfos, the list the adapter reads. Book, journal and video lists arrive in one load.
 * Newspaper lists are paged: onScroll advances page and starts a load-more thread, and totalCount
 * from the newspaper fetch decides when the footer is removed.
 */
package com.gartetor.scholarship.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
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
import com.chaoxing.video.document.VideoCategoryInfo;
import com.chaoxing.video.net.VideoCategoryFetcher;
import com.gartetor.scholarship.R;
import com.gartetor.scholarship.document.CateInfo;
import com.gartetor.scholarship.net.ScholarshipFetcher;
import com.gartetor.util.ActivityHelper;
import com.gartetor.util.GestureBackListener;
import com.gartetor.widget.GestureRelativeLayout;

import java.util.ArrayList;
import java.util.List;

public class CategoryActivity extends BaseActivity implements AbsListView.OnScrollListener,
		AdapterView.OnItemClickListener {
	private GestureRelativeLayout container;
	private ListView listView;
	private TextView titleView;
	private View waitView;
	private View footerView;
	private RelativeLayout footerWaitLayout;
	private Button moreButton;
	private String tag = CategoryActivity.class.getSimpleName();

	/**
	 * Backing list shared with the adapter by reference, so each change to it is followed by
	 * notifyDataSetChanged on the main thread.
	 */
	private List<CateInfo> cateInfos;
	private CateInfoAdapter adapter;
	private CategoryMessageHandler handler;
	private CategoryLoadThread loadThread;
	private GestureDetector gestureDetector;

	/**
	 * 1-based page number substituted into cateUrl for newspaper loads; only onScroll advances it.
	 */
	private int page = 1;
	/**
	 * Total reported by the newspaper fetch and written from the load thread; compared with
	 * cateInfos.size() to decide whether more pages remain.
	 */
	private int totalCount = 0;
	/**
	 * Set when a scroll reaches the end of the list, so repeated onScroll callbacks start at most
	 * one load-more; cleared when MSG_MORE_DONE is handled.
	 */
	private boolean loadingMore = false;

	private String title;
	private String channel;
	/**
	 * For newspapers this is a format string whose single argument is the page number.
	 */
	private String cateUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.channel_category);
		initViews();

		title = getIntent().getStringExtra("title");
		channel = getIntent().getStringExtra("channel");
		cateUrl = getIntent().getStringExtra("cateUrl");
		// The list and handler must exist before onResume, which tests cateInfos and may start a
		// thread that posts to handler.
		cateInfos = new ArrayList<CateInfo>();
		handler = new CategoryMessageHandler();
		adapter = new CateInfoAdapter(this, cateInfos);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(this);

		// A swipe-back gesture on the container leaves the screen through ActivityHelper, like the
		// back key.
		gestureDetector = new GestureDetector(this, new GestureBackListener(this) {
			@Override
			public void onSwipeBack() {
				ActivityHelper.goBack(CategoryActivity.this);
			}
		});
		container.setGestureDetector(gestureDetector);

		titleView.setText(title);
	}

	private void initViews() {
		container = (GestureRelativeLayout) findViewById(R.id.grlContainer);
		titleView = (TextView) findViewById(R.id.tvTitle);
		listView = (ListView) findViewById(R.id.lvContent);
		waitView = findViewById(R.id.pbWait);
		// Inflated with no parent; it is added as the list's last row and stays there until the
		// newspaper list is complete.
		footerView = LayoutInflater.from(this).inflate(R.layout.listview_footer_more, null);
		footerWaitLayout = (RelativeLayout) footerView.findViewById(R.id.rlWaitMore);
		moreButton = (Button) footerView.findViewById(R.id.btnMore);
		listView.addFooterView(footerView);

		// 增加底部加载更多
		moreButton.setVisibility(View.GONE);
		footerWaitLayout.setVisibility(View.GONE);
	}

	private void startLoading(boolean isLoadMore) {
		// Each call starts a new thread and replaces the reference; an earlier thread is not
		// stopped and still posts its result.
		loadThread = new CategoryLoadThread(isLoadMore);// 加载数据线程
		loadThread.start();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 判断是否是footerView
		if (position >= cateInfos.size()) {
			// With no header views, positions 0 to size-1 map to cateInfos, so the footer row has
			// position equal to size and is ignored.
			return;
		}
		CateInfo cateInfo = cateInfos.get(position);
		String cId = cateInfo.getcId();
		Intent intent = null;
		// Each channel picks its target screen; an unknown channel leaves intent null and the tap
		// does nothing.
		if (channel == "book" || channel.equals("book")) {// 中文书刊
			intent = new Intent(this, SearchCategoryActivity.class);
			intent.putExtra("isBackToResource", false);
		} else if (channel == "journal" || channel.equals("journal")) {// 外文期刊
			intent = new Intent(this, JourOneCategoryActivity.class);
			intent.putExtra("title", cateInfo.getName());
		} else if (channel == "video" || channel.equals("video")) {// 音频视频
			intent = new Intent(this, SearchVideoActivity.class);
			intent.putExtra("isBackToResource", false);
		} else if (channel == "newspaper" || channel.equals("newspaper")) {// 报纸
			// Newspapers get the whole CateInfo instead of title and cId, so this branch starts
			// the screen itself and returns before the shared extras are added.
			intent = new Intent(this, NewspaperOneCategoryInfoActivity.class);
			intent.putExtra("npCategoryInfo", cateInfo);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
			return;
		}
		if (intent != null) {
			// Shared extras for book, journal and video; for journal this rewrites the title key
			// set above with the same value.
			intent.putExtra("title", cateInfo.getName());
			intent.putExtra("cId", cId);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
		}
	}

	class CategoryLoadThread extends Thread {
		private boolean isLoadMore = false;

		public CategoryLoadThread(boolean isLoadMore) {
			this.isLoadMore = isLoadMore;
		}

		@Override
		public void run() {
			// Only a fresh load posts MSG_LOADING, which shows the spinner and clears the list; a
			// load-more keeps the rows already shown.
			if (!isLoadMore) {
				handler.obtainMessage(CategoryMessageHandler.MSG_LOADING).sendToTarget();
			}
			if (channel == "video" || channel.equals("video")) {
				// Video results stay as VideoCategoryInfo here and are converted to CateInfo on
				// the main thread.
				ArrayList<VideoCategoryInfo> videoCates = loadVideoCategories(cateUrl);
				handler.obtainMessage(CategoryMessageHandler.MSG_VIDEO_DONE, videoCates).sendToTarget();
			} else if (channel == "newspaper" || channel.equals("newspaper")) {// 报纸
				ArrayList<CateInfo> cateInfos = new ArrayList<CateInfo>();
				// Example: with page 3 the fetch reads the third page into a new local list, and
				// the returned count becomes totalCount before the message is posted, so the
				// handler sees the new total.
				totalCount = ScholarshipFetcher.getNewspaperCategories(String.format(cateUrl, page), cateInfos);
				// A fresh newspaper load ends with MSG_APPEND_DONE, which hides the main spinner;
				// a load-more ends with MSG_MORE_DONE, which hides the footer spinner and clears
				// loadingMore.
				if (isLoadMore) {
					handler.obtainMessage(CategoryMessageHandler.MSG_MORE_DONE, cateInfos).sendToTarget();
				} else {
					handler.obtainMessage(CategoryMessageHandler.MSG_APPEND_DONE, cateInfos).sendToTarget();
				}
			} else {
				// Book and journal lists come from one request with no paging; a channel matching
				// neither branch posts null, which the handler skips.
				List<CateInfo> cateInfos = null;
				if (channel == "book" || channel.equals("book")) {
					cateInfos = ScholarshipFetcher.getBookCategories(cateUrl);
				} else if (channel == "journal" || channel.equals("journal")) {
					cateInfos = ScholarshipFetcher.getJournalCategories(cateUrl);
				}
				handler.obtainMessage(CategoryMessageHandler.MSG_LOAD_DONE, cateInfos).sendToTarget();
			}
		}
	}

	@Override
	protected void onResume() {
		// Loading only when the list is empty keeps the rows and page already loaded when
		// returning from a child screen, instead of fetching again.
		if (cateInfos.isEmpty()) {
			startLoading(false);
		}
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.scale_in_left, R.anim.slide_out_right);
		super.onBackPressed();
	}

	/** 读取音频视频数据 */
	private ArrayList<VideoCategoryInfo> loadVideoCategories(String url) {// 从网上读取信息
		// Stays null on a failed status, which the handler treats as adding nothing.
		ArrayList<VideoCategoryInfo> categories = null;
		try {
			Log.d(tag, "get-CategoryName");
			VideoCategoryFetcher fetcher = new VideoCategoryFetcher();
			fetcher.setUrl(url);
			int status = fetcher.fetch();
			// A non-zero status from fetch() is only logged, by code, and the method returns null.
			if (status != 0) {
				if (status == -1) {
					Log.d(tag, "初始化失败！-get-CategoryName");
				} else if (status == 1) {
					Log.d(tag, "下载失败！-get-CategoryName");
				} else if (status == 2) {
					Log.d(tag, "数据长度为0-get-CategoryName");
				} else {
					Log.d(tag, "解析失败！-get-CategoryName");
				}
				return categories;
			}
			categories = fetcher.getCategories();
			if (null != categories) {
				int cateLength = categories.size();
				Log.d(tag, "get-CategoryName serListCate length is:" + cateLength);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return categories;
	}

	/**
	 * Created on the main thread in onCreate, so it is bound to that thread's Looper and
	 * handleMessage runs there; this is why all view and list updates go through it.
	 */
	class CategoryMessageHandler extends Handler {
		private static final int MSG_LOAD_DONE = 0;
		private static final int MSG_LOADING = 1;
		private static final int MSG_VIDEO_DONE = 2;
		private static final int MSG_APPEND_DONE = 3;
		private static final int MSG_MORE_DONE = 4;

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_LOAD_DONE:
				waitView.setVisibility(View.GONE);
				// Book and journal results are copied into cateInfos, and then the fetched list is
				// emptied.
				appendAndClear((List<CateInfo>) msg.obj);
				adapter.notifyDataSetChanged();
				break;
			case MSG_LOADING:
				waitView.setVisibility(View.VISIBLE);
				cateInfos.clear();
				adapter.notifyDataSetChanged();
				break;
			case MSG_VIDEO_DONE:
				waitView.setVisibility(View.GONE);
				addVideoCategories((ArrayList<VideoCategoryInfo>) msg.obj);
				adapter.notifyDataSetChanged();
				break;
			case MSG_APPEND_DONE:
				waitView.setVisibility(View.GONE);
				addCategories((List<CateInfo>) msg.obj);
				// A first page that already holds every item ends the list, as MSG_MORE_DONE does.
				if (totalCount <= cateInfos.size()) {
					listView.removeFooterView(footerView);
				}
				adapter.notifyDataSetChanged();
				break;
			case MSG_MORE_DONE:// 加载更多数据
				footerWaitLayout.setVisibility(View.GONE);
				addCategories((List<CateInfo>) msg.obj);
				// Example: with totalCount 45 and 45 rows after this page, the footer row is
				// removed for good.
				if (totalCount <= cateInfos.size()) {
					listView.removeFooterView(footerView);
				}
				adapter.notifyDataSetChanged();
				// Cleared only after the rows are added, so a scroll during the load cannot start
				// a second request.
				loadingMore = false;
				break;
			default:
				break;
			}
		}

		/** 添加音频视频到adapter */
		private void addVideoCategories(ArrayList<VideoCategoryInfo> videoCates) {
			if (videoCates != null) {
				// Each video category becomes a CateInfo carrying its id as cId and its name,
				// which are the values onItemClick passes on.
				for (VideoCategoryInfo tmp : videoCates) {
					CateInfo cate = new CateInfo();
					cate.setcId(tmp.getId());
					cate.setName(tmp.getName());
					cateInfos.add(cate);
				}
			}
		}

		/** 添加新数据并清空传递过来的过期数据 */
		private void appendAndClear(List<CateInfo> newItems) {
			if (newItems != null) {
				cateInfos.addAll(newItems);
				newItems.clear();
			}
		}

		/** 添加新数据 */
		private void addCategories(List<CateInfo> newItems) {
			if (newItems != null) {
				cateInfos.addAll(newItems);
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if ((channel == "newspaper" || channel.equals("newspaper"))) {
			// The footer counts in totalItemCount, so the condition holds when the footer row is
			// visible at the bottom and at least one data row exists.
			if (totalItemCount > 1 && (totalItemCount == (firstVisibleItem + visibleItemCount)) && !loadingMore) {
				footerWaitLayout.setVisibility(View.VISIBLE);
				loadingMore = true;
				// Example: totalCount 45 with 20 rows loaded moves page from 1 to 2 and loads it;
				// once all 45 are loaded, no thread starts and loadingMore stays set.
				if (totalCount > cateInfos.size()) {
					page++;
					startLoading(true);
				}
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}

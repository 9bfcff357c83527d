/*
 * Shows video series found by keyword or by category in a paged list. Pages and the total count
 * load on worker threads, and the results are applied on the UI thread through ResultHandler.
 * startSearch picks the URL, then starts the first-page LoadThread and the count request back to
 * back, so their messages can arrive in either order. Scrolling to the end posts MSG_LOAD_MORE,
 * which advances page and starts another LoadThread. isLoadingMore and resultCount decide whether
 * more pages are requested. Covers come from a file cache or are downloaded and saved there. A
 * rightward fling or the back key closes the screen with a slide animation.
 */
package com.gartetor.scholarship.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chaoxing.core.BaseActivity;
import com.chaoxing.video.data.VideoCategoryFetcher;
import com.chaoxing.video.database.VideoDatabase;
import com.chaoxing.video.document.VideoSeriesInfo;
import com.chaoxing.video.player.SsvideoPlayerActivity;
import com.gartetor.cache.CachePathUtils;
import com.gartetor.util.ToastHelper;
import com.gartetor.util.BitmapUtils;
import com.gartetor.util.ActivityStatsHelper;
import com.gartetor.util.NetworkUtils;
import com.gartetor.util.StringUtils2;
import com.gartetor.image.loader.ImageManager;
import com.gartetor.image.loader.LoadingException;
import com.gartetor.image.loader.LoadingListener;
import com.gartetor.scholarship.ApiUrls;
import com.gartetor.scholarship.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 搜索视频列表
 * @ClassName: SearchVideoActivity 
 * @Description: 搜索视频列表
 * 
 */
public class SearchVideoActivity extends BaseActivity implements
		GestureDetector.OnGestureListener, View.OnClickListener, AbsListView.OnScrollListener{
	protected static final int VIDEO_REQUEST_CODE = 1026561;
	
	private String logTag = SearchVideoActivity.class.getSimpleName();

	protected String keyword;
	
	/**
	 * 检索地址模板
	 */
	protected String searchUrlTemplate = ApiUrls.VIDEO_SEARCH_URL;
	
	private int channelRequestCode = 1;
	private View footerView;

	private RelativeLayout loadMoreLayout;
	private Button loadMoreButton;

	private GestureDetector gestureDetector;
	private boolean isLoadingMore = false;

	/**
	 * One-based page sent as &page=. It is raised before each load-more and lowered again if that
	 * page comes back empty.
	 */
	private int page = 1;
	
	/**
	 * Raw value from the count request. A value of -1 changes nothing, and resultCount only takes
	 * it when it is neither -1 nor 0.
	 */
	protected int totalCount = 0;
	
	/**
	 * 本次检索总数
	 */
	private int resultCount = 0;
	/**
	 * Holds only the latest LoadThread. Starting a new one does not stop an earlier one.
	 */
	protected LoadThread loadThread;
	
	/**
	 * Backing list of the adapter, changed only by the handler. Each entry maps "videoInfo" to a
	 * VideoSeriesInfo, which loadCovers and the click listener read.
	 */
	private List<Map<String, Object>> videoList;
	private ListView listView;

	private VideoSearchAdapter adapter;
	/**
	 * Created in onCreate on the UI thread, so messages posted from worker threads are handled
	 * there.
	 */
	private ResultHandler handler;
	
	protected RelativeLayout hitCountLayout;
	protected TextView countText;
	private String searchWord;
	private String categoryId;
	private String searchUrl;
	private ImageManager imageLoader = ImageManager.getInstance();
	
	
	/** 是否返回电子资源检索  */
	protected boolean backToResource = true;
	private View progressBar;
	/** 头部视图 */
	private View searchHeaderView;
	private View hitCountHeaderView;
	protected ImageView searchButton;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_book_list);
		initViews();
		Intent intent = getIntent();  
		// A non-empty cId takes precedence over searchKeyWord in startSearch.
		searchWord = intent.getStringExtra("searchKeyWord");
		categoryId = intent.getStringExtra("cId");
		// 跳转到电子资源
		backToResource = intent.getBooleanExtra("isBackToResource", true);
		// 用于右滑关闭页面
		gestureDetector = new GestureDetector(this);
		videoList = new ArrayList<Map<String, Object>>();
		// The handler and adapter must exist before startSearch, whose threads post to the handler
		// at once.
		handler = new ResultHandler();
		
		adapter = new VideoSearchAdapter(this,videoList);
		listView.setAdapter(adapter);

		// 结果列表响应点击事件
		listView.setOnItemClickListener(new ResultItemClickListener());
		listView.setOnScrollListener(this);
		searchButton.setOnClickListener(this);
		startSearch();
	}
	
	/**
	 * 初始化视图
	 * 
	 */
	private void initViews() {
		listView = (ListView)findViewById(R.id.lvContent);
		progressBar = findViewById(R.id.pbWait);
		
		footerView = LayoutInflater.from(this).inflate(R.layout.listview_footer_more, null);
		loadMoreLayout = (RelativeLayout)footerView.findViewById(R.id.rlWaitMore);
		loadMoreButton = (Button)footerView.findViewById(R.id.btnMore);
		// The footer holds the load-more spinner. appendResults removes it once all counted
		// results are in.
		listView.addFooterView(footerView);
		loadMoreButton.setVisibility(View.GONE);
		loadMoreLayout.setVisibility(View.GONE);
		listView.setFooterDividersEnabled(false);

		searchHeaderView = LayoutInflater.from(this).inflate(R.layout.search_results_top_header_view, null);
		// 初始化搜索按钮
		searchButton = (ImageView)searchHeaderView.findViewById(R.id.ivSearch);
		((TextView)searchHeaderView.findViewById(R.id.tvFilter)).setVisibility(View.GONE);
		// Two headers are added in this order, which is why item clicks subtract 2 from the
		// position.
		listView.addHeaderView(searchHeaderView);
		
		hitCountHeaderView = LayoutInflater.from(this).inflate(R.layout.search_results_hitcount_header_view, null);
		// 命中数
		hitCountLayout = (RelativeLayout)hitCountHeaderView.findViewById(R.id.rlCount);
		countText = (TextView)hitCountHeaderView.findViewById(R.id.tvCount);
		hitCountLayout.setVisibility(View.GONE);
		listView.addHeaderView(hitCountHeaderView);
		listView.setHeaderDividersEnabled(false);
	}
	
	/**
	 * 开始检索
	 * 
	 */
	
	public void startSearch() {
		Intent intent = getIntent();
		if (intent != null) {
			String encodeString = "";
			// A null or empty category id searches by keyword, GBK-encoded into searchUrlTemplate.
			// Otherwise the series URL for that category is used and searchWord is ignored.
			if(categoryId == null || categoryId.equals("")){
				encodeString = NetworkUtils.encode(searchWord, "GBK");
				searchUrl = String.format(searchUrlTemplate, encodeString);
			}
			else
				searchUrl = String.format(ApiUrls.VIDEO_SERIES_URL, categoryId);
			startLoading(false);
			fetchResultCount(searchUrl);
		}

	}
	

	
	/**
	 * 异步请求检索结果数目
	 */
	public void fetchResultCount(final String searchUrl) {
		// Asks for the count with &getcount=1 on a worker thread. A count of 0 posts MSG_EMPTY
		// with arg1 0, and any other value except -1 is stored in resultCount and posted as
		// MSG_COUNT. Exceptions are dropped, leaving resultCount unchanged.
		new Thread() {
			@Override
			public void run() {
				try{
				VideoDatabase videoDatabase=new VideoDatabase();
				String url =searchUrl+"&getcount=1";
				VideoCategoryFetcher fetcher=videoDatabase.query(url);
				System.out.println(url);
				totalCount=fetcher.getCount();
			if(totalCount==-1)
				return;
			else
			{
				if(totalCount==0)
				handler.obtainMessage(ResultHandler.MSG_EMPTY).sendToTarget();
			else
			{
				resultCount = totalCount;
				handler.obtainMessage(ResultHandler.MSG_COUNT, totalCount).sendToTarget();
			}
			}
				}catch(Exception e){}
				
			}
		}.start();
		
	}
	/**
	 * 请求检索结果数目
	 * 
	 */
	public int queryResultCount(String searchUrl) {
		// Same count request as fetchResultCount, but run on the calling thread. A non-zero status
		// is only logged by kind, and getCount is returned either way.
		int count = 0;
		String url =searchUrl+"&getcount=1";
		VideoCategoryFetcher fetcher = new VideoCategoryFetcher();

		fetcher.load(url);
		int ret = fetcher.getStatus();
		if (ret != 0) {
			if (ret == -1) {
				Log.d(logTag, "初始化失败！- get-DataCountOfServer");
			} else if (ret == 1) {
				Log.d(logTag, "下载失败！- get-DataCountOfServer");
			} else if (ret == 2) {
				Log.d(logTag, "数据长度为0 - get-DataCountOfServer");
			} else {
				Log.d(logTag, "解析失败！- get-DataCountOfServer");
			}
		}
		count = fetcher.getCount();
		return count;
	}
	
	/**
	 * 渲染列表内容
	 * 
	 * @param items
	 */
	private void appendResults(List<Map<String, Object>> items) {
		// Empties the passed list after copying it, so callers must finish with it first; the
		// handler runs loadCovers before this.
		if (items != null) {
			videoList.addAll(items);
			items.clear();
		}
		loadMoreLayout.setVisibility(View.GONE);
		
		// The footer is removed once the list holds at least resultCount items, for example 20
		// loaded of 20 counted. Until the count arrives resultCount is 0, so the test holds then
		// as well.
		if (resultCount <= videoList.size()) {
			listView.removeFooterView(footerView);
		}
	}
	
	private ArrayList<VideoSeriesInfo> fetchCategories(String url) {
		try {
			ArrayList<VideoSeriesInfo> seriesList = null;
			Log.d(logTag, "get-CategoryName");
			
			// Status 0 is the only success. Any other status is logged by kind and yields null, as
			// do a null category list and any exception.
			VideoCategoryFetcher fetcher = new VideoCategoryFetcher();
			fetcher.load(url);
			int ret = fetcher.getStatus();
			
			if (ret != 0) {
				if (ret == -1) {
					Log.d(logTag, "初始化失败！-get-CategoryName" + url);
				} else if (ret == 1) {
					Log.d(logTag, "下载失败！-get-CategoryName" + url);
				} else if (ret == 2) {
					Log.d(logTag, "数据长度为0-get-CategoryName" + url);
				} else {
					Log.d(logTag, "解析失败！-get-CategoryName" + url);
				}
				return null;
			}
			seriesList = fetcher.getCategories();
			if (seriesList != null) {
				int len = seriesList.size();
				Log.d(logTag, "get-CategoryName serListCate length is:" + len);
				return seriesList;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	protected void startLoading(boolean isLoadMore) {
		// Each call starts a new LoadThread. isLoadMore chooses appending over clear-and-replace.
		loadThread = new LoadThread(isLoadMore);
		loadThread.start();
	}
	
	private void loadCovers(List<Map<String, Object>> list) {
		if (list == null) {
			return;
		}
		// A cover cached under the series id is used if it decodes. Otherwise the cover URL is
		// loaded asynchronously, saved to that path at quality 100, and the list is redrawn.
		for (Map<String, Object> map : list) {
			final VideoSeriesInfo model = (VideoSeriesInfo)map.get("videoInfo");
			final String path = CachePathUtils.getCachePath(model.getSerid());
			if (!StringUtils2.isBlank(path)) {
				File file = new File(path);
				if (file.exists()) {
					String uriString = Uri.fromFile(file).toString();
					// Runs on the caller's thread, which is the UI thread when called from the
					// handler. The bitmap is only tested for null here.
					Bitmap bmp = imageLoader.loadSync(uriString);
					if (bmp != null) {
						continue;
					}
				}
			}
			
			imageLoader.load(model.getCover(), new LoadingListener() {

				@Override
				public void onStarted(String imageUrl, View container) {
					
				}

				@Override
				public void onFailed(String imageUrl, View container,
						LoadingException e) {
					
				}

				@Override
				public void onComplete(String imageUrl, View container,
						Bitmap bmp) {
					if (bmp != null) {
						BitmapUtils.saveBitmap(bmp, path, 100);
						adapter.notifyDataSetChanged();
					}
				}

				@Override
				public void onCancelled(String imageUrl, View container) {
					
				}
			});
		}
	}
	
	/**
	 * 异步载入数据
	 * 
	 */
	class LoadThread extends Thread {

		private boolean isLoadMore = false;
		
		public LoadThread(boolean isLoadMore) {
			this.isLoadMore = isLoadMore;
		}
		
		@Override
		public void run() {
			// MSG_CLEAR is queued before the page request, so it is handled before this thread's
			// MSG_REPLACE. Messages sent from one thread keep their order.
			if (!isLoadMore) {
				handler.obtainMessage(ResultHandler.MSG_CLEAR).sendToTarget();
			}
			List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
			// Reads page when the thread runs. MSG_LOAD_MORE raises it before starting the thread.
			String url =searchUrl+"&page="+page;
			ArrayList<VideoSeriesInfo> seriesList = fetchCategories(url);
			Log.i("dev", searchUrl);
			if(seriesList!=null && seriesList.size()>0){
			for(int i=0;i<seriesList.size();i++){
				Map<String, Object> item = new HashMap<String, Object>();
				VideoSeriesInfo model = seriesList.get(i);
				item.put("videoInfo", model);
				items.add(item);
			}
			
			if (isLoadMore) {
				handler.obtainMessage(ResultHandler.MSG_APPEND, items).sendToTarget();
			} else {
				handler.obtainMessage(ResultHandler.MSG_REPLACE, items).sendToTarget();
			}
			}else
			{
				// An empty or failed page during load-more also ends here; arg1 tells the handler
				// so, and the page is asked for again on the next scroll.
				handler.obtainMessage(ResultHandler.MSG_EMPTY, isLoadMore ? 1 : 0, 0).sendToTarget();
			}
		}
		
	}
	
	/**
	 * 渲染列表
	 * 
	 */
	class ResultHandler extends Handler {
		public static final int MSG_REPLACE = 0x0;
		public static final int MSG_LOAD_MORE = 0x2;
		public static final int MSG_APPEND = 0x3;
		public static final int MSG_EMPTY=0x4;
		public static final int MSG_COUNT=0x5;
		public static final int MSG_CLEAR = 0x7;
		
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case MSG_REPLACE:
				// REPLACE appends onto the list emptied by the earlier MSG_CLEAR and hides the
				// first-load spinner.
				progressBar.setVisibility(View.GONE);
				List<Map<String, Object>> items = (List<Map<String, Object>>) msg.obj;

				// loadCovers must run before appendResults, which clears items.
				loadCovers(items);
				appendResults(items);
				adapter.notifyDataSetChanged();
				break;
			case MSG_LOAD_MORE:
				// page is raised before the load so LoadThread asks for the next page, and
				// MSG_EMPTY with arg1 1 lowers it again. With 40 counted and 20 shown, page moves
				// from 1 to 2.
				if (resultCount > videoList.size()) {
					page++;
					startLoading(true);
				} else {
					// No count yet, or it failed: nothing is loaded, so a later scroll may ask again.
					isLoadingMore = false;
					loadMoreLayout.setVisibility(View.GONE);
				}
				break;
			case MSG_APPEND:
				List<Map<String, Object>> items2 = (List<Map<String, Object>>) msg.obj;

				loadCovers(items2);
				
				appendResults(items2);
				adapter.notifyDataSetChanged();
				isLoadingMore = false;
				break;
			case MSG_EMPTY:
				// A load-more miss undoes the page raise and reopens loading while keeping the
				// list and footer.
				if (msg.arg1 == 1) {
					page--;
					isLoadingMore = false;
					loadMoreLayout.setVisibility(View.GONE);
					break;
				}
				// An empty first load or a zero count hides the footer and spinner. The zero-count
				// text and toast appear only when resultCount is still 0.
				footerView.setVisibility(View.GONE);
				progressBar.setVisibility(View.GONE);
				if(resultCount ==0)
				{
					countText.setText(String.format(getResources().getString(R.string.search_result_count),resultCount));
					ToastHelper.show(SearchVideoActivity.this,  R.string.no_search_result_try_other_keyword);
				}
				break;
			case MSG_COUNT:
				// Shows resultCount rather than the message object; fetchResultCount set it before
				// posting.
				countText
						.setText(String.format(getResources().getString(R.string.search_result_count),resultCount));
				hitCountLayout.setVisibility(View.VISIBLE);
				adapter.notifyDataSetChanged();
				if (resultCount == 0) {
					ToastHelper.show(SearchVideoActivity.this,  R.string.no_search_result_try_other_keyword);
				}
				break;
			case MSG_CLEAR:
				videoList.clear();
				adapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}

	}
	
	/**
	 * 结果列表单击响应
	 * 
	 */
	class ResultItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Positions past the last item, such as the footer at videoList.size() + 2, are
			// ignored. With 3 items, positions 2 to 4 map to indexes 0 to 2.
			if (position > videoList.size() + 1) {
				return;
			}
			// 前两项为头部视图
			if (position != 0 && position != 1) {
				Map<String, Object> serMap = videoList.get(position - 2);
				VideoSeriesInfo serInfo = (VideoSeriesInfo)serMap.get("videoInfo");
				Intent intent = new Intent(SearchVideoActivity.this, SsvideoPlayerActivity.class);
				Bundle b = new Bundle();
				b.putSerializable("SeriesInfo", serInfo);
				b.putInt("videoType", 1);
				b.putInt("moduleId", 4);
				intent.putExtras(b);
				SearchVideoActivity.this.startActivity(intent);
			}
		}

	}
	
	@Override
	public void onClick(View view) {
		int id = view.getId();
		// btnMore posts the same load-more message as scrolling. ivSearch opens the channel screen
		// for channelRequestCode, passing on this screen's channel extra or FIFTH_CHANNEL.
		if (id == R.id.btnMore) {

			handler.obtainMessage(ResultHandler.MSG_LOAD_MORE).sendToTarget();
		} else if (id == R.id.ivSearch) {
			Intent intent = new Intent(this, SearchChannelActivity.class);
				intent.putExtra("channel",getIntent().getIntExtra("channel",
						AbstractSearchActivity.FIFTH_CHANNEL));
			this.startActivityForResult(intent, channelRequestCode);
			overridePendingTransition(R.anim.alpha_in, R.anim.hold);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The channel screen can close this one by returning an isFinish extra.
		if (requestCode == channelRequestCode) {
			if (data != null) {
				boolean isFinish = data.getBooleanExtra("isFinish", false);
				if (isFinish) {
					finish();
				}
			}
		}
	}
	
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The gesture detector sees every touch first. When it reports a handled gesture, which
		// here is only a closing fling, the views do not get the event.
		boolean result = gestureDetector.onTouchEvent(ev);
		if (result) {
			return true;
		} else {
			return super.dispatchTouchEvent(ev);
		}

	}

	
	@Override
	public boolean onDown(MotionEvent event) {
		return false;
	}
	
	@Override
	public boolean onFling(MotionEvent downEvent, MotionEvent moveEvent,
			float velocityX, float velocityY) {
		// A fling closes the screen only when it moves right by more than 50 pixels, more right
		// than up or down, at over 50 horizontally. Right 120 and down 30 at velocity 800 closes
		// it, but right 40 does not.
		boolean flag = moveEvent.getX() - downEvent.getX() > Math
				.abs(moveEvent.getY() - downEvent.getY());
		if (moveEvent.getX() - downEvent.getX() > 50
				&& Math.abs(velocityX) > 50 && flag) {
			finish();
			overridePendingTransition(R.anim.scale_in_left, R.anim.slide_out_right);
			return true;
		}
		return false;
	}
	
	@Override
	public void onLongPress(MotionEvent event) {
		
	}
	
	@Override
	public boolean onScroll(MotionEvent startEvent, MotionEvent moveEvent, float distanceX,
			float distanceY) {
		return false;
	}
	
	@Override
	public void onShowPress(MotionEvent event) {
		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent event) {
		return false;
	}

	@Override
	public void onBackPressed() {
		// Back uses the same exit animation as the closing fling.
		finish();
		overridePendingTransition(R.anim.scale_in_left, R.anim.slide_out_right);
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		// Near the bottom of a list with more than the headers and footer, this requests one more
		// page. isLoadingMore blocks repeat requests until the page arrives, fails or cannot start.
		if ((totalItemCount > 3)
				&& (totalItemCount == firstVisibleItem + visibleItemCount)
				&& !isLoadingMore) {
			isLoadingMore = true;
			loadMoreLayout.setVisibility(View.VISIBLE);
			handler.obtainMessage(ResultHandler.MSG_LOAD_MORE).sendToTarget();
		}
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Pause and resume are both reported so the stats helper sees each visit.
		ActivityStatsHelper.recordPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		ActivityStatsHelper.recordResume(this);
	}
}

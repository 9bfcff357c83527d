/*
 * Shows a channel screen with a select bar for chapter, book, journal, newspaper, video and thesis
 * channels, a recommendation list under it, and a search box that hands the typed keyword to a
 * search screen for the current channel. A channel can be picked by tapping the bar, by the
 * launching intent or by a horizontal fling; each route sets the shared `channel` field. Once the
 * bar's animation ends, loadChannel either replays a cached list or starts a DataLoadThread. That
 * thread fetches in the background and posts MSG_START and MSG_RESULT to ContentHandler, which
 * fills itemList or videoList on the main thread, switches the list adapter and starts cover
 * downloads. The previous loadThread is flagged cancelled whenever a new load, cached replay or
 * reset begins, so a superseded fetch that has not yet reached its check posts nothing.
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
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chaoxing.core.BaseActivity;
import com.chaoxing.core.util.StringHelper;
import com.chaoxing.video.loader.VideoCategoryFetcher;
import com.chaoxing.video.document.VideoSeriesInfo;
import com.chaoxing.video.player.SsvideoPlayerActivity;
import com.gartetor.cache.CachePathUtils;
import com.gartetor.util.ActivityHelper;
import com.gartetor.util.ActivityStatsHelper;
import com.gartetor.util.BitmapUtils;
import com.gartetor.util.GestureBackListener;
import com.gartetor.util.LogUtils;
import com.gartetor.util.NetworkUtils;
import com.gartetor.util.StringUtils2;
import com.gartetor.util.ToastHelper;
import com.gartetor.document.SearchResultInfo;
import com.gartetor.image.loader.ImageManager;
import com.gartetor.image.loader.LoadingException;
import com.gartetor.image.loader.LoadingListener;
import com.gartetor.scholarship.AccountInfo;
import com.gartetor.scholarship.ApiUrls;
import com.gartetor.scholarship.AppConfig;
import com.gartetor.scholarship.R;
import com.gartetor.scholarship.loader.ScholarshipFetcher;
import com.gartetor.scholarship.document.BookInfo;
import com.gartetor.scholarship.document.JourCategoryInfo;
import com.gartetor.scholarship.document.NPCategoryInfo;
import com.gartetor.scholarship.widget.SelectBar;
import com.gartetor.ui.SpeechActivity;
import com.gartetor.widget.GestureRelativeLayout;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

public class ResourceChannelActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, TextView.OnEditorActionListener{

	private String TAG = ResourceChannelActivity.class.getSimpleName();
	
	/** 语音搜索请求码 */
	private static final int SPEECH_REQUEST_CODE = 100;
	/** 频道选择 */
	private SelectBar selectBar;
	/** 导航按钮 */
	private LinearLayout navigationBar;
	/** 搜索条 */
	private LinearLayout searchBar;
	/** 结果列表 */
	private ListView contentList;
	/** 频道手势监听 */
	protected GestureRelativeLayout gestureLayout;
	/** 视频结果列表适配器 */
	private VideoSearchAdapter videoAdapter;
	/** 视频结果列表 */
	private ArrayList<Map<String, Object>> videoList;
	/** 图书、期刊、报纸结果列表适配器 */
	protected ChannelBookAdapter listAdapter;
	/** 图书、期刊、报纸结果列表 */
	protected ArrayList<Map<String, Object>> itemList;
	/** 默认为图书频道 */
	private int channel = BOOK_CHANNEL;
	/** 语音按钮 */
	private ImageView speakButton;
	/** 搜索输入框 */
	protected EditText searchInput;
	/** 搜索框布局 */
	private RelativeLayout searchLayout;
	/** 删除按钮 */
	private ImageView deleteButton;
	/** 搜索按钮 */
	private ImageView searchButton;
	/** 数据加载是否处于等待状态 */
	protected boolean pendingLoad = false;
	/** 当前第几页 */
	protected int currentPage = 0;
	/** 是否需要重新加载 */
	protected boolean reloadRequested = false;
	/** 加载动画 */
	private View loadingView;
	/** 返回按钮 */
	private Button backButton;
	/** 搜索拼接的url地址 */
	private String searchUrl;
	/** 搜索跳转 Intent */
	private Intent searchIntent;
	/** 缓存各频道的列表数据 */
	private Map<String, ArrayList<Map<String, Object>>> resultCache;
	/** 手势监听 */
	private GestureDetector gestureDetector;
	/** 图像加载工具 */
	private ImageManager imageLoader;
	/** 记录用户上次在此搜索框输入的内容 */
	private String lastKeyword;
	
	/**
	 * Created in onCreate on the main thread, so messages posted by DataLoadThread are handled on
	 * the UI thread, where the row lists and adapters may be changed.
	 */
	protected ContentHandler contentHandler;
	/**
	 * Most recent load thread. startLoad replaces it, and it is flagged cancelled before any later
	 * load, cached replay or list reset.
	 */
	protected DataLoadThread loadThread;
	
	/** 章节频道 */
	public static final int CHAPTER_CHANNEL = AppConfig.CHANNELS[1];
	/** 图书频道 */
	public static final int BOOK_CHANNEL = AppConfig.CHANNELS[0];
	
	/** 期刊频道 */
	public static final int JOURNAL_CHANNEL = AppConfig.CHANNELS[2];
	/** 报纸频道 */
	public static final int NEWSPAPER_CHANNEL = AppConfig.CHANNELS[3];
	/** 视频频道 */
	public static final int VIDEO_CHANNEL = AppConfig.CHANNELS[4];
	/**学位论文频道*/
	public static final int THESIS_CHANNEL = AppConfig.CHANNELS[5];
	
	/**
	 * select bar 切换监听
	 */
	SelectBar.OnBarSelectListener channelSelectListener = new SelectBar.OnBarSelectListener(){

		// Maps the tapped view's id to a channel constant and scrolls the bar. An id that matches
		// none leaves `channel` unchanged but still scrolls. Loading waits for
		// onAnimationFinished.
		@Override
		public void onBarSelected(View preView) {
			if(preView.getId() == R.id.llChapter){
				channel = CHAPTER_CHANNEL;
			}else if(preView.getId() == R.id.llBook){
				channel = BOOK_CHANNEL;
			}else if(preView.getId() == R.id.llJournal){
				channel = JOURNAL_CHANNEL;
			}else if(preView.getId() == R.id.llNewspaper){
				channel = NEWSPAPER_CHANNEL;
			}else if(preView.getId() == R.id.llVideo){
				channel = VIDEO_CHANNEL;
			}//学位论文
			else if(preView.getId() == R.id.llThesis){
				channel = THESIS_CHANNEL;
			}
			
			updateChannelScroll();
		}

		
		// Runs after the bar's selection animation. Chapter and thesis have no recommendation
		// list, so the list is emptied. The other channels go through loadChannel, which reuses
		// resultCache when it holds that channel. Journal and newspaper URLs are formatted with
		// the account's recommend id, and video passes an empty URL because DataLoadThread builds
		// the video URL itself.
		@Override
		public void onAnimationFinished() {
			AccountInfo account = AccountInfo.getInstance();
			int newsPaperId = account.getRecommendId();
			if(channel == CHAPTER_CHANNEL || channel == THESIS_CHANNEL){
				resetList();
			}else if(channel == BOOK_CHANNEL){
				//图书推荐list
				loadChannel(BOOK_CHANNEL, "http://m.books.example/apis/ird/reco.jspx?channel=book&start=&end=");
			}
			else if(channel == JOURNAL_CHANNEL){
				//期刊推荐list
				loadChannel(JOURNAL_CHANNEL, String.format(ApiUrls.JOURNAL_RECOMMEND_URL, newsPaperId));
			}
			else if(channel == NEWSPAPER_CHANNEL){
				//报纸推荐list
				loadChannel(NEWSPAPER_CHANNEL, String.format(ApiUrls.NEWSPAPER_RECOMMEND_URL, newsPaperId));
			}
			else if(channel == VIDEO_CHANNEL){
				//视频推荐list
				loadChannel(VIDEO_CHANNEL, "");
			}

		}
		
		// Cancels any pending load first so its result is not appended after the clear. Only the
		// adapter the list view currently holds is notified, since the other list is not on
		// screen.
		private void resetList() {
			if(loadThread != null){
				loadThread.setCancelled(true);
			}
			
			loadingView.setVisibility(View.GONE);
			itemList.clear();
			videoList.clear();
			if(contentList.getAdapter() == listAdapter){
				listAdapter.notifyDataSetChanged();
			}else{
				videoAdapter.notifyDataSetChanged();
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: bindViews must run before the listener setup and initChannel, which use
		// the views. The lists, cache and handler must exist before the final loadChannel call.
		// initChannel's work is posted to the bar, so it runs after onCreate returns.
		super.onCreate(savedInstanceState);
		
		//视图初始化
		initContentView();
		
		//获得imagemanager
		imageLoader = ImageManager.getInstance();
		
		//视图关联
		bindViews();
		//绑定语音按钮监听事件
		speakButton.setOnClickListener(this);
		//获得此次频道选择索引
		initChannel();
		//读取当前页面关键字
		readSearchKeyword();
		//图书、期刊等结果列表
		itemList = new ArrayList<Map<String, Object>>();
		//视频搜索结果列表
		videoList = new ArrayList<Map<String,Object>>();
		//初始化搜索缓存
		resultCache = new HashMap<String, ArrayList<Map<String,Object>>>();
		
		contentHandler = new ContentHandler();
		
		// Both adapters wrap the same list objects that ContentHandler clears and appends to in
		// place, so itemList and videoList are never reassigned.
		listAdapter = new ChannelBookAdapter(getApplicationContext(), itemList);
		
		videoAdapter = new VideoSearchAdapter(this, videoList);
		
		//初始化适配器
		contentList.setAdapter(listAdapter);
		//绑定item点击监听
		contentList.setOnItemClickListener(this);
		//绑定搜索按钮 监听事件
		searchButton.setOnClickListener(this);
		//绑定搜索输入框监听
		searchInput.setOnEditorActionListener(this);
		//绑定删除按钮 监听事件
		deleteButton.setOnClickListener(this);
		//绑定搜索条 监听
		searchBar.setOnClickListener(this);
		
		navigationBar.setOnClickListener(this);
		
		// Taps on the bar go to channelSelectListener, which switches the channel and later loads
		// its list.
		selectBar.setSelectedViewOnClickListener(channelSelectListener);
		
		searchInput.setOnClickListener(this);
		
		searchLayout.setOnClickListener(this);
		
		initGesture();
		
		backButton.setOnClickListener(this);
		
		//默认加载图书
		loadChannel(BOOK_CHANNEL, "http://m.books.example/apis/ird/reco.jspx?channel=book&start=&end=");
	}
	
	private void readSearchKeyword() {
		getIntent().getStringExtra("searchKeyWord");
	}

	/**
	 * 初始化当前被选中的频道
	 */
	private void initChannel() {
		// A non-zero "channel" extra selects that channel after layout; posting is needed so the
		// bar already has children. A missing or zero extra keeps the default channel, jumps the
		// bar to its right end, then scrolls back to the left one second later.
		final int selectedIndex = getIntent().getIntExtra("channel", 0);
		if(selectedIndex != 0){
			selectBar.post(new Runnable() {
				
				@Override
				public void run() {
					channel = selectedIndex;
					// selectChild takes a position in CHANNEL_ORDER, not a channel value, hence
					// the lookup.
					selectBar.selectChild(findChannelIndex());
					updateChannelScroll();
				}
			});
			
		}else{
			scrollSelectBar(View.FOCUS_RIGHT);
			selectBar.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					selectBar.fullScroll(View.FOCUS_LEFT);
				}
			}, 1000);
		}
		selectBar.setSmoothScrollingEnabled(true);
	}

	/**
	 * Linear scan of CHANNEL_ORDER. It returns the last matching position, or 0 when the channel
	 * is absent. For example, with CHANNEL_ORDER {a, b, c} and channel == c, the loop sets
	 * channelIndex to 2.
	 */
	private int findChannelIndex(){
		int channelIndex = 0;
		int[] channels = AppConfig.CHANNEL_ORDER;
		for(int i=0; i<channels.length; i++){
			if(channel == channels[i]){
				channelIndex = i;
			}
		}
		return channelIndex;
	}
	
	/**
	 * Posted so the scroll happens after pending layout. FOCUS_LEFT and FOCUS_RIGHT jump the bar
	 * to its left or right end.
	 */
	private void scrollSelectBar(final int position){
		selectBar.post(new Runnable() {
			
			@Override
			public void run() {
				selectBar.fullScroll(position);
			}
		});
	}
	
	/**
	 * Flings move one channel at a time through the bar. A back fling with no lower channel leaves
	 * the activity. The detector is attached to gestureLayout for flings over the content and is
	 * also fed from onTouchEvent.
	 */
	private void initGesture() {
		gestureDetector = new GestureDetector(this, new GestureBackListener(this) {
			
			@Override
			public void onFlingBack() {
				// `channel` is stepped first and restored when selection fails, so it never stays
				// on a value the bar could not select. At the lowest channel the decrement goes
				// out of range, selectChannelAt returns false, channel is incremented back and
				// ActivityHelper.goBack is called.
				channel--;
				boolean changeSucceed = selectChannelAt(channel);
				if(!changeSucceed){
					channel++;
					ActivityHelper.goBack(ResourceChannelActivity.this);
				}
			}
			
			@Override
			public boolean onFlingForward() {
				channel++;
				boolean changeSucceed = selectChannelAt(channel);
				if(!changeSucceed){
					channel--;
				}
				return super.onFlingForward();
			}

			// The bar's first child holds the channel views. The index must lie between
			// BOOK_CHANNEL and CHANNEL_COUNT - 1. performClick sends the selection through the
			// same onBarSelected path as a tap. Returns false for an empty bar, an out-of-range
			// index or a missing child.
			private boolean selectChannelAt(int index) {
				if(selectBar != null && selectBar.getChildCount() != 0){
					ViewGroup container = (ViewGroup) selectBar.getChildAt(0);
					if(index > AppConfig.CHANNEL_COUNT - 1 || index < BOOK_CHANNEL){
						return false;
					}
					if(container.getChildAt(index) != null){
						container.getChildAt(index).performClick();
					}else{
						return false;
					}
					return true;
				}else{
					LogUtils.error(TAG, "select bar is null or size == 0 ! error!");
				}
				return false;
			}
			
		});
		gestureLayout.setGestureDetector(gestureDetector);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every touch that reaches the activity is also offered to the detector. Its return value
		// is ignored, so default handling is unchanged.
		gestureDetector.onTouchEvent(event);
		return super.onTouchEvent(event);
	}

	/**
	 * 视图初始化
	 */
	protected void initContentView() {
		// Subclasses may override this to use another layout, but that layout must contain every
		// id bindViews looks up, with matching view types.
		setContentView(R.layout.resource_channel_new);
	}
	
	/**
	 * 加载各个频道数据
	 * @param channel 当前被点击的频道
	 */
	private void loadChannel(int channel, String infoUrl) {
		
		// Video rows use their own adapter, so only the book-style adapter is told which channel
		// is showing.
		if(VIDEO_CHANNEL != channel){
			listAdapter.setSelected(channel);
		}

		// The cache key is the channel as a string. On a hit, MSG_START and then MSG_RESULT are
		// posted, just as for a fresh load but without network. They are handled in order on the
		// main thread, so the lists are cleared before the cached rows are appended.
		if(!resultCache.containsKey("" + channel)){
			startLoad(channel, false, infoUrl);
		}else{
			if(loadThread != null){
				loadThread.setCancelled(true);
			}
			contentHandler.obtainMessage(ContentHandler.MSG_START).sendToTarget();
			contentHandler.obtainMessage(ContentHandler.MSG_RESULT, channel, 0, resultCache.get("" + channel)).sendToTarget();
		}
	}
	
	/**
	 * 视图管理化
	 */
	private void bindViews(){
		// Each cast assumes the layout's view type for that id; a different type throws
		// ClassCastException here. The navigation bar starts hidden and updateChannelScroll hides
		// it again on every channel switch.
		searchLayout = (RelativeLayout) findViewById(R.id.rlSearch);
		speakButton = (ImageView)findViewById(R.id.ivSpeak);
		gestureLayout = (GestureRelativeLayout) findViewById(R.id.grlContainer);
		searchInput = (EditText) findViewById(R.id.etSearch);
		deleteButton = (ImageView) findViewById(R.id.ivDelete);
		searchButton = (ImageView) findViewById(R.id.ivSearch);
		
		searchBar = (LinearLayout) findViewById(R.id.llSearch);
		navigationBar = (LinearLayout) findViewById(R.id.llNavigation);
		navigationBar.setVisibility(View.GONE);
		
		selectBar = (SelectBar) findViewById(R.id.selectBar);
		contentList = (ListView) findViewById(R.id.lvContent);
		contentList.setVisibility(View.VISIBLE);
		
		loadingView = findViewById(R.id.pbWait);
		backButton = (Button) findViewById(R.id.btnBack);
		backButton.setVisibility(View.VISIBLE);
		
		TextView loadingHint = (TextView) findViewById(R.id.tvLoading);
		loadingHint.setText(R.string.loading_resource_please_wait);
	}
	
	/**
	 * 主要监听搜索按钮，删除输入框文字，语音搜索等
	 */
	@Override
	public void onClick(View v) {
		// One handler for all clickable views, dispatched by id. The search button and the search
		// bar search at once. Tapping the input box or its layout opens SearchChannelActivity with
		// the current channel and last keyword instead.
		int id = v.getId();
		if(id == R.id.ivSearch){
			search();
		}else if(id == R.id.ivDelete){
			searchInput.setText("");
		}
		else if(id == R.id.ivSpeak){
			Intent i = new Intent(this, SpeechActivity.class);
			startActivityForResult(i, SPEECH_REQUEST_CODE);
		}
		else if(id == R.id.rlSearch || id == R.id.etSearch){
			openSearchChannel();

		}
		else if(id == R.id.llSearch){
			search();

		}else if(id == R.id.llNavigation){
			// The category screen receives a title, a channel name and the category URL. For
			// chapter and thesis channels none of these extras is set.
			Intent intent = new Intent(this, CategoryActivity.class);
			if(channel == BOOK_CHANNEL){
				intent.putExtra("title", "图书分类");
				intent.putExtra("channel", "book");
				intent.putExtra("cateUrl", ApiUrls.BOOK_CATEGORY_URL);
				ActivityStatsHelper.trackBookCategory(this);
			}
			else if(channel == JOURNAL_CHANNEL){
				intent.putExtra("title", "期刊分类");
				intent.putExtra("channel", "journal");
				intent.putExtra("cateUrl", ApiUrls.JOURNAL_CATEGORY_URL);
				ActivityStatsHelper.trackJournalCategory(this);
			}else if(channel == VIDEO_CHANNEL){
				intent.putExtra("title", "视频分类");
				intent.putExtra("channel", "video");
				intent.putExtra("cateUrl", ApiUrls.VIDEO_CATEGORY_URL);
				ActivityStatsHelper.trackVideoCategory(this);
			}else if(channel == NEWSPAPER_CHANNEL){
				intent.putExtra("title", "报纸分类");
				intent.putExtra("channel", "newspaper");
				intent.putExtra("cateUrl", ApiUrls.NEWSPAPER_CATEGORY_URL);
				ActivityStatsHelper.trackNewspaperCategory(this);
			}
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
		}else if(id == R.id.btnBack){
			// Uses the same exit animation pair as onBackPressed.
			finish();
			overridePendingTransition(R.anim.scale_in_left, R.anim.slide_out_right);
		}
	}

	private void openSearchChannel() {
		// The channel goes as an int. lastKeyword is null until a search or speech result has set
		// it.
		Intent intent = new Intent(this, SearchChannelActivity.class);
		intent.putExtra("channel", channel);
		intent.putExtra("searchKeyWord", lastKeyword);
		startActivity(intent);
		overridePendingTransition(R.anim.alpha_in, R.anim.hold);
	}
	
	/**
	 * 多线程加载数据
	 * @param silent 为 true 时加载时不显示加载动画
	 */
	protected void startLoad(int channel, boolean silent, String infoUrl){
		// Cancelling only sets a flag. The old thread finishes its fetch but posts no result if it
		// sees the flag at its final check.
		if(loadThread != null){
			loadThread.setCancelled(true);
		}
		loadThread = new DataLoadThread(channel, silent, infoUrl);
		loadThread.start();
	}

	/**
	 * 缓存图片
	 * @param resultList
	 * @param channel
	 */
	private void preloadImages(List<Map<String, Object>> resultList, int channel) {
		// For each row, checks the cover file on disk. If the file is missing or loadSync cannot
		// load it, the cover is downloaded again. The first row without its info object ends the
		// scan, so later rows are not checked.
		if(resultList == null || resultList.size() == 0){
			return;
		}
		if(channel == VIDEO_CHANNEL){
			for(Map<String, Object> map : resultList){
				VideoSeriesInfo item = (VideoSeriesInfo)map.get("videoInfo");
				if(item == null){
					return;
				}
				String path = CachePathUtils.getCoverPath(item.getSerid());
				if(!StringUtils2.isEmpty(path)){
					File f = new File(path);
					if(!(f.exists() && imageLoader.loadSync(Uri.fromFile(f).toString()) != null)){
						//如果没有找到该图像，或图像缓存已被清理，则启动重新下载此书封面
						loadCover(item.getCover(), item.getSerid(), channel);
					}
				}
			}
		}
		else{
			for(Map<String, Object> map : resultList){
				BookInfo item = (BookInfo)map.get("hotBook");
				if(item == null){
					return;
				}
				String identifier = null;
				// The channel decides which id names the cover file: dxid for books, magid for
				// journals and npid for newspapers.
				if(channel == BOOK_CHANNEL){
					identifier = item.getDxid();
				}else if(channel == JOURNAL_CHANNEL){
					identifier = item.getMagid();
				}else if(channel == NEWSPAPER_CHANNEL){
					identifier = item.getNpid();
				}
				String path = CachePathUtils.getCoverPath(identifier);
				if(!StringUtils2.isEmpty(path)){
					File f = new File(path);
					if(!(f.exists() && imageLoader.loadSync(Uri.fromFile(f).toString()) != null)){
						//如果没有找到该图像，或图像缓存已被清理，则启动重新下载此书封面
						loadCover(item.getImgLink(), identifier, channel);
					}
				}
			}
		}
	}

	/**
	 * 加载图像
	 * @param cover
	 * @param identifier
	 */
	private void loadCover(String cover, final String identifier, final int channelType) {
		// Only onComplete acts. It writes the bitmap to the cover path at quality 100, then
		// refreshes the adapter for that channel so rows redraw with the new file. A failed or
		// cancelled download leaves the file missing, so the next preloadImages pass tries again.
		imageLoader.load(cover, new LoadingListener() {
			
			@Override
			public void onStarted(String uriString, View view) {
				
			}
			
			@Override
			public void onFailed(String uriString, View view, LoadingException ex) {
				
			}
			
			@Override
			public void onComplete(String uriString, View view,
					Bitmap bitmap) {
				if(bitmap == null){
					return;
				}
				String path = CachePathUtils.getCoverPath(identifier);
				if(StringUtils2.isEmpty(path)){
					return;
				}
				BitmapUtils.saveBitmap(bitmap, path, 100);
				if(channelType != VIDEO_CHANNEL){
					listAdapter.notifyDataSetChanged();
				}else{
					videoAdapter.notifyDataSetChanged();
				}
			}
			
			@Override
			public void onCancelled(String uriString, View view) {
				
			}
		});
	}

	/**
	 * 处理软键盘内搜索键 点击及物理键搜索 搜索启动
	 */
	@Override
	public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
		// Search, next and done actions, or an Enter key release, all trigger a search. Returning
		// true consumes every editor action, including ones that do not search.
		if(actionId == EditorInfo.IME_ACTION_SEARCH 
	    	 || actionId == EditorInfo.IME_ACTION_NEXT 
	    	 || actionId == EditorInfo.IME_ACTION_DONE 
	    		|| (event != null && event.getAction() == KeyEvent.ACTION_UP 
	    			&& event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
			search();
		}
		return true;
	}
	
	/**
	 * 搜索事件,根据当前选定频道不同进入相应频道搜索页面
	 */
	protected void search() {
		// Empty input only shows a toast. The keyword is URL-encoded in GBK; for example, "ab c"
		// becomes "ab+c". If the encoding throws, the encoded value stays null and is passed on as
		// null.
		String keyWord = searchInput.getText().toString();
		if(keyWord != null && !keyWord.equals("")){
			lastKeyword = keyWord;
			String keyWordEncode = null;
			try {
				keyWordEncode = URLEncoder.encode(keyWord, "GBK");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			startSearch(keyWordEncode);
		}else{
			ToastHelper.showToast(this, "请输入搜索内容");
		}
	}

	private void startSearch(String keywordEncode) {
		// Every result screen gets the typed keyword as "searchKeyWord" and encodes it itself.
		// Journal and video searches build their intents here directly.
		if(channel == CHAPTER_CHANNEL){
			searchIntent = new Intent(ResourceChannelActivity.this, SearchChapterActivity.class);
			// The encoded keyword is formatted into the chapter search URL. Thesis search does the
			// same with THESIS_SEARCH_URL.
			searchUrl = String.format(ApiUrls.CHAPTER_SEARCH_URL, keywordEncode);
			startSearchActivity(searchIntent, searchUrl);
			ActivityStatsHelper.trackChapterSearch(this);
		}
		else if(channel == BOOK_CHANNEL){
			searchIntent = new Intent(ResourceChannelActivity.this, SearchBookActivity.class);
			startSearchActivity(searchIntent, keywordEncode);
			ActivityStatsHelper.trackBookSearch(this);
		}else if(channel == JOURNAL_CHANNEL){
			searchIntent = new Intent(ResourceChannelActivity.this, SearchJournalActivity.class);
			searchIntent.putExtra("searchKeyWord", lastKeyword);
			searchIntent.putExtra("type", 0);
			startActivity(searchIntent);
			overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
			ActivityStatsHelper.trackJournalSearch(this);
		}else if(channel == NEWSPAPER_CHANNEL){
			searchIntent = new Intent(ResourceChannelActivity.this, SearchNewspaperActivity.class);
			startSearchActivity(searchIntent, keywordEncode);
			ActivityStatsHelper.trackNewspaperSearch(this);
		}else if(channel == THESIS_CHANNEL){
			searchIntent = new Intent(ResourceChannelActivity.this, SearchThesisActivity.class);
			searchUrl = String.format(ApiUrls.THESIS_SEARCH_URL, keywordEncode);
			startSearchActivity(searchIntent, searchUrl);
			ActivityStatsHelper.trackThesisSearch(this);
		}else if(channel == VIDEO_CHANNEL){
			searchIntent = new Intent(this, SearchVideoActivity.class);
			searchIntent.putExtra("searchKeyWord", lastKeyword);
			startActivity(searchIntent);
			overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
			ActivityStatsHelper.trackVideoSearch(this);
		}
	}
	
	/**
	 * 刷新适配器
	 */
	private void refreshAdapter() {
		// setAdapter makes the list reread its data, so notifyDataSetChanged is only needed when
		// the right adapter is already attached. The choice follows the current channel, not the
		// channel of the loaded data.
		if(channel == VIDEO_CHANNEL){
			if(contentList.getAdapter() != videoAdapter){
				contentList.setAdapter(videoAdapter);
			}else{
				videoAdapter.notifyDataSetChanged();
			}
		}else{
			if(contentList.getAdapter() != listAdapter){
				contentList.setAdapter(listAdapter);
			}else{
				listAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * 跳转到对应列表搜索长
	 * @param i Intent
	 * @param keyword 关键字或搜索地址
	 */
	private void startSearchActivity(Intent i, String keyword){
		i.putExtra("searchKeyWord", lastKeyword);
		startActivity(i);
		overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
	}

	/**
	 * 切换到相应列表详情反馈
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
		// The size check skips clicks on positions past the end of the list, such as after a
		// clear. Video rows open the player with the series info and fixed videoType and moduleId
		// values.
		if(channel == VIDEO_CHANNEL){
			if(videoList == null || videoList.size() <= position){
				return;
			}
			VideoSeriesInfo videoSeries = (VideoSeriesInfo) videoList.get(position).get("videoInfo");
			//播放点播视频
			Intent intent = new Intent(this, SsvideoPlayerActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("SeriesInfo", videoSeries);
			bundle.putInt("videoType", 1);
			bundle.putInt("moduleId", 4);
			intent.putExtras(bundle);
			startActivity(intent);
		}else{
			if(itemList == null || itemList.size() <= position){
				return;
			}
			Map<String, Object> data = itemList.get(position);
			BookInfo item = (BookInfo)data.get("hotBook");

			if(channel == BOOK_CHANNEL){
				SearchResultInfo searchResultInfo = new SearchResultInfo();
				searchResultInfo.setTitle(item.getTitle());
				searchResultInfo.setAuthor(item.getAuthor());
				searchResultInfo.setIsbn(item.getIsbn());
				searchResultInfo.setCoverUrl(item.getImgLink());
				searchResultInfo.setSsnum(item.getSsnum());
				searchResultInfo.setDxid(item.getDxid());
				// The book's own dxid wins. If it is empty, the "dxNumber" query parameter of href
				// is used, and "d" always comes from href when href is set. For example, an empty
				// dxid and href "...?dxNumber=123&d=xyz" give dxNumberUrl "123" and d "xyz". With
				// no href, d stays "".
				String dxNumberUrl = item.getDxid();
				String d = "";
				String href = item.getHref();
				if(!StringHelper.isEmpty(href)){
					List<NameValuePair> paramList = NetworkUtils.parseParams(href);
					if(StringHelper.isEmpty(dxNumberUrl)){
						dxNumberUrl = NetworkUtils.getParam(paramList, "dxNumber");
					}
					d = NetworkUtils.getParam(paramList, "d");
				}
				Intent intent = new Intent(this, BookDetailActivity.class);
				intent.putExtra("type", 0);
				intent.putExtra("searchResultInfo", searchResultInfo);
				intent.putExtra("dxNumberUrl", dxNumberUrl);
				intent.putExtra("d", d);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
			}else if(channel == JOURNAL_CHANNEL){
				JourCategoryInfo journalCategoryInfo = new JourCategoryInfo();
				journalCategoryInfo.setMagid(item.getMagid());
				journalCategoryInfo.setIssn(item.getIssn());
				journalCategoryInfo.setPeriod(item.getPeriod());
				journalCategoryInfo.setMagname(item.getTitle());
				journalCategoryInfo.setImgLink(item.getImgLink());
				Intent intent = new Intent(this, JourOneCategoryInfoActivity.class);
				intent.putExtra("jourCateInfo", journalCategoryInfo);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
			}else if(channel == NEWSPAPER_CHANNEL){
				NPCategoryInfo npCategoryInfo = new NPCategoryInfo();
				npCategoryInfo.setcId(item.getNpid());
				npCategoryInfo.setName(item.getTitle());
				npCategoryInfo.setIssn(item.getIssn());
				npCategoryInfo.setImgLink(item.getImgLink());
				npCategoryInfo.setPeriod(item.getPeriod());
				Intent intent = new Intent(this, NewspaperOneCategoryInfoActivity.class);
				intent.putExtra("npCategoryInfo", npCategoryInfo);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
			}
			else if(channel == VIDEO_CHANNEL){
				VideoSeriesInfo videoSeries = (VideoSeriesInfo) data.get("videoInfo");
				//播放点播视频
				Intent intent = new Intent(this, SsvideoPlayerActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("SeriesInfo", videoSeries);
				bundle.putInt("videoType", 1);
				bundle.putInt("moduleId", 4);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		}
	}
	

	/**
	 * 加载视频列表
	 * @param url 请求地址
	 * @return 返回VideoSeriesInfo列表
	 */
	private ArrayList<VideoSeriesInfo> fetchVideoSeries(String url) {
		// Runs on the load thread. A non-zero fetch result is logged and gives null, as do a null
		// series list and any exception. DataLoadThread treats null as an empty list.
		try {
			Log.d(TAG, "get-CategoryName");
			VideoCategoryFetcher fetcher = new VideoCategoryFetcher();
			fetcher.setUrl(url);
			int result = fetcher.fetch();

			if (result != 0) {
				if (result == -1)
					Log.d(TAG, "初始化失败！" + "-get-CategoryName" + url);
				else if (result == 1)
					Log.d(TAG, "下载失败！" + "-get-CategoryName" + url);
				else if (result == 2)
					Log.d(TAG, "数据长度为0" + "-get-CategoryName" + url);
				else
					Log.d(TAG, "解析失败！" + "-get-CategoryName" + url);
				return null;
			}

			ArrayList<VideoSeriesInfo> seriesList = fetcher.getSeriesList();
			if (seriesList != null) {
				int size = seriesList.size();
				Log.d(TAG, "get-CategoryName serListCate length is:" + size);
			} else {
				return null;
			}
			return seriesList;

		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}
	
	@Override
	public void onBackPressed() {
		// Plays the reverse of the slide-in animation used when screens are opened from here.
		super.onBackPressed();
		overridePendingTransition(R.anim.scale_in_left, R.anim.slide_out_right);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Paired with trackResume in onResume.
		ActivityStatsHelper.trackPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		ActivityStatsHelper.trackResume(this);
		
		if(lastKeyword != null && !lastKeyword.equals("")){
		}
	}
	
	/**
	 * 语音搜索返回
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A successful speech result becomes lastKeyword and opens the search channel screen
		// rather than searching here. A cancelled result or null data is ignored.
		if(requestCode == SPEECH_REQUEST_CODE && resultCode == RESULT_OK){
			if(data != null){
				lastKeyword = data.getStringExtra("result");
				openSearchChannel();
			}
		}
	}
	
	/**
	 *数据加载线程
	 */
	class DataLoadThread extends Thread{
		
		private boolean silent = false;
		/**
		 * Set from the main thread through setCancelled and read only once, after the fetch
		 * finishes.
		 */
		private boolean cancelled = false;
		private int channelType;
		private String url;
		
		public DataLoadThread(int channelType, boolean silent, String url){
			super();
			this.silent = silent;
			this.channelType = channelType;
			this.url = url;
		}
		
		@Override
		public void run() {
			// When silent is true, MSG_START is skipped, so the rows on screen are not cleared
			// first. Every caller shown passes false.
			if(!silent){
				contentHandler.obtainMessage(ContentHandler.MSG_START).sendToTarget();
			}
			List<Map<String, Object>> infoList = new ArrayList<Map<String, Object>>();
			if(channelType == VIDEO_CHANNEL){
				// The video URL is built here from VIDEO_LIST_URL and 20; the url passed in is not
				// used for video.
				String cateUrl = String.format(ApiUrls.VIDEO_LIST_URL, 20);
				ArrayList<VideoSeriesInfo> videoListCate = fetchVideoSeries(cateUrl);
				if(videoListCate != null && videoListCate.size() > 0){
					for(int i = 0; i < videoListCate.size(); i++){
						VideoSeriesInfo videoSeriesInfo = videoListCate.get(i);
						Map<String, Object> maps = new HashMap<String, Object>();
						maps.put("videoInfo", videoSeriesInfo);
						infoList.add(maps);
					}
				}
			}else if(channelType == BOOK_CHANNEL){
				try {
					// The book channel fetches from a fixed URL, whatever url was passed in.
					infoList = ScholarshipFetcher.fetchBookRecommend("http://m.books.example/apis/ird/reco.jspx?channel=book&start=&end=");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			else{
				// If a fetch throws, infoList keeps the empty list, so MSG_RESULT is still posted
				// and the loading view is hidden. A null return reaches appendResults, which skips
				// it.
				try {
					infoList = ScholarshipFetcher.fetchRecommend(url);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			// This is the only cancel check, so a cancelled thread still completes its network
			// call.
			if(isCancelled()){
				return;
			}
			
			// arg1 carries the loaded channel, so the handler fills the matching list even if the
			// user has switched channels since.
			contentHandler.obtainMessage(ContentHandler.MSG_RESULT, channelType, 0, infoList).sendToTarget();
		}
		
		public boolean isCancelled() {
			return cancelled;
		}

		public void setCancelled(boolean cancelled) {
			this.cancelled = cancelled;
		}
		
	}


	/**
	 * 隐藏导航条
	 */
	private void hideNavigation() {
		navigationBar.setVisibility(View.GONE);
	}
	
	/**
	 * 获取当前频道搜索框输入提示字符
	 * @return
	 */
	private int getKeywordHint() {
		// Returns 0 when the channel matches none of the six constants.
		int hintId = 0;
		if(channel == CHAPTER_CHANNEL){
			hintId = R.string.please_input_chapter_keyword;
		}else if(channel == BOOK_CHANNEL){
			hintId = R.string.please_input_book_keyword;
		}else if(channel == JOURNAL_CHANNEL){
			hintId = R.string.please_input_journal_keyword;
		}else if(channel == NEWSPAPER_CHANNEL){
			hintId = R.string.please_input_newspaper_keyword;
		}else if(channel == VIDEO_CHANNEL){
			hintId = R.string.please_input_video_keyword;
		}
		else if(channel == THESIS_CHANNEL){
			hintId = R.string.please_input_thesis_keyword;
		}
		return hintId;
	}
	
	/**
	 * 根据被选择的频道改变其滚动位置
	 */
	private void updateChannelScroll() {
		// Channels at positions 0 to 3 scroll the bar to its left end and later ones to its right
		// end, keeping the selected item in view. For example, position 4 scrolls right. Each
		// switch also hides the navigation bar.
		int channelIndex = findChannelIndex();
		if(channelIndex <= 3){
			scrollSelectBar(View.FOCUS_LEFT);
		}else{
			scrollSelectBar(View.FOCUS_RIGHT);
		}
		hideNavigation();
	}
	
	class ContentHandler extends Handler{
		
		/**
		 * Message codes 0, 1 and 2. A load posts MSG_START before MSG_RESULT.
		 */
		protected static final int MSG_START = 0;
		private static final int MSG_RESULT = MSG_START + 1;
		private static final int MSG_REFRESH = MSG_START + 2;
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_START:
				// Shows the loading view and empties both row lists, notifying both adapters so
				// neither list view draws stale rows.
				loadingView.setVisibility(View.VISIBLE);
				itemList.clear();
				videoList.clear();
				listAdapter.notifyDataSetChanged();
				videoAdapter.notifyDataSetChanged();
				break;
			case MSG_RESULT:
				// Rows go to the list of the loaded channel. The adapter is then chosen by the
				// current channel, and covers are preloaded for the whole list just filled.
				loadingView.setVisibility(View.GONE);
				ArrayList<Map<String, Object>> resultList = (ArrayList<Map<String, Object>>) msg.obj;
				int loadedChannel = msg.arg1;
				appendResults(resultList, loadedChannel);
				refreshAdapter();
				if(loadedChannel != VIDEO_CHANNEL){
					preloadImages(itemList, loadedChannel);
				}else{
					preloadImages(videoList, loadedChannel);
				}
				break;
			case MSG_REFRESH:
				// Redraws with the adapter for the current channel without changing any data.
				refreshAdapter();
				break;
			}
		}
		
		/**
		 * 把加载好的数据添加到结果列表中
		 * @param resultList 从网络上加载到的结果
		 * @param loadedChannel 已被加载使用的频道
		 */
		private void appendResults(
				ArrayList<Map<String, Object>> resultList, int loadedChannel) {
			// A null result leaves both lists and the cache unchanged. An empty result is appended
			// as nothing and is not cached, so that channel loads from the network again next
			// time.
			if(resultList != null){
				if(loadedChannel == VIDEO_CHANNEL){
					videoList.addAll(resultList);
				}else{
					itemList.addAll(resultList);
				}
				// Only the first non-empty result for a channel is stored, so later reloads of that channel
				// never replace the cached list. The stored list object is the same one appended
				// to itemList or videoList, not a copy.
				if(!resultList.isEmpty() && !resultCache.containsKey("" + loadedChannel)){ // 把搜索到的信息放在不同频道
					resultCache.put("" + loadedChannel, resultList);
				}
			}
		}
	}
	
}

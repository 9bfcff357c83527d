/*
 * Shows a paged list of culture articles, fetched by one of several server searches that the
 * arguments bundle selects, with pull-to-refresh and load-more on scroll. A newInstance factory
 * stores the search parameters, onActivityCreated builds the adapter and starts the first load,
 * and loadData builds a request URL and runs an ArticleNewsInfoLoadTask. The task streams rows
 * into onUpdateProgress, which buffers them and fetches their cover images to local files.
 * onPostExecute then merges the buffer into the adapter and updates the paging counters that
 * onScroll checks before asking for the next page. The adapter draws each row from the cached
 * cover file and the row's field labels and values.
 */
package com.gartetor.yueduxian.widget;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gartetor.document.PageInfo;
import com.gartetor.image.loader.ImageSize;
import com.gartetor.image.loader.SSImageLoader;
import com.gartetor.image.loader.SimpleOnLoadingListener;
import com.gartetor.resource.ResourcePathGenerator;
import com.gartetor.task.AsyncTaskListener;
import com.gartetor.util.DisplayUtil;
import com.gartetor.util.StringHelper;
import com.gartetor.util.TextUtils;
import com.gartetor.util.Utils;
import com.gartetor.wenhuatong.WenHuaTongInterface;
import com.gartetor.wenhuatong.document.ArticleNewsInfo;
import com.gartetor.wenhuatong.document.SaveCultureInfo;
import com.gartetor.wenhuatong.logic.ArticleNewsInfoLoadTask;
import com.gartetor.widget.PullToRefreshListView;
import com.gartetor.yueduxian.R;
import com.gartetor.yueduxian.ui.ArticleDetailActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements the scroll, item-click and pull-to-refresh callbacks of its own list, and is
 * registered as each of these listeners in onActivityCreated.
 */
public class ArticleListFragment extends ListFragment implements AbsListView.OnScrollListener,
		AdapterView.OnItemClickListener, PullToRefreshListView.OnRefreshListener {
	
	private static final String TAG = ArticleListFragment.class.getSimpleName();
	/**
	 * Values stored under SEARCH_TYPE; loadData picks the request template by them, and any value
	 * not matched there, SEARCH_DEFAULT included, runs the keyword search.
	 */
	public static final int SEARCH_DEFAULT = 0; // 默认搜索
	public static final int SEARCH_NEW = 1;//获取最新文化信息
	public static final int SEARCH_HOT = 2;//获取热点文化信息
	public static final int SEARCH_CALENDAR_CATE = 3;//文化信息日历根据date搜索列表
	public static final int SEARCH_CALENDAR_CORPTYPE = 4;//文化信息日历根据date搜索列表
	public static final int SEARCH_BY_CATE = 5;//文化服务菜单根据分类查看信息
	public static final int SEARCH_CORPID_CATEID = 6;
		
	/**
	 * Bundle keys for the arguments; an int key that a factory did not set reads back as 0 through
	 * getInt.
	 */
	private static final String MENU_NAME = "menuName";
	private static final String SEARCH_TYPE = "search_type";
	private static final String SEARCH_KEY = "search_key";//搜索关键字
	private static final String START_DATE = "start_date";
	private static final String END_DATE = "end_date";
	private static final String SEARCH_CATE = "search_cate";
	private static final String SEARCH_CORPTYPE = "search_corptype";
	private static final String FIRST = "first";
	private static final String LENGTH = "length";
	private static final String AREAID = "areaid";
	private PullToRefreshListView listView;
	private View footer;

	/**
	 * The most recent load task, kept so it can be cancelled on refresh or teardown.
	 */
	private ArticleNewsInfoLoadTask infoLoadTask;
	private MyAdapter adapter;
	/**
	 * True from the start of loadData until onPostExecute; onScroll starts no new page while it is
	 * set.
	 */
	private boolean isLoading = false;
	/**
	 * Set by onRefresh so the next load starts at offset 0, replaces the adapter's rows on success
	 * and hides the full-screen spinner.
	 */
	private boolean isForceRefresh = false;
	/**
	 * Makes onPreExecute show the spinner even during a forced refresh; cleared in onPostExecute.
	 */
	private boolean isRefreshByDate = false;

	/**
	 * Rows of the page in flight that will be shown, filled by onUpdateProgress and merged in
	 * onPostExecute.
	 */
	private ArrayList<ArticleNewsInfo> tmpInfos = new ArrayList<ArticleNewsInfo>();
	// rows the server sent (the ones not shown included), so that the next page starts after them
	private int receivedCount = 0;
	/**
	 * Rows of the page in flight, counting the filtered ones as well; it is folded into
	 * receivedCount only if the load succeeds.
	 */
	private int tmpReceived = 0;

	private RelativeLayout rlPbWait;
	private ImageView ivLoad;
	private TextView tvLoad;
	private String areaId;
	/**
	 * Total match count reported by the server's PageInfo; reset to 0 when a first page starts
	 * loading.
	 */
	private int hitCount;
	private String startDate;
	private String endDate;
	private SSImageLoader mImageLoader = SSImageLoader.getInstance();
	
	private OnSearchReslutListener listener;
	
	/**
	 * Host activities that implement this get the total match count after every first-page load,
	 * including 0 when that load fails.
	 */
	public interface OnSearchReslutListener{
		public void setReslut(int hitCount);
	}


	/**
	 * Stores both a category id and a corp id along with the explicit search type; the other
	 * factories store only the keys that their search type reads.
	 */
	public static ArticleListFragment newInstance(String menuName,int searchType, int first, int length, int cateid, int coprId,String areaId) {
		ArticleListFragment articleNewsListFragment = new ArticleListFragment();
		Bundle argus = new Bundle();
		argus.putString(MENU_NAME, menuName);
		argus.putInt(FIRST, first);
		argus.putInt(LENGTH, length);
		argus.putInt(SEARCH_CATE,cateid);
		argus.putInt(SEARCH_CORPTYPE,coprId);
		argus.putInt(SEARCH_TYPE, searchType);
		argus.putString(AREAID, areaId);
		articleNewsListFragment.setArguments(argus);
		return articleNewsListFragment;
	}

	/**
	 * 搜索热点信息或者最新信息
	 */
	public static ArticleListFragment newInstance(int first, int length, int searchType,String areaId) {
		ArticleListFragment articleNewsListFragment = new ArticleListFragment();
		Bundle argus = new Bundle();
		argus.putInt(FIRST, first);
		argus.putInt(LENGTH, length);
		argus.putInt(SEARCH_TYPE, searchType);
		argus.putString(AREAID, areaId);
		articleNewsListFragment.setArguments(argus);
		return articleNewsListFragment;
	}

	/**
	 * Keyword search; loadData reads SEARCH_KEY only in its fallback branch, so this is meant for
	 * SEARCH_DEFAULT or another type not matched there.
	 */
	public static ArticleListFragment newInstance(int first, int length, int searchType, String searchKey,String areaId) {
		ArticleListFragment articleNewsListFragment = new ArticleListFragment();
		Bundle argus = new Bundle();
		argus.putInt(FIRST, first);
		argus.putInt(LENGTH, length);
		argus.putInt(SEARCH_TYPE, searchType);
		argus.putString(SEARCH_KEY, searchKey);
		argus.putString(AREAID, areaId);
		articleNewsListFragment.setArguments(argus);
		return articleNewsListFragment;
	}
	/**
	 * 文化日历根据分类搜索
	 */
	public static ArticleListFragment newInstance(int first, int length, int searchType, int cateId, String startDate, String endDate,String areaId) {
		ArticleListFragment articleNewsListFragment = new ArticleListFragment();
		Bundle argus = new Bundle();
		argus.putString(START_DATE, startDate);
		argus.putString(END_DATE, endDate);
		argus.putInt(SEARCH_CATE, cateId);
		argus.putInt(SEARCH_TYPE, searchType);
		argus.putInt(FIRST, first);
		argus.putInt(LENGTH, length);
		argus.putString(AREAID, areaId);
		articleNewsListFragment.setArguments(argus);
		return articleNewsListFragment;
	}
	/**
	 * 文化日历根据类型搜索
	 */
	public static ArticleListFragment newInstance(String startDate,String endDate, int first, int length,
			int searchType, int corptype,String areaId) {
		ArticleListFragment articleNewsListFragment = new ArticleListFragment();
		Bundle argus = new Bundle();
		argus.putString(START_DATE, startDate);
		argus.putString(END_DATE, endDate);
		argus.putInt(SEARCH_CORPTYPE, corptype);
		argus.putInt(SEARCH_TYPE, searchType);
		argus.putInt(FIRST, first);
		argus.putInt(LENGTH, length);
		argus.putString(AREAID, areaId);
		articleNewsListFragment.setArguments(argus);
		return articleNewsListFragment;
	}

	/**
	 * 文化服务根据类别id进行文化信息搜索
	 */
	public static ArticleListFragment newInstance(String menuName,int cateId, int first, int length,String areaId) {
		ArticleListFragment articleNewsListFragment = new ArticleListFragment();
		Bundle argus = new Bundle();
		argus.putString(MENU_NAME, menuName);
		argus.putInt(SEARCH_TYPE, SEARCH_BY_CATE);
		argus.putInt(SEARCH_CATE, cateId);
		argus.putInt(FIRST, first);
		argus.putInt(LENGTH, length);
		argus.putString(AREAID, areaId);
		articleNewsListFragment.setArguments(argus);
		return articleNewsListFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_article_list, container, false);
		listView = (PullToRefreshListView) view.findViewById(android.R.id.list);
		// The footer is inflated against the list for its layout parameters but not attached;
		// showFooter and hideFooter add and remove it as paging starts and ends.
		footer = inflater.inflate(R.layout.listview_footer_more, listView, false);
		rlPbWait = (RelativeLayout) view.findViewById(R.id.rlPbWait);
		ivLoad = (ImageView) view.findViewById(R.id.ivLoad);
		tvLoad = (TextView) view.findViewById(R.id.tvLoad);
		return view;
	}

    
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The listener stays null unless the host implements the interface, and every call to it
		// is guarded by a null check.
		if(activity instanceof OnSearchReslutListener){
			listener = (OnSearchReslutListener) activity;
		}
	}
	
	private void showFooter() {
		// Adds the footer only if none is attached, so repeated scroll events cannot stack copies.
		if (listView.getFooterViewsCount() < 1) {
			listView.addFooterView(footer);
		}
	}

	@Override
	public void onDestroyView() {
		// Cancels before the views go away, because the task's callbacks touch listView, rlPbWait
		// and the adapter.
		cancelTasks();
		super.onDestroyView();
	}

	private void cancelTasks() {
		if (infoLoadTask != null) {
			// Clears this fragment's listener from the task before cancelling it, so its callbacks
			// are no longer registered there.
			infoLoadTask.setAsyncTaskListener(null);
			infoLoadTask.cancel(true);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the adapter's live list only when it is non-empty; the cast holds because the list
		// starts as an ArrayList and is only replaced by a restored ArrayList.
		if(adapter.getArticleNewsInfos().size()>0){
			outState.putParcelableArrayList("data",  (ArrayList<ArticleNewsInfo>)adapter.getArticleNewsInfos());
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		areaId=getArguments().getString(AREAID);
		startDate=getArguments().getString(START_DATE);
		endDate=getArguments().getString(END_DATE);
		adapter = new MyAdapter();
		int searchType = getArguments().getInt(SEARCH_TYPE);
		// A plain keyword search shows each row's category and highlights the matched words.
		if (searchType == SEARCH_DEFAULT) {
			adapter.setKeySearch(true);
		}
		// The pull-to-refresh header is added before setAdapter, so every row position seen by
		// onScroll and onItemClick is shifted by the header count.
		listView.addHeader();
		getListView().setAdapter(adapter);
		getListView().setOnScrollListener(this);
		getListView().setOnItemClickListener(this);
		listView.setOnRefreshListener(this);
		// With saved rows the list is rebuilt from them and no request is sent; otherwise the
		// first page is fetched.
		if(savedInstanceState!=null&&savedInstanceState.<ArticleNewsInfo>getParcelableArrayList("data")!=null){
			List<ArticleNewsInfo>data = savedInstanceState.getParcelableArrayList("data");
			adapter.setArticleNewsInfos(data);
			adapter.notifyDataSetChanged();
			rlPbWait.setVisibility(View.GONE);
		}else{
			loadData(false);
		}
	}

	/**
	 * 加载文化信息
	 * @param more
	 */
	private void loadData(final boolean more) {
		// Set before the task starts so a scroll event arriving in the meantime cannot start a
		// second page.
		isLoading = true;
		int curCount = 0;
		// A forced refresh starts again at the base offset and ignores the rows already received.
		if(!isForceRefresh){
			curCount = receivedCount;
		}
		// Offset is the base plus rows already received, e.g. FIRST 0, LENGTH 10 and 20 received
		// requests first=20, length=10.
		int first = getArguments().getInt(FIRST, 0) + curCount;
		int length = getArguments().getInt(LENGTH, 10);
		int searchType = getArguments().getInt(SEARCH_TYPE);
		final String requestUrl;
		final int mSearchType=searchType;
		if (searchType == SEARCH_HOT) {
			// The last two format arguments give a 90x60 dp cover size in pixels, the same size
			// getView later decodes at.
			requestUrl = String.format(WenHuaTongInterface.WENHUATONG_HOT_RECOMMENT, first, length, DisplayUtil.dp2px(getActivity(), 90),
					DisplayUtil.dp2px(getActivity(), 60));
		} else if (searchType == SEARCH_NEW) {
			requestUrl = String.format(WenHuaTongInterface.WENHUATONG_NEW_INFO, first, length, DisplayUtil.dp2px(getActivity(), 90),
					DisplayUtil.dp2px(getActivity(), 60));
		}else if(searchType==SEARCH_CALENDAR_CATE){
			int cateId=getArguments().getInt(SEARCH_CATE);
			requestUrl = String.format(WenHuaTongInterface.WENHUATONG_SEARCH_CULTURE_BY_DATEANDCATE, startDate,endDate,cateId, first, length, 
					DisplayUtil.dp2px(getActivity(), 90),DisplayUtil.dp2px(getActivity(), 60));
		}else if(searchType==SEARCH_CALENDAR_CORPTYPE){
			int corptype=getArguments().getInt(SEARCH_CORPTYPE);
			requestUrl = String.format(WenHuaTongInterface.WENHUATONG_SEARCH_CULTURE_BY_DATEANDCORPTYPE, startDate,endDate,corptype, first, length, 
					DisplayUtil.dp2px(getActivity(), 90),DisplayUtil.dp2px(getActivity(), 60));
		}else if(searchType==SEARCH_BY_CATE){
			int cateId=getArguments().getInt(SEARCH_CATE);
			requestUrl = String.format(WenHuaTongInterface.WENHUATONG_SEARCH_CULTURE_BYCATE, cateId, first, length, 
					DisplayUtil.dp2px(getActivity(), 90),DisplayUtil.dp2px(getActivity(), 60));
		}else if(searchType==SEARCH_CORPID_CATEID){
			int cateId=getArguments().getInt(SEARCH_CATE);
			int corpid=getArguments().getInt(SEARCH_CORPTYPE);
			requestUrl = String.format(WenHuaTongInterface.WENHUATONG_SEARCH_CATAID_CORPID, cateId,corpid, first, length, 
					DisplayUtil.dp2px(getActivity(), 90),DisplayUtil.dp2px(getActivity(), 60));
		} else {
			String keyWord = getArguments().getString(SEARCH_KEY);
			requestUrl = String.format(WenHuaTongInterface.WENHUATONG_SEARCH_URL, keyWord, first, length, DisplayUtil.dp2px(getActivity(), 90),
					DisplayUtil.dp2px(getActivity(), 60));
		}
		Log.i(TAG, "requestUrl = "+requestUrl);
		infoLoadTask = new ArticleNewsInfoLoadTask();
		// The callbacks below share tmpInfos and tmpReceived with the fields of the fragment; only
		// one task is expected to feed them at a time.
		infoLoadTask.setAsyncTaskListener(new AsyncTaskListener() {

			@Override
			public void onUpdateProgress(Object obj) {
				ArticleNewsInfo articleNewsInfo = (ArticleNewsInfo) obj;
				// Counted before the filter, so skipped rows still move the next page's offset;
				// for example 10 rows with 2 filtered show 8 but advance receivedCount by 10.
				tmpReceived++;
				// 首页热点和最新列表不显示"读者指南"分类
				if((mSearchType == SEARCH_HOT ||mSearchType == SEARCH_NEW)&&articleNewsInfo.getCataname().equals("读者指南")){
					
				}else{
					tmpInfos.add(articleNewsInfo);
					// 下载图片
					if(StringHelper.isValidateUrl(articleNewsInfo.getAdrcover())){
						// The download runs alongside the list load; the row first draws the
						// default picture and redraws when the file is saved.
						downloadVCover(articleNewsInfo.getAdrcover());
					}
				}
				
			}

			@Override
			public void onPreExecute() {
				// Resets the page buffer so that rows from an earlier page are never merged twice.
				tmpInfos.clear();
				tmpReceived = 0;
				// A first page or a refresh shows the spinner, except during a pull-to-refresh,
				// which has its own header indicator, unless the refresh came from refreshByDate.
				if(!more){
					if(isRefreshByDate){
						rlPbWait.setVisibility(View.VISIBLE);
						ivLoad.setImageResource(R.drawable.loading);
						tvLoad.setText(R.string.isloading);
					}else{
						if (!isForceRefresh) {
							rlPbWait.setVisibility(View.VISIBLE);
							ivLoad.setImageResource(R.drawable.loading);
							tvLoad.setText(R.string.isloading);
						}else{
							rlPbWait.setVisibility(View.GONE);
						}
					}
					// Zeroed so a failed first load reports 0 to the listener and onScroll does
					// not page past it.
					hitCount=0;
				}else{
						rlPbWait.setVisibility(View.GONE);
				}
			}

			@Override
			public void onPostExecute(Object obj) {
				PageInfo pageInfo = (PageInfo) obj;
				isLoading = false;
				isRefreshByDate=false;
				// A first page replaces receivedCount with this page's count; a later page adds to
				// it.
				if(!more){
					if (pageInfo != null) {
						hitCount = pageInfo.getTotalCount();
						receivedCount = tmpReceived;
						// 加载成功
						if (isForceRefresh) {
							// The old rows are dropped only after the new page has arrived, so a
							// failed pull-to-refresh keeps them visible.
							adapter.clear();
						}
						for (ArticleNewsInfo articleNewsInfo : tmpInfos) {
							adapter.addArticleNewsInfo(articleNewsInfo);
						}
						adapter.notifyDataSetChanged();
						// An empty result leaves the spinner panel visible but changes it to the
						// no-information image and text.
						if(adapter.getArticleNewsInfos().size()==0){
								ivLoad.setImageResource(R.drawable.no_information);
								tvLoad.setText(R.string.no_infomation);
						}else{
							rlPbWait.setVisibility(View.GONE);
						}
					} else {
						// A failed forced refresh just hides the panel; a failed initial load
						// keeps the panel and shows the failure message.
						if (isForceRefresh) {
							// 强制刷新失败
							rlPbWait.setVisibility(View.GONE);
						} else {
							ivLoad.setImageResource(R.drawable.no_information);
							tvLoad.setText(R.string.load_failed);
						}
					}
					if(listener!=null){
						listener.setReslut(hitCount);
					}
				}else{
					if (pageInfo != null) {
						// 加载成功
						receivedCount += tmpReceived;
						for (ArticleNewsInfo articleNewsInfo : tmpInfos) {
							adapter.addArticleNewsInfo(articleNewsInfo);
						}
						adapter.notifyDataSetChanged();
					}
					rlPbWait.setVisibility(View.GONE);
				}
				// Runs after every load, successful or not, so the load-more footer never outlives
				// its request.
				hideFooter();
				// 强制刷新结束
				if (isForceRefresh) {
					// Only a pull-to-refresh needs its header indicator closed here.
					listView.onRefreshComplete();
				}
				isForceRefresh = false;
			}

		});
		infoLoadTask.execute(requestUrl);
	}

	private void hideFooter() {
		// Removes the footer only when exactly one is attached, matching what showFooter allows.
		if (listView.getFooterViewsCount() == 1) {
			listView.removeFooterView(footer);
		}
	}

	/**
	 * Saves to a path derived from the URL's MD5 and skips the download if that file is already
	 * there; getView reads the same path.
	 */
	private void downloadVCover(String bookCover) {
		final String path = ResourcePathGenerator.getLocalImagePathByUrlMd5(bookCover);
		// A blank path skips the image, and the row keeps its default picture.
		if (!TextUtils.isBlank(path)) {
			File file = new File(path);
			if (!file.exists()) {
				mImageLoader.loadImage(bookCover, new SimpleOnLoadingListener() {

					@Override
					public void onComplete(String imageUri, View view, Bitmap loadedImage) {
						if (loadedImage != null) {
							Utils.savePNG(loadedImage, path);
						}
						// Runs even when no bitmap arrived, which just redraws the rows with
						// whatever files exist.
						adapter.notifyDataSetChanged();
					}
				});
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		boolean scrolledPastHeader = false;

		// True only once at least one data row has scrolled above the header, so a short list that
		// fits on screen does not page on its own; with 1 header, firstVisibleItem 3, 7 visible
		// and 10 total, both tests pass and the next page loads.
		if (firstVisibleItem > listView.getHeaderViewsCount()) {
			scrolledPastHeader = true;
		}

		// The total includes the header and any footer, so this holds when the last list child is
		// on screen.
		boolean isLastItem = firstVisibleItem + visibleItemCount == totalItemCount;

		if (scrolledPastHeader && !isLoading && isLastItem) {
				// Stops paging once the rows received reach the server total.
				if(receivedCount<hitCount){
					showFooter();
					loadData(true);
				}
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Converts the list position to an adapter index by removing the header; an index equal to
		// the adapter's count is the load-more footer.
		int dataPosition = position - getListView().getHeaderViewsCount();
		int footerPosition = adapter.getCount();
		if (dataPosition == footerPosition) {
			return;
		}
		ArticleNewsInfo articleNewsInfo = (ArticleNewsInfo) adapter.getItem(dataPosition);
		Intent intent = new Intent(getActivity(), ArticleDetailActivity.class);
		intent.putExtra("artcleId", articleNewsInfo.getArticleid());
		// The back label passed to the detail screen depends on which search produced this list.
		int searchType = getArguments().getInt(SEARCH_TYPE);
		if(searchType==SEARCH_CALENDAR_CATE||searchType==SEARCH_CALENDAR_CORPTYPE){
			intent.putExtra("backName","文化日历");
		}else if(searchType == SEARCH_HOT ||searchType == SEARCH_NEW){
			intent.putExtra("backName","首页");
		}else if(searchType==SEARCH_BY_CATE){
			String menuName=getArguments().getString(MENU_NAME);
			intent.putExtra("backName",menuName);
		}else {
			intent.putExtra("backName","返回");
		}
		intent.putExtra("isFromHome",true);
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.hold);
	}

	@Override
	public void onRefresh() {
		// A running load is cancelled so its late results cannot be merged into the refreshed
		// list.
		if(isLoading){
			cancelTasks();
		}
		// Cleared here; loadData sets it again at once for the new request.
		isLoading=false;
		isForceRefresh=true;
		loadData(false);
	}

	@Override
	public void onDestroy() {
		// Cancels the task only if it has not already finished.
		if (infoLoadTask != null && !infoLoadTask.isFinished()) {
			infoLoadTask.cancel(true);
		}
		super.onDestroy();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The area saved in preferences may have changed while the fragment was away; if it did,
		// the list is reloaded from the start and the new area is remembered.
		if(!areaId.equals(SaveCultureInfo.getAreaId(getActivity()))){
			onRefresh();
			areaId = SaveCultureInfo.getAreaId(getActivity());
		}
	}
	
	/**
	 * The new dates feed the two calendar search templates in loadData.
	 */
	public void refreshByDate(String startDate, String endDate){
		Log.i(TAG,"refreshByDate"+startDate+"endDate"+endDate);
		this.startDate = startDate;
		this.endDate = endDate;
		// Empties the list at once so rows from the old date range are not shown while the new
		// ones load.
		adapter.clear();
		adapter.notifyDataSetChanged();
		// Makes this forced refresh show the spinner, since the list is now empty.
		isRefreshByDate = true;
		onRefresh();
	}
	
	public void refreshByArea(){
		// Same check as onResume, for callers that switch area while the fragment stays visible.
		if(!areaId.equals(SaveCultureInfo.getAreaId(getActivity()))){
			Log.i("ArticleRecListFragment", "areaId="+areaId);
			onRefresh();
			areaId = SaveCultureInfo.getAreaId(getActivity());
		}
	}

	/**
	 * Holds the shown rows in one list; the fragment adds to it, clears it and saves it directly,
	 * and must call notifyDataSetChanged itself after each change.
	 */
	private class MyAdapter extends BaseAdapter {

		/**
		 * When true, rows show their category and the em-marked words of the search are turned
		 * into orange text.
		 */
		private boolean isKeySearch;

		public void setKeySearch(boolean isKeySearch) {
			this.isKeySearch = isKeySearch;
		}

		private List<ArticleNewsInfo> articleNewsInfos = new ArrayList<ArticleNewsInfo>();

		@Override
		public int getCount() {
			return articleNewsInfos.size();
		}
		
		public void clear() {
			articleNewsInfos.clear();
		}

		public void addArticleNewsInfo(ArticleNewsInfo articleNewsInfo) {
			articleNewsInfos.add(articleNewsInfo);
		}

		@Override
		public Object getItem(int position) {
			return articleNewsInfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row's position serves as its id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses the recycled row's holder so the findViewById lookups run only once per
			// inflated row.
			ViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = getActivity().getLayoutInflater().inflate(R.layout.article_list_item, parent, false);
				viewHolder.ivPicture = (ImageView) convertView.findViewById(R.id.ivPicture);
				viewHolder.tvTitle=(TextView) convertView.findViewById(R.id.tvTitle);
				viewHolder.tvPosition=(TextView) convertView.findViewById(R.id.tvPosition);
				viewHolder.tvTime=(TextView) convertView.findViewById(R.id.tvTime);
				viewHolder.tvType=(TextView) convertView.findViewById(R.id.tvType);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			ArticleNewsInfo articleNewsInfo = articleNewsInfos.get(position);
			if (isKeySearch) {
				viewHolder.tvType.setVisibility(View.VISIBLE);
				viewHolder.tvType.setText("类型:" + articleNewsInfo.getCataname());
			} else {
				viewHolder.tvType.setVisibility(View.GONE);
			}
			// An expire value of 1 grays out every text of the row; every other value restores the
			// normal colours, which a recycled row needs.
			if(articleNewsInfo.getExpire()==1){
				viewHolder.tvTitle.setTextColor(getResources().getColor(R.color.gray_b3b3b3));
				viewHolder.tvPosition.setTextColor(getResources().getColor(R.color.gray_b3b3b3));
				viewHolder.tvTime.setTextColor(getResources().getColor(R.color.gray_b3b3b3));
				viewHolder.tvType.setTextColor(getResources().getColor(R.color.gray_b3b3b3));
			}else{
				viewHolder.tvTitle.setTextColor(getResources().getColor(R.color.normal_black));
				viewHolder.tvPosition.setTextColor(getResources().getColor(R.color.normal_gray));
				viewHolder.tvTime.setTextColor(getResources().getColor(R.color.normal_gray));
				viewHolder.tvType.setTextColor(getResources().getColor(R.color.normal_gray));
			}
			int viewHeight = DisplayUtil.dp2px(getActivity(), 60);
			int viewWidth = DisplayUtil.dp2px(getActivity(), 90);
			Bitmap bm = null;
			// Reads the cover file that downloadVCover saved under the same URL-derived path;
			// without that file the default picture is drawn.
			if (StringHelper.isValidateUrl(articleNewsInfo.getAdrcover())){
				String imgPath = ResourcePathGenerator.getLocalImagePathByUrlMd5(articleNewsInfo.getAdrcover());
				bm = mImageLoader.loadLocalImageSync(imgPath, new ImageSize(viewWidth, viewHeight));
			}
			if(bm!=null){
				viewHolder.ivPicture.setImageBitmap(bm);
			}else{
				viewHolder.ivPicture.setImageResource(R.drawable.small_default_bg);
			}
			// Maps field keys to display labels; each key's value comes from getFieldData.
			HashMap<String, String> fieldDesc = articleNewsInfo.getFieldDesc();
			viewHolder.tvTime.setVisibility(View.VISIBLE);
			viewHolder.tvPosition.setVisibility(View.VISIBLE);
			viewHolder.tvTime.setVisibility(View.VISIBLE);
			if (fieldDesc != null && fieldDesc.size() > 0) {
				List<String>filedList=new ArrayList<String>();
				List<String>dataList=new ArrayList<String>();
				String title = "";
				String time = "";
				String positionText = "";
				// The rows follow the map's order, the server's order of the fields (the parser's
				// LinkedHashMap, which a restored list keeps too).
				for (Map.Entry<String, String> entry : fieldDesc.entrySet()) {
					dataList.add((String) articleNewsInfo.getFieldData(entry.getKey()).toString());
					filedList.add((String) entry.getValue());
				}
				// The first field is the title and the second and third become "label: value"
				// lines; for labels time and place with values A, B and C, the title is A, tvTime
				// is "time: B" and tvPosition is "place: C". Fields after the third are not shown.
				if(fieldDesc.size()==1){
					time="";
					positionText="";
					title = dataList.get(0);
				}else if(fieldDesc.size()==2){
					positionText="";
					title = dataList.get(0);
					time=filedList.get(1)+": "+dataList.get(1);
				}else{
					title = dataList.get(0);
					time=filedList.get(1)+": "+dataList.get(1);
					positionText=filedList.get(2)+": "+dataList.get(2);
				}
				if (isKeySearch) {
					viewHolder.tvTitle.setText(Html.fromHtml(fomatRedKeyWord(title)));
					viewHolder.tvTime.setText(Html.fromHtml(fomatRedKeyWord(time)));
					viewHolder.tvPosition.setText(Html.fromHtml(fomatRedKeyWord(positionText)));
				} else {
					viewHolder.tvTitle.setText(title);
					viewHolder.tvTime.setText(time);
					viewHolder.tvPosition.setText(positionText);
				}
			} else {
				// Without field descriptions the fixed title, time and address fields are used.
				if (isKeySearch) {
					viewHolder.tvTitle.setText(Html.fromHtml(fomatRedKeyWord(articleNewsInfo.getTitle())));
					viewHolder.tvTime.setText(Html.fromHtml(fomatRedKeyWord(articleNewsInfo.getActtime())));
					viewHolder.tvPosition.setText(Html.fromHtml(fomatRedKeyWord(articleNewsInfo.getActaddress())));
				} else {
					viewHolder.tvTitle.setText(articleNewsInfo.getTitle());
					viewHolder.tvTime.setText(articleNewsInfo.getActtime());
					viewHolder.tvPosition.setText(articleNewsInfo.getActaddress());
				}
			}
			return convertView;
		}

		private String fomatRedKeyWord(String title) {
			// Turns em tags into orange font tags for Html.fromHtml; for example "<em>book</em>"
			// becomes an orange "book". The patterns hold no regex metacharacters, so replaceAll
			// matches them literally.
			return title.replaceAll("<em>", "<font color=\"#ff6600\">").replaceAll("</em>", "</font>");
		}

		/**
		 * Returns the live list, not a copy, which is what onSaveInstanceState stores.
		 */
		public List<ArticleNewsInfo> getArticleNewsInfos() {
			return articleNewsInfos;
		}

		/**
		 * Replaces the list reference, so later add and clear calls act on the given list.
		 */
		public void setArticleNewsInfos(List<ArticleNewsInfo> articleNewsInfos) {
			this.articleNewsInfos = articleNewsInfos;
		}
		
		class ViewHolder {
			ImageView ivPicture;// 图片
			TextView tvTitle;
			TextView tvPosition;
			TextView tvTime;
			TextView tvType;
		}
	}
}

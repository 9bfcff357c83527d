/*
 * Shows a Baidu map centred on the venue passed in the intent, marks that venue, and loads nearby
 * venues in the background into corpInfos, one per progress callback. Once loading succeeds, the
 * right title button opens a dropdown of saved categories, and picking one redraws the markers for
 * venues of that type. Tapping a marker sets mCurItem and shows a bubble. Tapping the bubble asks
 * for a driving route from locData, which the location listener keeps updated, to that marker, and
 * any route result replaces every overlay on the map. The map manager must exist before the map
 * view and the search module use it, and mOverlay and pop must be built before any tap can arrive.
 */
package com.gartetor.yueduxian.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MKMapViewListener;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.PopupClickListener;
import com.baidu.mapapi.map.PopupOverlay;
import com.baidu.mapapi.map.RouteOverlay;
import com.baidu.mapapi.map.TransitOverlay;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPlanNode;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKRoute;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKShareUrlResult;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.chaoxing.core.DefaultActivity;
import com.gartetor.task.AsyncTaskListener;
import com.gartetor.util.DisplayUtil;
import com.gartetor.util.L;
import com.gartetor.wenhuatong.WenHuaTongInterface;
import com.gartetor.wenhuatong.document.CorpInfo;
import com.gartetor.wenhuatong.document.FooterCorpInfo;
import com.gartetor.wenhuatong.logic.NearCorpsInfoLoadTask;
import com.gartetor.wenhuatong.util.BMapUtil;
import com.gartetor.yueduxian.R;
import com.gartetor.yueduxian.WenHuaTongApplication;

import java.util.ArrayList;
import java.util.List;

public class LibraryMapActivity extends DefaultActivity implements AsyncTaskListener,
		OnClickListener {

	private static final String TAG = LibraryMapActivity.class.getSimpleName();
	
	public static final String CORP_INFO = "corp_info";
	
	/**
	 * Read from the intent extra in onCreate and dereferenced there without a null check, so the
	 * intent must carry it. It is always drawn with the distinct centre marker.
	 */
	private CorpInfo centerCorpInfo;
	
	private MyLocationMapView mMapView = null;

	private MapController mMapController = null;

	/**
	 * Holds the venue markers. clearOverlay empties it, and a category pick refills it.
	 */
	private MyOverlay mOverlay = null;

	private PopupOverlay pop = null;// 弹出泡泡图层，浏览节点时使用

	private OverlayItem centerOverlayItem;
	private TextView popupText = null;// 泡泡view

	private View viewCache = null;

	private View popupInfo = null;

	private View popupLeft = null;

	private View popupRight = null;

	/**
	 * The marker tapped last. A bubble click uses its point as the route destination.
	 */
	private OverlayItem mCurItem = null;

	private NearCorpsInfoLoadTask loadTask;
	
	/**
	 * Every load task started by loadoverlays is kept here so onPause can detach and cancel it.
	 * Only onPause empties the list, so a finished task stays in it until the next pause.
	 */
	private List<NearCorpsInfoLoadTask> tasks = new ArrayList<NearCorpsInfoLoadTask>();

	/**
	 * Set only from the task's result. onResume uses it to decide whether to load again, and the
	 * driving-route callback uses it to decide whether to show the category button again.
	 */
	private boolean nearCorpsLoaded = false;
	
	/**
	 * Filled one venue at a time by onUpdateProgress and read when a category is picked.
	 */
	private ArrayList<CorpInfo> corpInfos = new ArrayList<CorpInfo>();

	MKSearch mSearch = null;// 搜索模块，也可去掉地图模块独立使用

	/**
	 * Set to 0 after a driving result, 1 after a transit result and 2 after a walking result.
	 */
	int searchType = -1; // 搜索，展示用

	MKRoute route = null;

	/**
	 * Starts at -2, becomes -1 after a driving or walking result and 0 after a transit result.
	 */
	int nodeIndex = -2; // 节点索引,供浏览节点时使用

	TransitOverlay transit = null; // 供路线普通检索时，启动节点浏览使用

	/**
	 * Shared with the location listener, which writes each fix into it. The bubble click reads it
	 * as the route start.
	 */
	LocationData locData = null;

	LocationClient mLocClient;

	public MyLocationListenner myListener = new MyLocationListenner();

	locationOverlay myLocationOverlay = null;

	/**
	 * While true, the location listener drops incoming fixes. onPause and onDestroy set it, and
	 * onResume clears it.
	 */
	boolean isLocationClientStop = false;

	// 大顶部
	private Button btnBack;
	private View pbView;
	private Button btnNears;

	protected Context context;

	/**
	 * True from the start of a driving search until its result arrives.
	 */
	private boolean isOnSearch = false;// 是否在搜索过程

	private PopupWindow popupWindow;

	/**
	 * Up to six saved categories. It is filled in onCreate before initPopupWindow hands this same
	 * list to the dropdown adapter.
	 */
	private ArrayList<FooterCorpInfo> footerInfos = new ArrayList<FooterCorpInfo>();

	/**
	 * Set on the first location callback, even when that callback carries no location.
	 */
	public boolean isReceivedLocation = false;

	MKMapViewListener mMapListener = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		// The map manager is created only if the application does not hold one yet.
		// regMapViewListener and initMSearch both pass it on.
		WenHuaTongApplication wenHuaTongApplication = (WenHuaTongApplication) this.getApplication();
		if (wenHuaTongApplication.mBMapManager == null) {
			wenHuaTongApplication.initEngineManager(this.getApplicationContext());
		}

		setContentView(R.layout.activity_library_map);
		centerCorpInfo = getIntent().getParcelableExtra(CORP_INFO);
		// 大顶部
		injectView(centerCorpInfo);

		mMapView = (MyLocationMapView)findViewById(R.id.bmapView);

		mMapController = mMapView.getController();
		// 启用底图点击
		mMapController.enableClick(true);
		mMapController.setZoom(14); // 设置缩放级别

		mMapView.setBuiltInZoomControls(false);
		mMapListener = new MKMapViewListener() {
			@Override
			public void onMapMoveFinish() {
				/**
				 * 地图移动完成回调 地图不移动的情况下，无法获取该回调
				 */
			}

			@Override
			public void onClickMapPoi(MapPoi mapPoiInfo) {
				/**
				 * 底图poi点击事件 设置过： mMapController.enableClick(true); 时，此回调才能被触发
				 */
			}

			@Override
			public void onGetCurrentMap(Bitmap b) {
				/**
				 * 当调用过 mMapView.getCurrentMap()后，此回调会被触发
				 */
			}

			@Override
			public void onMapAnimationFinish() {
				/**
				 * 地图完成带动画的操作（如: animationTo()）后，此回调被触发
				 */
			}

			/**
			 * 地图加载完成事件
			 */
			@Override
			public void onMapLoadFinish() {
			}
		};
		mMapView.regMapViewListener(wenHuaTongApplication.mBMapManager, mMapListener);

		// 以中心机构的位置作为地图中心点
		double centerLongitude = centerCorpInfo.getLongitude();
		double centerLatitude = centerCorpInfo.getLatitude();
		// GeoPoint takes integer micro-degrees. For example, latitude 30.25 becomes 30250000, and
		// the cast drops any digits beyond the sixth decimal.
		GeoPoint p = new GeoPoint((int) (centerLatitude * 1E6), (int) (centerLongitude * 1E6));

		mMapController.setCenter(p);

		mOverlay = new MyOverlay(getResources().getDrawable(R.drawable.icon_marka), mMapView);
		centerOverlayItem = addItem2Overlay(centerCorpInfo, true);
		// Adding the marker overlay is queued on the map view's message queue, so it runs on the
		// UI thread after onCreate returns.
		mMapView.post(new Runnable() {
			@Override
			public void run() {
				mMapView.getOverlays().add(mOverlay);
				mMapView.refresh();
			}
		});

		// 弹出泡泡图层点击响应
		viewCache = getLayoutInflater().inflate(R.layout.custom_text_view, null);
		// popupText sits inside viewCache, and a marker tap renders the whole of viewCache into
		// the bubble bitmap.
		popupInfo = viewCache.findViewById(R.id.popinfo);
		popupLeft = viewCache.findViewById(R.id.popleft);
		popupRight = viewCache.findViewById(R.id.popright);
		popupText = (TextView) viewCache.findViewById(R.id.textcache);

		// 创建一个popupoverlay
		createOnClickPopupOverlay();

		loadoverlays(centerCorpInfo);

		initMSearch(wenHuaTongApplication);

		// 定位初始化
		mLocClient = new LocationClient(this);
		locData = new LocationData();
		mLocClient.registerLocationListener(myListener);
		// The coordinate type is bd09ll because fixes are converted straight into map GeoPoints
		// without any conversion step.
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setScanSpan(5000);
		mLocClient.setLocOption(option);
		mLocClient.start();

		// 加入个人定位
		myLocationOverlay = new locationOverlay(mMapView);
		// The overlay and the listener share the same locData object, so later fixes only need
		// setData and a refresh.
		myLocationOverlay.setData(locData);
		mMapView.getOverlays().add(myLocationOverlay);

		// 加入当前位置处
		requestLocClick();

		// 读取保存的机构分类
		SharedPreferences preferences = getSharedPreferences("footerLibraries", MODE_PRIVATE);
		// This must run before initPopupWindow, because the adapter is built over footerInfos.
		getSavedLibraryInfos(preferences);
		if (popupWindow == null) {
			initPopupWindow();
		}
	}

	/**
	 * Reads categories by 1-based position and stops at the first position with no saved id. For
	 * example, if ids are stored for positions 1 and 2 only, i = 2 finds the default -1 and the
	 * loop ends with two entries. A missing name becomes an empty string.
	 */
	private void getSavedLibraryInfos(SharedPreferences preferences) {
		int defaultMaxLibrariesNumber = 6;

		for (int i = 0; i < defaultMaxLibrariesNumber; i++) {
			int id = preferences.getInt("第" + (i + 1) + "个元素id", -1);
			boolean isNotSave = (id == -1);
			if (isNotSave) {
				break;
			}
			FooterCorpInfo footerCorpInfo = new FooterCorpInfo();
			footerCorpInfo.setId(id);
			footerCorpInfo.setName(preferences.getString("第" + (i + 1) + "个元素名称", ""));
			footerInfos.add(footerCorpInfo);
		}
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.hold, R.anim.slide_out_right);
	}

	/**
	 * Only the driving, transit and walking callbacks act on results. Each one draws only the
	 * first plan and clears every other overlay, including the venue markers and the location
	 * overlay.
	 */
	private void initMSearch(WenHuaTongApplication wenHuaTongApplication) {
		mSearch = new MKSearch();
		mSearch.init(wenHuaTongApplication.mBMapManager, new MKSearchListener() {
			@Override
			public void onGetSuggestionResult(MKSuggestionResult arg0, int arg1) {
			}

			@Override
			public void onGetShareUrlResult(MKShareUrlResult arg0, int arg1, int arg2) {
			}

			@Override
			public void onGetPoiDetailSearchResult(int arg0, int arg1) {
			}

			@Override
			public void onGetWalkingRouteResult(MKWalkingRouteResult res, int error) {
				// 错误号可参考MKEvent中的定义（4：起终点地址有歧义）
				if (error == 4) {
					return;
				}

				// Error 4 returns without any message. Any other error, or a null result, shows
				// the not-found toast.
				if (error == 0 && res != null) {
					// 设置路径规划数据
					searchType = 2;
					RouteOverlay routeOverlay = new RouteOverlay(LibraryMapActivity.this, mMapView);
					routeOverlay.setData(res.getPlan(0).getRoute(0));
					// 清除其他图层
					mMapView.getOverlays().clear();
					// 添加路线图层
					mMapView.getOverlays().add(routeOverlay);
					// 执行刷新使生效
					mMapView.refresh();

					// 移动经纬度到地图中心
					mMapView.getController().zoomToSpan(routeOverlay.getLatSpanE6(),
							routeOverlay.getLonSpanE6());
					// zoomToSpan fits the whole route on screen, then animateTo pans to the
					// route's start point.
					mMapView.getController().animateTo(res.getStart().pt);
					route = res.getPlan(0).getRoute(0);
					nodeIndex = -1;
				} else {
					Toast.makeText(LibraryMapActivity.this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onGetTransitRouteResult(MKTransitRouteResult res, int error) {
				L.i(TAG, "onGetTransitRouteResult" + error);
				// Transit results also hide the progress view. Unlike the driving callback, they
				// leave isOnSearch and the category button as they are.
				findViewById(R.id.pbLoading).setVisibility(View.GONE);
				if (error == 0 && res != null) {
					searchType = 1;
					TransitOverlay routeOverlay = new TransitOverlay(LibraryMapActivity.this, mMapView);
					// 此处仅展示一个方案作为示例
					routeOverlay.setData(res.getPlan(0));
					// 清除其他图层
					mMapView.getOverlays().clear();
					// 添加路线图层
					mMapView.getOverlays().add(routeOverlay);
					// 执行刷新使生效
					mMapView.refresh();
					// 移动经纬度到地图中心
					mMapView.getController().zoomToSpan(routeOverlay.getLatSpanE6(),
							routeOverlay.getLonSpanE6());
					mMapView.getController().animateTo(res.getStart().pt);
					// The transit overlay is kept in transit instead of storing a single route in
					// route.
					transit = routeOverlay;
					nodeIndex = 0;
				} else {
					Toast.makeText(LibraryMapActivity.this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onGetPoiResult(MKPoiResult res, int arg1, int error) {
			}

			@Override
			public void onGetDrivingRouteResult(MKDrivingRouteResult res, int error) {
				L.i(TAG, "onGetDrivingRouteResult");
				// This ends the search state that searchButtonProcess began. The category button
				// comes back only if the nearby venues have loaded.
				findViewById(R.id.pbLoading).setVisibility(View.GONE);
				isOnSearch = false;
				if (nearCorpsLoaded) {
					btnNears.setVisibility(View.VISIBLE);
				}
				if (error == 0 && res != null) {
					// 设置路径规划数据
					searchType = 0;
					RouteOverlay routeOverlay = new RouteOverlay(LibraryMapActivity.this, mMapView);
					routeOverlay.setData(res.getPlan(0).getRoute(0));
					// 清除其他图层
					mMapView.getOverlays().clear();
					// 添加路线图层
					mMapView.getOverlays().add(routeOverlay);
					// 执行刷新使生效
					mMapView.refresh();
					// 移动经纬度到地图中心
					mMapView.getController().zoomToSpan(routeOverlay.getLatSpanE6(),
							routeOverlay.getLonSpanE6());
					mMapView.getController().animateTo(res.getStart().pt);
					route = res.getPlan(0).getRoute(0);
					nodeIndex = -1;
				} else {
					Toast.makeText(LibraryMapActivity.this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onGetBusDetailResult(MKBusLineResult result, int iError) {

			}

			@Override
			public void onGetAddrResult(MKAddrInfo res, int arg1) {
				// do nothing
			}
		});
	}

	/**
	 * Fills the shared title bar. The right button becomes the category button and stays hidden
	 * until nearby venues load successfully.
	 */
	private void injectView(CorpInfo corpInfo) {
		TextView tvTitle=(TextView)findViewById(R.id.tvTitle);
		// A null venue name shows as an empty title.
		tvTitle.setText(corpInfo.getName()==null?"":corpInfo.getName());
		findViewById(R.id.btnDone).setVisibility(View.GONE);

		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(this);

		btnNears = (Button)findViewById(R.id.btnRight);
		btnNears.setVisibility(View.GONE);
		btnNears.setOnClickListener(this);
		pbView = findViewById(R.id.pbLoading);
	}

	/**
	 * Starts a driving search between two coordinates. The result arrives later in
	 * onGetDrivingRouteResult, which hides the progress view again.
	 */
	void searchButtonProcess(GeoPoint startPoint, GeoPoint endPoint) {
		if (pop != null) {
			pop.hidePop();
		}
		// 处理搜索按钮响应
		// 直接用坐标设置起点和终点，按坐标进行驾车搜索
		if (locData != null) {
			btnNears.setVisibility(View.GONE);
			isOnSearch = true;

			// Old route and transit references are dropped so they do not outlive the new search.
			route = null;
			transit = null;
			MKPlanNode stNode = new MKPlanNode();
			stNode.pt = startPoint;
			MKPlanNode enNode = new MKPlanNode();
			enNode.pt = endPoint;

			// Both plan nodes are placed by coordinate, with the same province string passed as
			// the city of each end.
			mSearch.drivingSearch("浙江省", stNode, "浙江省", enNode);
			pbView.setVisibility(View.VISIBLE);

		}
	}

	/**
	 * 加载中心机构附近的机构信息
	 */
	private void loadoverlays(CorpInfo centerOverlayItem) {
		// The URL template receives longitude first, then latitude. The task is recorded in tasks
		// so that onPause can cancel it.
		loadTask = new NearCorpsInfoLoadTask();
		loadTask.setAsyncTaskListener(this);
		String url = String.format(WenHuaTongInterface.WENHUATONG_NEAR_CORPS_INFO,centerOverlayItem.getLongitude() , centerOverlayItem.getLatitude());
		L.i(TAG, url);
		loadTask.execute(new String[]{url});
		
		tasks.add(loadTask);
	}

	/**
	 * 初始化PopupWindow
	 */
	public void initPopupWindow() {
		// Builds the category dropdown once. Picking a row redraws the markers for that category
		// using the venues loaded so far.
		View parentView = getLayoutInflater().inflate(R.layout.map_popup, null);
		ListView lvLibraries = (ListView) parentView.findViewById(R.id.popLibrarys);
		PopLibraryAdapater adapater = new PopLibraryAdapater(context, footerInfos);
		lvLibraries.setAdapter(adapater);
		lvLibraries.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Removes every marker and hides the bubble before redrawing.
				clearOverlay(null);
				// A route result removes mOverlay from the map, so it is put back before markers
				// are added.
				if (!mMapView.getOverlays().contains(mOverlay)) {
					mMapView.getOverlays().add(mOverlay);
				}

				FooterCorpInfo footerInfo = footerInfos.get(position);
				// The centre venue gets the centre marker whenever it appears in the loaded list.
				// Other venues are added only when their type equals the picked category id.
				for (CorpInfo corpInfo : corpInfos) {
					if (corpInfo.getCorpid() == centerCorpInfo.getCorpid()) {
						addItem2Overlay(centerCorpInfo, true);
					} else if (corpInfo.getCorptype() == footerInfo.getId()) {
						addItem2Overlay(corpInfo, false);
					}

				}

				// Fewer than two markers means at most one venue was drawn, which is treated as no
				// nearby venue of that kind.
				if (mOverlay.getAllItem().size() < 2) {
					Toast.makeText(context, "附近没有" + footerInfo.getName(), Toast.LENGTH_SHORT).show();
				}
				mMapView.refresh();
			}
		});

		int width = DisplayUtil.dp2px(context, 100);
		// The dropdown is 100dp wide, and its height follows its content.
		popupWindow = new PopupWindow(parentView, width, WindowManager.LayoutParams.WRAP_CONTENT);
		popupWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
			}
		});
		popupWindow.setFocusable(true);
		// An empty background drawable is set so that touches outside the popup can dismiss it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources()));
		popupWindow.setOutsideTouchable(true);
	}

	/**
	 * 覆盖物初始化，在这里不利用覆盖物
	 */
	public void initOverlay() {
	}

	/**
	 * 清除所有Overlay
	 * 
	 * @param view
	 */
	public void clearOverlay(View view) {
		// Only mOverlay's markers are removed. Other overlays on the map stay.
		mOverlay.removeAll();
		if (pop != null) {
			pop.hidePop();
		}
		mMapView.refresh();
	}

	@Override
	protected void onPause() {
		mMapView.onPause();
		// The listener is detached before cancelling, so a task that is already finishing cannot
		// call back into a paused activity. The list is then emptied, and onResume starts the
		// load again if it had not finished.
		for(NearCorpsInfoLoadTask task : tasks){
			task.setAsyncTaskListener(null);
			task.cancel(true);
		}
		tasks.clear();
		// Location fixes that arrive while paused are ignored.
		isLocationClientStop = true;
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		// The load restarts only if it has not succeeded and onPause has emptied tasks. corpInfos
		// is cleared first because onUpdateProgress appends, and a cancelled task may already have
		// added venues.
		if (!nearCorpsLoaded && tasks.isEmpty()) {
			corpInfos.clear();
			loadoverlays(centerCorpInfo);
		}
		isLocationClientStop = false;
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// The map view is destroyed first, then the location client and the search module are
		// stopped.
		mMapView.destroy();
		isLocationClientStop = true;
		if (mLocClient != null)
			mLocClient.stop();
		if (mSearch != null)
			mSearch.destory();
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mMapView.onSaveInstanceState(outState);

	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mMapView.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * 地图上覆盖物
	 */
	public class MyOverlay extends ItemizedOverlay {

		public MyOverlay(Drawable defaultMarker, MapView mapView) {
			super(defaultMarker, mapView);
		}

		@Override
		public boolean onTap(int index) {
			// The tapped item becomes mCurItem, which is the route destination if the bubble is
			// clicked.
			OverlayItem item = getItem(index);
			mCurItem = item;
			popupText.setText(getItem(index).getTitle());
			Bitmap[] bitMaps = { BMapUtil.getBitmapFromView(viewCache) };
			pop.showPopup(bitMaps, item.getPoint(), 32);
			return true;
		}

		@Override
		public boolean onTap(GeoPoint pt, MapView mapView) {
			if (pop != null) {
				pop.hidePop();
			}
			// Returning false leaves taps on empty map areas to the map after the bubble is
			// hidden.
			return false;
		}
	}

	public class locationOverlay extends MyLocationOverlay {

		public locationOverlay(MapView mapView) {
			super(mapView);
		}

		@Override
		protected boolean dispatchTap() {
			// Only popupText is rendered here, not the whole of viewCache, and its background is
			// replaced before rendering.
			popupText.setBackgroundResource(R.drawable.baidu_popup);
			popupText.setText("我的位置");
			Bitmap bitmap = BMapUtil.getBitmapFromView(popupText);
			// The bubble is anchored at the last fix stored in locData, converted to
			// micro-degrees.
			pop.showPopup(bitmap,
					new GeoPoint((int) (locData.latitude * 1e6), (int) (locData.longitude * 1e6)), 8);
			return true;
		}

	}

	@Override
	public void onPreExecute() {

	}

	@Override
	public void onUpdateProgress(Object obj) {
		// Each progress object is taken to be one CorpInfo and is appended in arrival order.
		CorpInfo corpInfo = (CorpInfo) obj;
		corpInfos.add(corpInfo);
	}

	@Override
	public void onPostExecute(Object obj) {
		// A false result leaves nearCorpsLoaded false, but the task stays in tasks. The load is
		// therefore retried only after a pause clears the list and a resume follows.
		boolean success = (Boolean) obj;
		// the nearby venues came: the category button can show them
		nearCorpsLoaded = success;
		if (success) {
			btnNears.setVisibility(View.VISIBLE);
		}
	}

	private OverlayItem addItem2Overlay(CorpInfo corpInfo, boolean isCenter) {
		// Converts degrees to micro-degrees, as in onCreate. Title and snippet both carry the
		// venue name.
		GeoPoint p = new GeoPoint((int) (corpInfo.getLatitude() * 1E6), (int) (corpInfo.getLongitude() * 1E6));
		OverlayItem item = new OverlayItem(p, corpInfo.getName(), "");
		// The centre venue gets one marker drawable and every other venue gets another.
		int drawableId = isCenter ? R.drawable.nav_turn_via_1 : R.drawable.icon_gcoding;
		item.setMarker(getResources().getDrawable(drawableId));
		item.setSnippet(corpInfo.getName());
		item.setTitle(corpInfo.getName());
		mOverlay.addItem(item);
		return item;
	}

	private void createOnClickPopupOverlay() {
		// While either coordinate of locData is zero or negative and no location callback has
		// arrived yet, the click shows a wait message. Otherwise it routes from locData to
		// mCurItem.
		PopupClickListener popListener = new PopupClickListener() {
			@Override
			public void onClickedPopup(int index) {
				//尚未获得有效的本地位置时，弹出提示信息
				if((locData.latitude<=0||locData.longitude<=0)&&!isReceivedLocation){
					Toast.makeText(context, "正在获取本地位置，请稍后", Toast.LENGTH_SHORT).show();
					return;
				}
				
				searchButtonProcess(new GeoPoint((int) (locData.latitude * 1E6), (int) (locData.longitude * 1E6)), mCurItem.getPoint());
			}
		};

		pop = new PopupOverlay(mMapView, popListener);
	}

	public void requestLocClick() {
		// Asks the location client for a fix on top of its regular updates. onCreate calls this
		// right after the client starts.
		mLocClient.requestLocation();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		// The category button toggles the dropdown, and the back button finishes with the
		// slide-out animation.
		if(v.equals(btnNears)){
			if(popupWindow.isShowing()){
				popupWindow.dismiss();
			}else{
				// The dropdown opens 50dp to the left of the button's left edge and 2dp below it.
				int x = DisplayUtil.dp2px(context, 50);
				int y = DisplayUtil.dp2px(LibraryMapActivity.this, 2);
				popupWindow.showAsDropDown(btnNears,-x,y);
			}
		}else if(v.equals(btnBack)){
			finish();
		}
	}

	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// This is set before the null check, so a callback with no location still counts as
			// received for the bubble-click guard.
			isReceivedLocation = true;
			if (location == null || isLocationClientStop) {
				return;
			}
			// Writing into the shared locData moves the location overlay and changes the start
			// point of the next route search.
			locData.latitude = location.getLatitude();
			locData.longitude = location.getLongitude();
			locData.accuracy = location.getRadius();
			locData.direction = location.getDerect();

			myLocationOverlay.setData(locData);
			mMapView.refresh();
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}
	
	class PopLibraryAdapater extends BaseAdapter{

		private Context mContext;
		private LayoutInflater mInflater;
		private List<FooterCorpInfo> footerCorpInfos;
		
		
		/**
		 * The adapter holds the list it is given. For the dropdown that is footerInfos itself, so
		 * later changes to that list appear once the list view redraws.
		 */
		PopLibraryAdapater(Context context, List<FooterCorpInfo> footerCorpInfos){
			this.footerCorpInfos = footerCorpInfos;
			mContext = context;
			mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		@Override
		public int getCount() {
			return footerCorpInfos.size();
		}

		@Override
		public Object getItem(int position) {
			return footerCorpInfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			FooterCorpInfo footerCorpInfo = footerCorpInfos.get(position);
			CorpInfoView corpInfoView;
			// Recycled rows reuse the holder stored in their tag, so findViewById runs only when a
			// row is first inflated.
			if(convertView ==null){
				corpInfoView = new CorpInfoView();
				convertView = mInflater.inflate(R.layout.pop_library_item, null);
				corpInfoView.tvCorpInfoName = (TextView)convertView.findViewById(R.id.tvCorpInfoName);
				convertView.setTag(corpInfoView);
			}else{
				corpInfoView = (CorpInfoView)convertView.getTag();
			}
			
			// A null entry leaves the recycled row's previous text in place.
			if(footerCorpInfo!=null){
				corpInfoView.tvCorpInfoName.setText(footerCorpInfo.getName());
			}
			return convertView;
		}

		class CorpInfoView{
			public TextView tvCorpInfoName;
		}
		
	}
}

/*
 * Runs the main screen: a tab bar over a pager whose first page is the home page and whose other
 * pages list articles for menus loaded in the background, plus buttons that open other screens.
 * onCreate binds the login service, loads footer venue entries into shared preferences, fetches
 * the focus area when a uid is saved, and handles a scanned code passed in the launch intent. Menu
 * results arrive through this class's AsyncTaskListener callbacks, which fill menuInfos, rebuild
 * the tabs in the same order and refresh the pager adapter. A scanned ISBN that needs login waits
 * in tempIntent until the login service is bound or the login screen returns, and "areaaction"
 * broadcasts update the area label and reload each loaded page.
 */
package com.gartetor.yueduxian.ui;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.chaoxing.bookshelf.BookShelf;
import com.chaoxing.core.widget.CustomerDialog;
import com.chaoxing.util.ConstantModule;
import com.gartetor.ApplicationConfig;
import com.gartetor.BaseRoboApplication;
import com.gartetor.message.push.PushMessageListener;
import com.gartetor.push.PushProxy;
import com.gartetor.school.LoginService;
import com.gartetor.school.LoginStateListener;
import com.gartetor.school.SaveLoginInfo;
import com.gartetor.task.AsyncTaskListener;
import com.gartetor.task.AsyncTaskListenerImpl;
import com.gartetor.ui.ActivityIntent;
import com.gartetor.ui.CaptureISBNLoading;
import com.gartetor.ui.MainHandler;
import com.gartetor.ui.UpdateVersionHandler;
import com.gartetor.util.L;
import com.gartetor.util.RegexUtils;
import com.gartetor.util.StatWrapper;
import com.gartetor.util.StringUtil;
import com.gartetor.util.ToastManager;
import com.gartetor.wenhuatong.WenHuaTongInterface;
import com.gartetor.wenhuatong.document.FocusAreaInfo;
import com.gartetor.wenhuatong.document.FooterCorpInfo;
import com.gartetor.wenhuatong.document.MenuInfo;
import com.gartetor.wenhuatong.document.SaveCultureInfo;
import com.gartetor.wenhuatong.logic.FooterInfoLoadTask;
import com.gartetor.wenhuatong.logic.GetFucusAreaTask;
import com.gartetor.wenhuatong.logic.MenuInfoLoadTask;
import com.gartetor.wenhuatong.logic.WHTStatementTask;
import com.gartetor.wenhuatong.util.onDataReadyCallBack;
import com.gartetor.yueduxian.R;
import com.gartetor.yueduxian.WenHuaTongApplication;
import com.gartetor.yueduxian.widget.ArticleListFragment;
import com.gartetor.yueduxian.widget.ForbidenScrollViewPager;
import com.gartetor.yueduxian.widget.HomeFragment;
import com.gartetor.yueduxian.widget.ImageScrollFragment;
import com.gartetor.yueduxian.widget.PullToRefreshScrollView;
import com.gartetor.yueduxian.widget.SelectBar4Menu;
import com.gartetor.yueduxian.widget.WHTDefaultFragmentActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 文化通主界面
 */
public class MainActivity extends WHTDefaultFragmentActivity implements
		View.OnClickListener, AsyncTaskListener, ViewPager.OnPageChangeListener,
		SelectBar4Menu.SelectedViewOnClickCallBack, ImageScrollFragment.ForbiddenScrollCallBack,
		PullToRefreshScrollView.OnRefreshListener, onDataReadyCallBack, RadioGroup.OnCheckedChangeListener {

	private static final String TAG = MainActivity.class.getSimpleName();

	/**
	 * Default footer venue ids, written by initial when the footer load fails or returns no
	 * entries.
	 */
	public final static int BOWU_LIBRARY = 1; // 博物馆
	public final static int BOOK_LIBRARY = 2; // 图书馆
	public final static int WENHUA_LIBRARY = 3;// 文化馆

	private TextView tvTitle;
	private ForbidenScrollViewPager vpContent;
	private PullToRefreshScrollView scrollView;
	
	
	private MyViewPagerFragmentAdapter myAdapter;
	private BaseRoboApplication app;
	private AreaChangedReceiver areaChangedReceiver;

	/**
	 * 头部栏目切换栏
	 */
	private SelectBar4Menu topMenu;
	/**
	 * Menus shown as pages 1..n of the pager; each load clears and refills it, and onPostExecute
	 * reorders it to match the tab order.
	 */
	private ArrayList<MenuInfo> menuInfos = new ArrayList<MenuInfo>();

	protected LoginService.LoginServiceBinder loginServiceBinder;
	private MenuInfoLoadTask menuInfoLoadTask;

	/**
	 * 顶部的选择场馆按钮和个人中心按钮
	 */
	private ImageView ivSelectLibrary, ivPersonCenter;
	private View rlPbWait;
	private ImageView ivLoad;
	private TextView tvLoad;
	private MainHandler mShareHandler;

	private UpdateVersionHandler updateVersionHandler;
	/**
	 * Keeps onResume and pull-to-refresh from starting a second menu task while one runs; reset at
	 * the end of onPostExecute.
	 */
	private boolean isLoadingMenuInfo = false;

	private FooterInfoLoadTask footerInfoLoadTask;
	private ImageView btnSearch;
	private ImageView btnCarlader;

	/**
	 * Set by onDataReady; hideWait needs both this flag and a nonempty menuInfos before it hides
	 * the wait view.
	 */
	private boolean imageViewsLoadReady = false;
	private ArrayList<FooterCorpInfo> footerInfos = new ArrayList<FooterCorpInfo>();
	private boolean isLoadingFooterInfo = false;
	/**
	 * Kept by onResume and onPause; AreaChangedReceiver ignores broadcasts while it is true.
	 */
	private boolean isPaused;
	private Timer mTimer;
	/**
	 * Back presses on the home page, counted within a two-second window; see exit.
	 */
	private int mCloseCount = 0;
	private TextView tvArea;
	/**
	 * Request code for FocusActivity opened from the title; on return the area label is refreshed
	 * from SaveCultureInfo in onResume.
	 */
	public static final int REQUESTFUCUS = 909;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wht_main);
		statement();
		app = (BaseRoboApplication) getApplication();
		// injectView must run before initView, which sets listeners on the views it finds, and
		// both before getFocusArea, whose callback writes tvArea.
		injectView();
		initView();
		loginServiceConn = new LoginServiceConnection();
		// Binding is asynchronous, so loginServiceBinder is still null when startISBNLoading runs
		// below; a pending scan is then finished in onServiceConnected.
		bindService(new Intent(this, LoginService.class), loginServiceConn,
				Context.BIND_AUTO_CREATE);
		app.addService(LoginService.ACTION);
		mShareHandler = new WHTMainHandler(this);
		mShareHandler.getIntentData();
		if (ApplicationConfig.isUpdateVersion) {
			updateVersionHandler = new UpdateVersionHandler(this);
			updateVersionHandler.checkVersion();
		}

		PushProxy pushProxy = PushProxy.getInstance();
		pushProxy.initPushService(getApplicationContext(),
				new PushMessageListener());
		mTimer = new Timer();

		// The focus area is fetched only when a nonempty uid is saved.
		if (!StringUtil.isEmpty(SaveLoginInfo
				.getUid(getApplicationContext()))) {
			getFocusArea();
		}
		loadFooterInfos();
		startISBNLoading(getIntent());
		// Unregistered in onDestroy; the receiver listens only for the "areaaction" action.
		areaChangedReceiver = new AreaChangedReceiver();
		IntentFilter intentFilter = new IntentFilter("areaaction");
		registerReceiver(areaChangedReceiver, intentFilter);

	}

	/** singleTask: a share link to the running main screen comes here, and opens as on a cold start. */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		mShareHandler.getIntentData();
	}

	/**
	 * Runs the statement task with 1 on the first open and 2 after that. The flag is cleared only
	 * in the task's onPostExecute, so if the first-run task never completes, the next start runs
	 * it with 1 again.
	 */
	private void statement() {
		final SharedPreferences statement = getApplicationContext()
				.getSharedPreferences("wht_statement",
						Context.MODE_PRIVATE);
		boolean isFirstOpen = statement.getBoolean("isFirstOpen", true);
		WHTStatementTask task = new WHTStatementTask();
		if (isFirstOpen) {
			task.setAsyncTaskListener(new AsyncTaskListenerImpl() {
				@Override
				public void onPostExecute(Object obj) {
					super.onPostExecute(obj);
					statement.edit().putBoolean("isFirstOpen", false).commit();
				}
			});
			task.execute(1);
		} else {
			task.execute(2);
		}
	}

	/**
	 * Routes a scanned string from the "CaptureIsbn" extra; with no such extra nothing happens.
	 * Text containing BORROWMACHINE: or GEDE: goes to CaptureISBNLoading, a URL opens in a viewer,
	 * and any other text is searched for an ISBN.
	 */
	protected void startISBNLoading(Intent data) {
		String isbn = data.getStringExtra("CaptureIsbn");
		if (isbn != null) {
			L.i("CaptureIsbn : " + isbn);
			StatWrapper.onScanBarcode(this);
			Intent intent = new Intent(this, CaptureISBNLoading.class);
			intent.putExtra("CaptureIsbn", isbn);
             // CaptureISBNLoading returns under request 993; a result code of 1 there shows the
             // bookshelf dialog.
             if(isbn.contains("BORROWMACHINE:")||isbn.contains("GEDE:")){
                 startActivityForResult(intent,993);
             }else if (RegexUtils.checkUrl(isbn)) {
				intent = new Intent(Intent.ACTION_VIEW);
				Uri uri = Uri.parse(isbn);
				intent.setData(uri);
				startActivity(intent);
			} else {
				// When no ISBN can be found in the text, only a toast is shown.
				String isbnStr = RegexUtils.getISBN(isbn);
				if (isbnStr != null) {
					ActivityIntent activityIntent = new ActivityIntent(intent,
							0, 0);
					// Stored before the login check so that onServiceConnected or the 992 result
					// in onActivityResult can start it later.
					tempIntent = activityIntent;
					// If the login service is not bound yet, the check runs once it is bound.
					if (loginServiceBinder != null) {
						final boolean needLogin = loginServiceBinder
								.checkNeedLogin(this, 992);
						if (!needLogin) {
							startActivity(activityIntent);
						}
					}
				} else {
					ToastManager.showTextToast(this,
							R.string.scan_result_cannot_process);
				}
			}
		}
	}

	/**
	 * Clears tempIntent so a pending scan is not started again by the other of onServiceConnected
	 * and onActivityResult.
	 */
	protected void startActivity(ActivityIntent activityIntent) {
		startActivity(activityIntent.getIntent());
		overridePendingTransition(activityIntent.getEnterAnim(),
				activityIntent.getExitAnim());
		tempIntent = null;
	}

	// 获取关注地区
	private void getFocusArea() {
		GetFucusAreaTask getFucusAreaTask = new GetFucusAreaTask(this);
		// The area saved before the task runs: the task saves the new area before it calls the
		// listener.
		final String areaid = SaveCultureInfo
				.getAreaId(getApplicationContext());
		getFucusAreaTask.setAsyncTaskListener(new AsyncTaskListenerImpl() {
			@Override
			public void onPostExecute(Object obj) {
				FocusAreaInfo areaInfo = (FocusAreaInfo) obj;
				if (areaInfo != null) {
					// The focus area's name is shown only when it differs from the area saved
					// before; getAreaId must not return null here or equals throws.
					if (!areaid.equals(areaInfo.getAreaId())) {
						tvArea.setText(areaInfo.getAreaName());
					}
				}
			}
		});
		getFucusAreaTask.execute(String.format(
				WenHuaTongInterface.WENHUATONG_GETAREA,
				SaveLoginInfo.getUid(getApplicationContext())));
	}

	protected void onResume() {
		super.onResume();
		isPaused = false;
		if (updateVersionHandler != null) {
			updateVersionHandler.setPaused(isPaused);
		}
		// getCount returns either 0 or menuInfos.size() + 1, so a count below 2 means no menus are
		// loaded; with three menus the count is 4 and nothing reloads.
		if (vpContent.getAdapter()!=null&&vpContent.getAdapter().getCount() < 2) {
			scrollView.setVisibility(View.VISIBLE);
			rlPbWait.setVisibility(View.VISIBLE);
			tvLoad.setText(R.string.isloading);
			ivLoad.setImageResource(R.drawable.loading);
			loadMenuInfos();
		}
		// The area name is shown only when an area id is saved, otherwise the label is emptied.
		String areaid = SaveCultureInfo.getAreaId(getApplicationContext());
		if (!StringUtil.isEmpty(areaid)) {
			String name = SaveCultureInfo.getAreaname(getApplicationContext());
			tvArea.setText(name);
		} else {
			tvArea.setText("");
		}
	}

	protected void onPause() {
		super.onPause();
		isPaused = true;
		if (updateVersionHandler != null) {
			updateVersionHandler.setPaused(isPaused);
		}
	}

	private void loadFooterInfos() {
		// The flag keeps a second footer task from starting while one runs; the task reports each
		// entry through onUpdateProgress and a Boolean result at the end.
		if (!isLoadingFooterInfo) {
			isLoadingFooterInfo = true;
			footerInfoLoadTask = new FooterInfoLoadTask();
			footerInfoLoadTask
					.setAsyncTaskListener(new AsyncTaskListener() {
						@Override
						public void onUpdateProgress(Object obj) {
							footerInfos.add((FooterCorpInfo) obj);
						}

						@Override
						public void onPreExecute() {
							footerInfos.clear();
						}

						@Override
						public void onPostExecute(Object obj) {
							// Entries are saved only when the task reports success and at least
							// one entry; otherwise the three default venues are written.
							boolean result = (Boolean) obj;
							SharedPreferences footerLibraries = getSharedPreferences(
									"footerLibraries",
									Context.MODE_PRIVATE);
							if (result && footerInfos.size() > 0) {
								saveLibraryInfos(footerLibraries);
							} else {
								initial(footerLibraries);
							}
							isLoadingFooterInfo = false;
						}
					});
			footerInfoLoadTask.execute();
		}
	}

	// 返回结果
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 991 brings a scan result back to startISBNLoading; 992 is the login result for the
		// pending scan; 993 is the CaptureISBNLoading result.
		if (requestCode == 991
				&& data != null) {
			startISBNLoading(data);
		} else if (requestCode == 992) {
			if (tempIntent != null && resultCode == RESULT_OK) {
				startActivity(tempIntent);
				tempIntent = null;
			} else {
				// Any outcome other than RESULT_OK drops the pending scan, so after a cancelled
				// login the user must scan again.
				tempIntent = null;
			}
		}else if(requestCode == 993&&resultCode==1){
            showDialog();
        }
	}

    /**
     * Offers to open the bookshelf after a book has been added; the cancel button only dismisses.
     */
    private void showDialog(){
        new CustomerDialog(this)
                .setMessage(R.string.already_add_to_bookshelf)
                .setNegativeButton(
                        R.string.goto_bookshelf,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                gotoBookShelf();
                            }
                        })
                .setPositiveButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
    }

    protected void gotoBookShelf() {
        Intent intent;
        // An action set in ConstantModule.BookShelfAction takes precedence over the BookShelf
        // class; CLEAR_TOP reuses an existing bookshelf screen in the task.
        if (ConstantModule.BookShelfAction != null) {
            intent = new Intent(ConstantModule.BookShelfAction);
        } else {
            intent = new Intent(this, BookShelf.class);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        this.overridePendingTransition(R.anim.slide_in_right,
                R.anim.scale_out_left);
    }

	private void saveLibraryInfos(SharedPreferences footerLibraries) {
		L.i(TAG, "saveLibraryInfos SharedPreferences");
		// The file is cleared first so that no entries from a longer earlier list remain.
		footerLibraries.edit().clear().commit();
		for (int i = 0; i < footerInfos.size(); i++) {
			FooterCorpInfo footerCorpInfo = footerInfos.get(i);
			// Keys are 1-based: the first entry is written as "第1个元素id" and "第1个元素名称", the second
			// as "第2个…", and so on.
			footerLibraries.edit().putInt("第" + (i + 1) + "个元素id",
					footerCorpInfo.getId()).commit();
			footerLibraries.edit().putString("第" + (i + 1) + "个元素名称",
					footerCorpInfo.getName()).commit();
		}
	}

	/**
	 * The default entries are BOWU_LIBRARY, BOOK_LIBRARY and WENHUA_LIBRARY (ids 1, 2 and 3).
	 */
	private void initial(SharedPreferences footerLibraries) {
		// Unlike saveLibraryInfos, this does not clear the file, so entries after the third from
		// an earlier save stay as they were.
		L.i(TAG, "initial SharedPreferences");
		footerLibraries.edit().putInt("第1个元素id", BOWU_LIBRARY).commit();
		footerLibraries.edit().putString("第1个元素名称", "博物馆").commit();
		footerLibraries.edit().putInt("第2个元素id", BOOK_LIBRARY).commit();
		footerLibraries.edit().putString("第2个元素名称", "图书馆").commit();
		footerLibraries.edit().putInt("第3个元素id", WENHUA_LIBRARY).commit();
		footerLibraries.edit().putString("第3个元素名称", "文化馆").commit();
	}

	/**
	 * 加载菜单信息 加载栏目信息，异步更新栏目界面
	 */
	private void loadMenuInfos() {
		// This activity is the listener, so results come back through onPreExecute,
		// onUpdateProgress and onPostExecute below.
		if (!isLoadingMenuInfo) {
			isLoadingMenuInfo = true;
			menuInfoLoadTask = new MenuInfoLoadTask();
			menuInfoLoadTask.setAsyncTaskListener(this);
			menuInfoLoadTask.execute();
		}
	}


	@Override
	public void onPreExecute() {
		// Clearing here empties the pager as the load starts; getCount returns 0 until the first
		// menu arrives.
		menuInfos.clear();
	}

	@Override
	public void onUpdateProgress(Object obj) {
		// Null results and the "读者指南" menu are skipped; each kept menu is added at once and the
		// adapter refreshed, so pages appear while the load still runs.
		if (obj != null) {
			MenuInfo menuInfo = (MenuInfo) obj;
			if (menuInfo.getName().equals("读者指南"))
				return;
			menuInfos.add(menuInfo);
			myAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onPostExecute(Object obj) {
		// 根据menuInfos，生成栏目
		topMenu.setVisibility(View.VISIBLE);
		// The task's result must be a Boolean; false and an empty menu list both leave only the
		// "阅读" tab and the no-information view.
		boolean result = (Boolean) obj;
		if (result) {
			if (menuInfos.size() > 0) {
				hideWait();
				topMenu.getContainer().removeAllViews();
				topMenu.addChild(0, "首页", this);

				// Each menu is inserted at its getNorder() slot, clamped to the current child
				// count so the index is never past the end; with "首页" at 0 and two tabs added, a
				// norder of 7 becomes 3. The menus are put in the same order, so that page i
				// shows the menu of tab i.
				ArrayList<MenuInfo> tabOrder = new ArrayList<MenuInfo>();
				for (MenuInfo aMenuInfo : menuInfos) {
					int pos = topMenu.getContainer().getChildCount();// 首页位置必为0
					int realPosition = aMenuInfo.getNorder();
					// 未设置顺序的栏目排在最后
					if (realPosition == 0) {
						realPosition = pos;
					}

					if (realPosition > pos) {
						realPosition = pos;
					}
					topMenu.addChild(realPosition, aMenuInfo.getName(), this);
					tabOrder.add(realPosition - 1, aMenuInfo);
				}
				menuInfos.clear();
				menuInfos.addAll(tabOrder);
				// "阅读" is the last tab in every branch and has no page of its own; onClickCallBack
				// opens WHTSlidingMenuActivity for it.
				topMenu.addChild(topMenu.getContainer().getChildCount(), "阅读",
						this);

				topMenu.changeSelectedView(topMenu.getContainer().getChildAt(0));
				topMenu.resetImage();
			} else {
				topMenu.getContainer().removeAllViews();
				topMenu.addDefaultChild(topMenu.getContainer().getChildCount(),
						"阅读", this);
				topMenu.resetDefaultImage();
				ivLoad.setImageResource(R.drawable.no_information);
				tvLoad.setText(R.string.no_infomation);
			}

		} else {
			topMenu.getContainer().removeAllViews();
			topMenu.addDefaultChild(topMenu.getContainer().getChildCount(),
					"阅读", this);
			topMenu.resetDefaultImage();
			ivLoad.setImageResource(R.drawable.no_information);
			tvLoad.setText(R.string.no_infomation);
		}
		// Called after menuInfos is reordered so that getItemPosition rebuilds the menu pages in
		// tab order.
		myAdapter.notifyDataSetChanged();
		if (scrollView.isRefreshing()) {
			scrollView.onRefreshComplete();
		}
		// Cleared last, after any running pull-to-refresh is completed.
		isLoadingMenuInfo = false;
	}

	/**
	 * Called from both onPostExecute and onDataReady; the wait view goes only when the second of
	 * the two has happened and menus exist.
	 */
	private void hideWait() {
		if (this.imageViewsLoadReady) {
			if (menuInfos.size() > 0) {
				rlPbWait.setVisibility(View.GONE);
				scrollView.setVisibility(View.GONE);
			}
		}
	}

	private void initView() {
		ivPersonCenter.setOnClickListener(this);
		ivSelectLibrary.setOnClickListener(this);
		btnSearch.setOnClickListener(this);
		btnCarlader.setOnClickListener(this);
		tvTitle.setOnClickListener(this);

		// 主界面ViewPager
		myAdapter = new MyViewPagerFragmentAdapter(getSupportFragmentManager());
		// The adapter is set here, so vpContent.getAdapter() is non-null by the time onResume
		// checks it.
		vpContent.setAdapter(myAdapter);
		vpContent.setOnPageChangeListener(this);
	}

	private LoginServiceConnection loginServiceConn;

	/**
	 * 按id绑定
	 */
    private void injectView() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		scrollView = (PullToRefreshScrollView) findViewById(R.id.pullToRefreshScrollView);
		// The scroll view hosts the wait view and pulls down to reload menus through onRefresh.
		scrollView.addRefreshHeaderView();
		scrollView.setOnRefreshListener(this);
		vpContent = (ForbidenScrollViewPager) findViewById(R.id.myContentContainer);
		ivPersonCenter = (ImageView) findViewById(R.id.btnUserInfo);
		ivSelectLibrary = (ImageView) findViewById(R.id.ivSelectLibrary);
        btnCarlader = (ImageView) findViewById(R.id.btnCarlader);
        btnSearch = (ImageView) findViewById(R.id.btnSearch);
		topMenu = (SelectBar4Menu) findViewById(R.id.topMenu);
		rlPbWait = findViewById(R.id.rlPbWait);
		ivLoad = (ImageView) rlPbWait.findViewById(R.id.ivLoad);
		tvLoad = (TextView) rlPbWait.findViewById(R.id.tvLoad);
		tvArea = (TextView) findViewById(R.id.tvArea);
	}

	@Override
	public void onBackPressed() {
		sureToExit();
	}

	// 不在首页时先回到首页，否则双击返回键退出文化通
	private void sureToExit() {
		if (vpContent.getCurrentItem() > 0) {
			vpContent.setCurrentItem(0, true);
		} else {
			exit();
		}
	}

	/**
	 * Two back presses within 2000 ms exit the application; the first only shows a hint and starts
	 * the timer.
	 */
	private void exit() {
		mCloseCount++;
		if (mCloseCount >= 2) {
			((WenHuaTongApplication) getApplication()).exit();
			mCloseCount = 0;
			clearNotification();
		} else {
			Toast.makeText(this, R.string.hint_app_exit, Toast.LENGTH_SHORT)
					.show();
			// A cancelled Timer cannot schedule again, so a new one is made; cancelling the old
			// one also drops any earlier pending reset, so the window restarts from this press.
			mTimer.cancel();
			mTimer = new Timer();
			mTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					// Runs on the timer thread two seconds after the first press, so a later press
					// counts as a first press again.
					mCloseCount = 0;
				}
			}, 2000);
		}
	}

	// 退出文化通时清除通知栏
	private void clearNotification() {
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification id here is the resource id R.drawable.video_view_play; the code that
		// posts that notification must use the same id.
		notificationManager.cancel(R.drawable.video_view_play);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// The listener is removed after cancelling so that a task still finishing cannot call back
		// into the destroyed activity.
		if (menuInfoLoadTask != null) {
			if (!menuInfoLoadTask.isCancelled()) {
				menuInfoLoadTask.cancel(true);
			}
			menuInfoLoadTask.setAsyncTaskListener(null);
		}
		if (loginServiceBinder != null) {
			loginServiceBinder.removeLogoinStateListener(loginStateListener);
		}
		PushProxy.getInstance().removeClient(this);
		// Pairs with bindService and registerReceiver in onCreate.
		unbindService(loginServiceConn);
		unregisterReceiver(areaChangedReceiver);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btnUserInfo) {
            Intent intent = new Intent(MainActivity.this, PersonCenterActivity.class);
			startActivity(intent);
			this.overridePendingTransition(R.anim.slide_in_bottom, R.anim.hold);
		} else if (id == R.id.ivSelectLibrary) {
            Intent intent = new Intent(MainActivity.this, SelectLibraryActivity.class);
			startActivity(intent);
			this.overridePendingTransition(R.anim.slide_in_bottom, R.anim.hold);
		} else if (id == R.id.btnSearch) {
            Intent intent = new Intent(MainActivity.this, WhtSearchActivity.class);
            intent.putExtra("channel", 91);
			startActivity(intent);
			this.overridePendingTransition(R.anim.alpha_in, R.anim.hold);
		}else if(id == R.id.btnCarlader){
            Intent intent = new Intent(MainActivity.this, CarladerCultureActivity.class);
            startActivity(intent);
            this.overridePendingTransition(R.anim.slide_in_bottom, R.anim.hold);
        } else if (id == R.id.tvTitle) {
            Intent intent = new Intent(MainActivity.this, FocusActivity.class);
            intent.putExtra("isFromMain", true);
            // Opened for a result under REQUESTFUCUS, with "isFromMain" set to true.
            startActivityForResult(intent, REQUESTFUCUS);
			this.overridePendingTransition(R.anim.slide_in_bottom, R.anim.hold);
		}
	}

	class LoginServiceConnection implements ServiceConnection {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// A scan that arrived before binding is checked here; request code 992 is the one
			// onActivityResult handles for its login.
			loginServiceBinder = (LoginService.LoginServiceBinder) service;
			loginServiceBinder.addLogoinStateListener(loginStateListener);
			// A scanned ISBN that came before the service was bound is checked now.
			if (tempIntent != null && !loginServiceBinder.checkNeedLogin(MainActivity.this, 992)) {
				startActivity(tempIntent);
			}
			if (SaveLoginInfo.getMode(MainActivity.this)==SaveLoginInfo.LOGIN_OFFLINE) {
				loginServiceBinder.checkNeedLogin(
						MainActivity.this, false);
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
	}

	/**
	 * Only loginFinish acts: after a login completes, this activity is added as a push client, and
	 * onDestroy removes it.
	 */
	private LoginStateListener loginStateListener = new LoginStateListener() {
		public void updateUI(int accountType) {
		}

		@Override
		public void loginStart(int accountType) {
		}

		@Override
		public void loginFinish(int accountType) {
			PushProxy pushProxy = PushProxy.getInstance();
			pushProxy.addClient(MainActivity.this);
		}

		@Override
		public void loginError(int accountType, String errorMsg) {
		}

		@Override
		public void onCompeleteInfoDialogDismiss(int accountType) {
		}
	};

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		// Lets the tab bar follow the swipe as it happens, by page index and fraction.
		topMenu.onScrollTo(position, positionOffset);
	}

	@Override
	public void onPageSelected(int position) {
		// Tab i and page i match because onPostExecute orders menuInfos as the tabs.
		topMenu.changeSelectedView(topMenu.getContainer().getChildAt(position));
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onClickCallBack(View view) {
		// The last child, "阅读", is left out of the search. With "首页", three menus and "阅读" there
		// are five children: indices 0 to 3 switch pages and index 4 falls through to
		// WHTSlidingMenuActivity.
		for (int i = 0; i < topMenu.getContainer().getChildCount() - 1; i++) {
			if (topMenu.getContainer().getChildAt(i).equals(view)) {
				topMenu.changeSelectedView(topMenu.getContainer().getChildAt(i));
				vpContent.setCurrentItem(i);
				return;
			}
		}
		Intent intent = new Intent(this, WHTSlidingMenuActivity.class);
		startActivity(intent);
		this.overridePendingTransition(R.anim.slide_in_right, R.anim.hold);
	}

	@Override
	public void changeForbiddenScrollState(boolean state) {
		// Lets a child page stop the pager from swiping, for example while it scrolls its own
		// images.
		vpContent.setForbidenScroll(state);
	}

	/**
	 * Page 0 is the home page for the saved area id; page i > 0 is the article list for
	 * menuInfos.get(i - 1).
	 */
	class MyViewPagerFragmentAdapter extends FragmentStatePagerAdapter {
		public MyViewPagerFragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment result;
			if (position == 0) {
				result = HomeFragment.newInstance(SaveCultureInfo
						.getAreaId(getApplicationContext()));
			} else {
				// For example position 2 shows menuInfos.get(1), the second tab after "首页".
				MenuInfo menuInfo = menuInfos.get(position - 1);
				result = ArticleListFragment.newInstance(menuInfo.getName(),
						menuInfo.getId(), 0, 10, SaveCultureInfo
								.getAreaId(getApplicationContext()));
			}
			return result;
		}

		@Override
		public int getItemPosition(Object object) {
			// Menu pages are rebuilt on each change so that they follow the current order of
			// menuInfos; the home page stays, as a rebuilt one restores its pictures as saved, none
			// while they still load.
			return object instanceof HomeFragment ? POSITION_UNCHANGED : POSITION_NONE;
		}

		@Override
		public int getCount() {
			// With no menus the pager is empty; otherwise the home page is added in front, so
			// three menus give four pages.
			return menuInfos.size() == 0 ? 0 : menuInfos.size() + 1;
		}
	}

	public static final int LOGIN = 1;

	@Override
	public void onRefresh() {
		ivLoad.setImageResource(R.drawable.loading);
		tvLoad.setText(R.string.isloading);
		loadMenuInfos();
	}

	@Override
	public void onDataReady(boolean isSuccess) {
		// Records that the home page data has arrived; on failure a toast is shown but the flag is
		// still set.
		imageViewsLoadReady = true;
		hideWait();
		if (!isSuccess) {
			ToastManager.showTextToast(this, "信息获取失败");
		}
	}

	/**
	 * The ISBN screen waiting on login: set in startISBNLoading and cleared when started or when
	 * the login result is not OK.
	 */
	protected ActivityIntent tempIntent = null;

	/**
	 * Updates the area label and tells every HomeFragment and ArticleListFragment in the fragment
	 * manager to reload for the new area. Broadcasts that arrive while paused are dropped;
	 * onResume then updates the label but does not reload the pages.
	 */
	class AreaChangedReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				if (intent.getAction().equals("areaaction")) {
					if (!isPaused) {
						String areaid = SaveCultureInfo
								.getAreaId(getApplicationContext());
						if (!StringUtil.isEmpty(areaid)) {
							String name = SaveCultureInfo
									.getAreaname(getApplicationContext());
							tvArea.setText(name);
						} else {
							tvArea.setText("");
						}
						List<Fragment> fragments = getSupportFragmentManager()
								.getFragments();
						for (Fragment f : fragments) {
							if (!isPaused) {
								if (f instanceof HomeFragment) {
									((HomeFragment) f).OnReflshDataByArea();
								} else if (f instanceof ArticleListFragment) {
									((ArticleListFragment) f).refreshByArea();
								}
							}

						}
					}

				}
			}

		}

	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Every child of the group must be a RadioButton for the cast; the checked one is coloured
		// light blue and the rest rbColor.
		for (int i = 0; i < group.getChildCount(); i++) {
			RadioButton buttonView = (RadioButton) group.getChildAt(i);
			if (buttonView.getId() == checkedId) {
				buttonView.setChecked(true);
				buttonView.setTextColor(getResources().getColor(
						R.color.light_blue));
			} else {
				buttonView.setChecked(false);
				buttonView.setTextColor(getResources()
						.getColor(R.color.rbColor));
			}
		}

	}
}

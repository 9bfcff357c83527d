/*
 * Shows progress of offline downloads run by RssDownloadService. On activity creation it finds its
 * views, starts the service and binds to it. On connect it takes the download list and task
 * manager from the binder, starts the manager if it is idle, and picks either an empty panel or a
 * progress panel. It also tells the host whether items exist. While bound, MyRssDownloadListener
 * receives service callbacks that drive the progress bar and counters. Each pause unbinds and each
 * resume binds again, and on destroy the service is stopped only if downloading was cancelled.
 */
package com.gartetor.yueduxian.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chaoxing.util.ConstantModule;
import com.gartetor.BaseRoboApplication;
import com.gartetor.dao.SqliteUserSettingDao;
import com.gartetor.document.RssDownloadCollectionsInfo;
import com.gartetor.document.UserSettingInfo;
import com.gartetor.logic.RssDownloadService;
import com.gartetor.school.SaveLoginInfo;
import com.gartetor.ui.settings.DownLoadAdapter;
import com.gartetor.ui.settings.RssDownloadSettingsActivity;
import com.gartetor.util.L;
import com.gartetor.yueduxian.R;

import java.util.List;

public class RssDownloadFragment extends Fragment implements ServiceConnection {
	private final static String TAG = RssDownloadFragment.class.getSimpleName();


	/**
	 * This list is obtained from the binder on connect and stays null until then. The adapter, the
	 * progress maximum and the position counters all read its size.
	 */
	private List<RssDownloadCollectionsInfo> readOfflineList;

	LinearLayout layoutContent, noDownLoadContent;
	private ImageView ivNoContentImg;
	private Button btnNoContentAction;
	private TextView tvNoContentTitle, tvNoContentDescrip;
	Button btnCancle;
	ProgressBar pbProcess;
	TextView tvDowningName, tvDowningProcess;
	ListView lvReadOffline;
	RelativeLayout layoutDownLoad;
	private DownLoadAdapter downloadAdapter;

	private UserSettingInfo userSettingInfo;
	private SqliteUserSettingDao userSettingDao;

	private RssDownloadService.RssDownloadBinder binder;
	private RssDownloadService.DownloadTaskManager downloadTaskManager;
	private Context context;
	/**
	 * Set only when the host activity implements the interface; otherwise it stays null and no
	 * button state is reported.
	 */
	private RssOfflineDownloadChangeListener listener;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		L.i(TAG,"onActivityCreated");
		 super.onActivityCreated(savedInstanceState);
		 context = getActivity();
		 injectViews();
		 initData();
	}
	
	
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if(activity instanceof RssOfflineDownloadChangeListener){
			listener = (RssOfflineDownloadChangeListener) activity;
		}
	}



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.rss_download_fragment, null);
	}

	private void injectViews() {
		layoutContent = (LinearLayout) getActivity().findViewById(R.id.layout_downLoadContent);
		noDownLoadContent = (LinearLayout) getActivity().findViewById(R.id.view_no_content);
		btnNoContentAction = (Button) getActivity().findViewById(R.id.btnAction);
		tvNoContentTitle = (TextView) getActivity().findViewById(R.id.tvText);
		tvNoContentDescrip = (TextView) getActivity().findViewById(R.id.tvTips);
		ivNoContentImg = (ImageView) getActivity().findViewById(R.id.iv_item);
		btnCancle = (Button) getActivity().findViewById(R.id.btn_cancleDownLoad);
		pbProcess = (ProgressBar) getActivity().findViewById(R.id.pb_downingProgress);
		tvDowningName = (TextView) getActivity().findViewById(R.id.tvDowningName);
		tvDowningProcess = (TextView) getActivity().findViewById(R.id.tv_downingProcess);
		lvReadOffline = (ListView) getActivity().findViewById(R.id.lv_downLoadList);
		layoutDownLoad = (RelativeLayout) getActivity().findViewById(R.id.layout_downLoad);
	}

	private void initData() {
		BaseRoboApplication fzApp = (BaseRoboApplication) getActivity().getApplication();

		// The service is started explicitly because the later bind uses flag 0, which does not
		// create it. Starting it also keeps it alive after onPause unbinds.
		context.startService(new Intent(context, RssDownloadService.class));
		fzApp.addService(ConstantModule.RSSDownloadServiceAction);

		String userName = SaveLoginInfo.getUsername(context);
		userSettingDao = SqliteUserSettingDao.getInstance(context.getApplicationContext());
		userSettingInfo = userSettingDao.get(userName);
		// If no settings are stored for this user, a default record with wifi-only set to 0 is
		// used, and it is not saved here.
		if (userSettingInfo==null) {
			userSettingInfo = new UserSettingInfo();
			userSettingInfo.setUsername(userName);
			userSettingInfo.setWifiOnly(0);
		}

		context.bindService(new Intent(context,RssDownloadService.class),this,0);
		
		MClickListener m = new MClickListener();
		btnNoContentAction.setOnClickListener(m);
		btnCancle.setOnClickListener(m);
	}

	private class MClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (v.equals(btnNoContentAction)) {
				showDownloadSetting();
			} else if (v.equals(btnCancle)) {
				// Any running downloads are stopped before the host closes; the manager is null if
				// the service never connected.
				if (downloadTaskManager!=null) {
					downloadTaskManager.stop();
				}
				((Activity) context).finish();
			}
		}
	}
	
	private void showDownloadSetting(){
		Intent intent = new Intent(context,RssDownloadSettingsActivity.class);
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
	}
	 
	@Override
	public void onDestroy() {
		// The service keeps running after this screen is gone unless the task manager reports that
		// it was cancelled.
		if (downloadTaskManager!=null&&downloadTaskManager.isCanceled()) {
			context.stopService(new Intent(context,RssDownloadService.class));
		}
		L.i(TAG,"onDestroy");
		super.onDestroy();
	}

	@Override
	public void onResume() {
		L.i(TAG,"onResume");
		super.onResume();
		// Paired with onPause, so that progress callbacks arrive only while the screen is visible.
		context.bindService(new Intent(context,RssDownloadService.class),this,0);
	}

	@Override
	public void onPause() {
		if (binder!=null) {
			// The listener is detached before unbinding so that the service stops calling into
			// these views.
			binder.setDownloadListener(null);
		}
		context.unbindService(this);
		L.i(TAG,"onPause");
		super.onPause();
	}

	@Override
	public void onStart() {
		L.i(TAG,"onStart");
		super.onStart();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		L.i(TAG,"onCreate");
		super.onCreate(savedInstanceState);
	}
	

	public interface RssOfflineDownloadChangeListener{
		void setBtnDownloadSetting(boolean hasItem);
	}



	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		L.i(TAG,"onServiceConnected");
		binder = (RssDownloadService.RssDownloadBinder) service;
		if (binder!=null) {
			// After the list is refreshed, its adapter is set up and the user settings and
			// listener are handed to the service. The manager is started only when it is not
			// already running, so reconnecting after a resume does not restart downloads.
			binder.refreshOfflineList();
			readOfflineList = binder.getReadOfflineList();
			downloadAdapter = new DownLoadAdapter(context,readOfflineList);
			lvReadOffline.setAdapter(downloadAdapter);
			
			downloadTaskManager = binder.getDownloadTaskManager();
			binder.setUserSettingInfo(userSettingInfo);
			binder.setDownloadListener(new MyRssDownloadListener());
			if (downloadTaskManager!=null&&!downloadTaskManager.isRunning()) {
				downloadTaskManager.init();
				downloadTaskManager.resetDownloadList();
				downloadTaskManager.start();
			}
			
			if (readOfflineList.size()<=0) {//判断有没有下载任务
				layoutContent.setVisibility(View.GONE);
				noDownLoadContent.setVisibility(View.VISIBLE);
				ivNoContentImg.setImageResource(R.drawable.iv_no_download_task);
				tvNoContentTitle.setText(R.string.no_download_task);
				tvNoContentDescrip.setText(R.string.no_download_task_tips);
				btnNoContentAction.setText(R.string.off_line_setting);
				btnNoContentAction.setVisibility(View.VISIBLE);
			}else {
				layoutContent.setVisibility(View.VISIBLE);
				noDownLoadContent.setVisibility(View.GONE);
				// Each item counts as 100 progress units; for example, 3 items give a maximum of
				// 300.
				pbProcess.setMax(readOfflineList.size()*100);
				pbProcess.setProgress(downloadTaskManager.getTotalItemProgress());
				// The position is shown one-based: index 0 of 3 items reads 1/3.
				tvDowningProcess.setText(String.format("%d/%d", downloadTaskManager.getIndex()+1,readOfflineList.size()));
			}
			
			if (listener!=null) {
				if (readOfflineList!=null&&readOfflineList.size()>0) {
					listener.setBtnDownloadSetting(true);
				}else {
					listener.setBtnDownloadSetting(false);
				}
			}
			
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		L.i(TAG,"onServiceConnected");
		if (binder!=null) {
			binder.setDownloadListener(null);
		}
	}

	
	/**
	 * Receives service callbacks while bound and keeps the adapter, the progress bar and the
	 * counters in step with the service.
	 */
	private class MyRssDownloadListener implements RssDownloadService.RssDownloadListener{

		@Override
		public void onWifiOnlyDownload() {
			// When the service reports that downloading is limited to wifi, this offers to open
			// the settings screen; choosing no just closes the dialog.
			new AlertDialog.Builder(context).setTitle(R.string.title_error).setMessage(R.string.current_wifi_only_go_setting).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					showDownloadSetting();
				}
			}).setNegativeButton(R.string.no, null).create().show();
		}

		@Override
		public void onReadOfflineListChanged() {
			if (downloadAdapter!=null) {
				downloadAdapter.notifyDataSetChanged();
			}
			
			// The list may have grown or shrunk, so the maximum is recomputed before the counter
			// is shown.
			pbProcess.setMax(readOfflineList.size()*100);
			tvDowningProcess.setText(String.format("%d/%d", downloadTaskManager.getIndex()+1,readOfflineList.size()));
			// Closing starts once the current index is the last item, for example index 2 of 3
			// items. Index -1 means nothing has started and is excluded.
			if ((downloadTaskManager.getIndex()+1==readOfflineList.size())&&downloadTaskManager.getIndex()!=-1) {
				downloadDone();
			}
		}

		@Override
		public void onDownloadProgress(int index, String name, int progress) {
			if (downloadAdapter!=null) {
				downloadAdapter.notifyDataSetChanged();
			}
			// For example, index 1 at 40 percent gives 140 out of a maximum of 100 times the list
			// size.
			pbProcess.setProgress(index * 100 + progress);
			// While an item is in progress, its name and position are shown. At 100 the label is
			// cleared only for the last item and is otherwise left as it was.
			if (progress!=100) {
				tvDowningName.setText("正在离线 "+name + String.format("(%d/%d)",
						index+1,
						readOfflineList.size()));
			}else {
				if (index+1==readOfflineList.size()) {
					tvDowningName.setText("");
				}
			}
			tvDowningProcess.setText(String.format("%d/%d", index+1,readOfflineList.size()));
		}

		@Override
		public void onDownloadDone() {
			downloadDone();
		}
		
		public void downloadDone(){
			// Closes the host only when at least one item was downloaded and the fragment is still
			// attached to an activity.
			if (downloadTaskManager.getDownloadCount()>0&&getActivity()!=null) {
				((Activity) context).finish();
			}
		}
		

	}
	
}

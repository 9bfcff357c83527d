/*
 * Configures the shared library modules for this reader app and starts its map engine. The static
 * blocks run once when the class loads, before onCreate, and fill fields of config classes in
 * other packages with ids, folder paths, action names, content URIs and share settings. Static
 * blocks run in source order, and later ones read values set by earlier ones, so their order
 * matters. onCreate keeps the instance in a static context, initializes the map manager, and
 * creates the listener that broadcasts an area change once an async task reports success.
 */
package com.gartetor.yueduxian;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
import com.chaoxing.core.util.AppGlobalConfig;
import com.chaoxing.share.Constants;
import com.chaoxing.util.ConstantModule;
import com.chaoxing.util.StatWrapper;
import com.chaoxing.video.util.VideoModuleConfig;
import com.gartetor.ApplicationConfig;
import com.gartetor.GarteTorRoboApplication;
import com.gartetor.WebInterfaces;
import com.gartetor.push.PushConfig;
import com.gartetor.scholarship.ScholarshipConfig;
import com.gartetor.task.AsyncTaskListener;
import com.gartetor.util.ProductConfig;
import com.gartetor.weibo.WeiboApplicationConfig;
import com.gartetor.wenhuatong.document.ResultInfo;

import java.io.File;

public class WenHuaTongApplication extends GarteTorRoboApplication {
	private static final String TAG = WenHuaTongApplication.class
			.getSimpleName();
	static {
		// 产品ID
		ProductConfig.productId = 147;
		ProductConfig.version = "6.2.5";
		ProductConfig.clientType = "androidphone";
	}

	static {
		// 是否作为Library
		ConstantModule.isLibrary = true;
		ConstantModule.oneUserDb = true;
		WeiboApplicationConfig.APP_DOWNLOAD_URL = "http://api.service.example/apis/other/apk.jspx?apkid=com.gartetor.yueduxian";
	}

	static {
		// 工程相关配置
		ConstantModule.subFolderRelativePath = "chaoxing/yueduxian";
		// homeFolder is derived from the relative path set on the line above, so that assignment
		// must come first; the external storage directory is read at class load.
		ConstantModule.homeFolder = new File(
				Environment.getExternalStorageDirectory(),
				ConstantModule.subFolderRelativePath);
		ConstantModule.USER_AGENT = "SSREADER/3.9.4.2010_ANDROID_2.6";
		ConstantModule.SS_VER = "android2.2_SSREADER/4.0.0.0001";
		ConstantModule.packageName = "com.gartetor.yueduxian";
		// This and the action names below are built by appending to packageName, so packageName
		// must be assigned before any of them.
		ConstantModule.provider_package_name = ConstantModule.packageName
				+ ".dao";
		ApplicationConfig.SelectSchoolAction = ConstantModule.packageName
				+ ".school.SchoolDistrictActivity";
		ApplicationConfig.isUpdateVersion = true;
		ApplicationConfig.isVisibleHomeButton = true;
		ApplicationConfig.isVisibleAbout = false;
		ApplicationConfig.isAreaLibrary = true;
		ApplicationConfig.isShowSchoolsNearBy = false;
		ApplicationConfig.isShowNewsNavigationActivity = false;
		ScholarshipConfig.isAddResourceToFavorite = true;
		ApplicationConfig.isUpdateVersionInGartetor=false;
		
		WebInterfaces.URL_SCHOOLCOUNT="http://api.service.example/apis/unit/schools4Area.jspx?areaId=638&vs=true";
		WebInterfaces.URL_SCHOOLLIST="http://api.service.example/apis/unit/schools4Area.jspx?areaId=638";
	}

	static {
		// Activity, Service 类Action配置
		ConstantModule.ReaderExAction = ConstantModule.packageName
				+ ".reader.ReaderEx";
		ConstantModule.PathRequestActivityAction = ConstantModule.packageName
				+ ".pathserver.PathRequestActivity";
		ConstantModule.BookShelfAction = ConstantModule.packageName
				+ ".bookshelf.BookShelf";
		// The host activity action is the same string as the bookshelf action, so it must stay
		// below that assignment.
		ConstantModule.HostActivityAction = ConstantModule.BookShelfAction;
		ConstantModule.HttpServerAction = ConstantModule.packageName
				+ ".HttpAsyncService";
		ConstantModule.BookDownloadManagerAction = ConstantModule.packageName
				+ ".SsreaderBookDownloadManager";
		ConstantModule.BookUploadManagerAction = ConstantModule.packageName
				+ ".SsreaderBookUploadManager";
		ConstantModule.RSSDownloadServiceAction = ConstantModule.packageName
				+ ".logic.RssDownloadService";
		// These URIs hardcode "com.gartetor.yueduxian.dao" rather than reading
		// provider_package_name, so they must be kept in step with it by hand.
		ConstantModule.BooksProviderModel_ALL_BOOKS_URI = Uri
				.parse("content://com.gartetor.yueduxian.dao/books");
		ConstantModule.BooksProviderModel_BOOK_BY_ID_URI = Uri
				.parse("content://com.gartetor.yueduxian.dao/book/");
		ConstantModule.ShlefProviderModel_ALL_BOOKS_URI_S = Uri
				.parse("content://com.gartetor.yueduxian.dao/shelf/simple/books");
		ConstantModule.ShlefProviderModel_BOOK_BY_ID_URI_S = Uri
				.parse("content://com.gartetor.yueduxian.dao/shelf/simple/book/");
		ConstantModule.ShlefProviderModel_ALL_BOOKS_URI = Uri
				.parse("content://com.gartetor.yueduxian.dao/shelf/books");
		ConstantModule.ShlefProviderModel_BOOK_BY_ID_URI = Uri
				.parse("content://com.gartetor.yueduxian.dao/shelf/book/");
		ConstantModule.BooksProviderModel_BOOK_BY_PATH_URI = Uri
				.parse("content://com.gartetor.yueduxian.dao/bookpath");

		// This is the same folder as homeFolder plus Users/, built by string concatenation with a
		// trailing slash rather than derived from homeFolder.
		ConstantModule.USER_ROOT_DIR = Environment
				.getExternalStorageDirectory()
				+ "/chaoxing/yueduxian/Users/";

		ConstantModule.isAutoRetryDownload = false;
	}

	static {
		// This depends on homeFolder from an earlier static block, so this block must stay below
		// it.
		VideoModuleConfig.videoFolderPath = ConstantModule.homeFolder
				.getAbsolutePath() + "/video";
	}

	static {
		// 分享相关配置
		Constants.APP_ID_WEIXIN = "YOUR_WEIXIN_APP_ID";
		Constants.shareId = 2;
		Constants.SHARE_START = "zjcultureshare://info?";
	}

	static {
		StatWrapper.proxy = com.gartetor.util.StatWrapper.class;
	}

	static {
		AppGlobalConfig.STARTACTIVITY = ConstantModule.packageName+".startactivity";
		AppGlobalConfig.STOPACTIVITY = ConstantModule.packageName+".stopactivity";
	}
	static {
		ScholarshipConfig.isUseAction4TitledWebviewer = true;
		ScholarshipConfig.titledWebviewerAction = ConstantModule.packageName
				+ ".WebAppViewer";
	}
	
	static{
		PushConfig.APP_MAIN_ACTIVITY="com.gartetor.yueduxian.ui.MainActivity";
	}
	
	/**
	 * 地区变更时发送的广播Action
	 */
	public static final String AREAACTION="areaaction";
	/**
	 * Built once at class load from the device model, SDK and release; it is separate from
	 * ConstantModule.USER_AGENT set above, which carries no device details.
	 */
	public static final String USER_AGENT = "SSREADER/3.9.4.2010_ANDROID_2.2("
			+ Build.MODEL + "," + Build.VERSION.SDK + ","
			+ Build.VERSION.RELEASE + ")";
	/**
	 * Set in onCreate and null until then; getContext and both nested listeners read it without a
	 * null check.
	 */
	private static Context context;
	public BMapManager mBMapManager = null;
	/**
	 * Static so other classes can reach it without the application instance; it is null before
	 * onCreate and replaced by a fresh instance on each onCreate.
	 */
	public static SetAreaChangedListener listener;

	private Handler applicationHandler = null;

	@Override
	public void onCreate() {
		super.onCreate();
		// Stored before the map engine starts, so the map listener callbacks can already show
		// toasts through it.
		context = this;
		initEngineManager(this);
		listener = new SetAreaChangedListener();
	}

	/**
	 * Creates the map manager only once but calls init on every call; a false return only shows a
	 * long toast and nothing retries.
	 */
	public void initEngineManager(Context context) {
		if (mBMapManager == null) {
			mBMapManager = new BMapManager(context);
		}

		if (!mBMapManager.init(new MyGeneralListener())) {
			Toast.makeText(getApplicationContext(), "BMapManager  初始化错误!",
					Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void initGlobalVariables() {
	}

	public static class MyGeneralListener implements MKGeneralListener {

		@Override
		public void onGetNetworkState(int iError) {
			// Only codes 2 and 3 show a message; any other network state code is ignored.
			if (iError == 2) {
				Toast.makeText(WenHuaTongApplication.context, "您的网络出错啦！",
						Toast.LENGTH_LONG).show();
			} else if (iError == 3) {
				Toast.makeText(WenHuaTongApplication.context, "输入正确的检索条件！",
						Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public void onGetPermissionState(int iError) {
			// Only code 300 shows a message; other permission codes are ignored.
			if (iError == 300) {
				// 授权Key错误：
				Toast.makeText(WenHuaTongApplication.context,
						"请在 WenHuaTongApplication.java文件输入正确的授权Key！",
						Toast.LENGTH_LONG).show();
			}
		}
	}

	public static Context getContext() {
		return context;
	}

	/**
	 * Null until setApplicationHandler is called; nothing in this class sets it.
	 */
	public Handler getApplicationHandler() {
		return applicationHandler;
	}

	public void setApplicationHandler(Handler applicationHandler) {
		this.applicationHandler = applicationHandler;
	}

	public static class SetAreaChangedListener implements AsyncTaskListener {

		@Override
		public void onPreExecute() {
		}

		@Override
		public void onUpdateProgress(Object result) {
		}

		@Override
		public void onPostExecute(Object result) {
			// The cast requires the task to deliver a ResultInfo or null; any other type throws
			// ClassCastException.
			ResultInfo resultOfInfo = (ResultInfo) result;
			// Broadcasts only when the result code is 1; a null result or any other code does
			// nothing.
			if (resultOfInfo != null && resultOfInfo.getResult() == 1) {
				Intent intent = new Intent(AREAACTION);
				// Uses the static context, so onCreate must have run before the task finishes.
				context.sendBroadcast(intent);
				Log.i(TAG, "onPostExecute");
			}
		}

	}
}

/*
 * Runs one HTTP fetch on its own thread and hands the raw response text, or an error, to a
 * listener on that same background thread. The url and the optional parameters come from the
 * Bundle under ARGS_API_URL and ARGS_PARAMETERS. run calls loadInBackground, which fills a Result,
 * logs the raw text according to the log mode, and then calls onCompleteInBackground with a
 * success flag and the loader id. The listener is read only in the finally block, so it must be
 * set before the fetch ends to be notified.
 */
package com.gartetor.loader;

import android.content.Context;
import android.os.Bundle;

import com.gartetor.core.R;
import com.gartetor.d.NetworkUtils;
import com.gartetor.d.StringUtils2;
import com.orhanobut.logger.Logger;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.entity.mime.MultipartEntity;

public class DataLoadThread extends Thread {

	public static final String ARGS_API_URL = "apiUrl";
	public static final String ARGS_PARAMETERS = "parameters";
	
	public static final int LOG_MODE_NONE = 0;
	public static final int LOG_MODE_STRING = 1;
	public static final int LOG_MODE_JSON = 2;
	
	private int mLoaderId;
	private String mUrl;
	private List<NameValuePair> mParameters;
	private MultipartEntity mEntity;
	private int mLogMode = LOG_MODE_NONE;
	
	private OnCompleteListener onCompleteListener;
	
	private Context mAppContext;
	
	public DataLoadThread(Context context, int loaderId, Bundle args, MultipartEntity entity, int logMode) {
		// Keeps only the application context, so a long fetch does not hold on to an Activity
		// context.
		mAppContext = context.getApplicationContext();
		mLoaderId = loaderId;
		// A null Bundle leaves mUrl null, which loadInBackground reports as the empty-url error.
		if (args != null) {			
			mUrl = args.getString(ARGS_API_URL);
			mParameters = (List<NameValuePair>) args.getSerializable(ARGS_PARAMETERS);
		}
		mEntity = entity;
		mLogMode = logMode;
	}
	
	public DataLoadThread(Context context, int loaderId, Bundle args) {
		// Chains with no entity, and the three-argument constructor then applies LOG_MODE_STRING.
		this(context, loaderId, args, null);
	}
	
	public DataLoadThread(Context context, int loaderId, Bundle args, MultipartEntity entity) {
		this(context, loaderId, args, entity, LOG_MODE_STRING);
	}
	
	@Override
	public void run() {
		loadInBackground();
	}

	private void loadInBackground() {
		Result result = new Result();
		result.setStatus(0);
		// Starts true and is cleared on each error path, so the listener can tell a failure from a
		// successful load.
		boolean isSucceed = true;
		try {
			if (StringUtils2.isEmpty(mUrl)) {
				result = DataParser.processError(mAppContext, result, null, mAppContext.getString(R.string.exception_url_is_empty));
				isSucceed = false;
			} else {
				String json = "";
				// Parameters take priority, and the entity is sent only when no parameters were
				// given.
				if (mParameters != null) {
					json = NetworkUtils.fetch(mUrl, mParameters);
				} else if (mEntity != null) {
					json = NetworkUtils.fetch(mUrl, mEntity);
				} else {
					json = NetworkUtils.fetch(mUrl);
				}
				if (StringUtils2.isEmpty(json)) {
					result = DataParser.processError(mAppContext, result, null, mAppContext.getString(R.string.exception_data_get_error));
					isSucceed = false;
				} else {
					result.setRawData(json);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = DataParser.processError(mAppContext, result, e, null);
			isSucceed = false;
		} finally {
			// Logging needs raw data, and only the success branch here sets it.
			if (result.getRawData() != null) {
				if (mLogMode == LOG_MODE_STRING) {
					Logger.i(result.getRawData());
				} else if (mLogMode == LOG_MODE_JSON) {				
					Logger.json(result.getRawData());
				}
			}
			// Runs on this worker thread, not the main thread, whether the load succeeded or
			// failed.
			if (onCompleteListener != null) {				
				onCompleteListener.onCompleteInBackground(mAppContext, isSucceed, mLoaderId, result);
			}
		}
	}
	
	public void setOnCompleteListener(OnCompleteListener onCompleteListener) {
		this.onCompleteListener = onCompleteListener;
	}
	
	public interface OnCompleteListener {
		public void onCompleteInBackground(Context context, boolean isSucceed, int loaderId, Result result);
	}
	
}

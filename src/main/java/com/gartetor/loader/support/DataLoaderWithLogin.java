/*
 * Background loader that sends a multipart entity through NetworkUtils.postEntityWithLogin and
 * returns the raw response in a Result. It reads the URL from a Bundle, and lets an
 * OnLoadingListener take over the whole load. It can sleep before the request and passes non-empty
 * data to an OnCompleteListener on the worker thread. An empty response or any exception becomes
 * an error via DataParser.processError, and exceptions are also appended to a file log. The
 * response is logged in the mode given to the constructor.
 */
package com.gartetor.loader.support;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;

import com.gartetor.FileLogger;
import com.gartetor.core.R;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.Result;
import com.gartetor.util.NetworkUtils;
import com.gartetor.util.StringUtils2;
import com.orhanobut.logger.Logger;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.entity.mime.MultipartEntity;

public class DataLoaderWithLogin extends AsyncTaskLoader<Result> {
	/**
	 * Bundle keys the constructor reads: the URL string and a Serializable name-value list.
	 */
	public static final String ARGS_API_URL = "apiUrl";
	public static final String ARGS_PARAMETERS = "parameters";
	/**
	 * Select how the raw response is logged in the finally block; other values log only the URL.
	 */
	public static final int LOG_MODE_NONE = 0;
	public static final int LOG_MODE_STRING = 1;
	public static final int LOG_MODE_JSON = 2; 

	private Context mContext;
	private String mUrl;
	private List<NameValuePair> mParameters;
	private MultipartEntity mEntity;
	private OnLoadingListener onLoadingListener;
	private OnCompleteListener onCompleteListener;
	private int mLogMode = LOG_MODE_NONE;
	/**
	 * Milliseconds to sleep before the request; values of zero or less skip it.
	 */
	private long delayTime;

	public DataLoaderWithLogin(Context context, Bundle args) {
		this(context, args, null, LOG_MODE_STRING);
	}
	
	public DataLoaderWithLogin(Context context, Bundle args, MultipartEntity entity) {
		this(context, args, entity, LOG_MODE_STRING);
	}
	
	/**
	 * Without a Bundle the URL stays null and each load ends in the url-is-empty error.
	 */
	public DataLoaderWithLogin(Context context, Bundle args, MultipartEntity entity, int logMode) {
		super(context);
		mContext = context.getApplicationContext();
		if (args != null) {
			mUrl = args.getString(ARGS_API_URL);
			mParameters = (List<NameValuePair>) args
					.getSerializable(ARGS_PARAMETERS);
		}
		mEntity = entity;
		mLogMode = logMode;
	}
	
	@Override
	public Result loadInBackground() {
		Result result = new Result();
		result.setStatus(0);

		// When set, this listener does the load itself and its result is returned without URL
		// checks, request or logging.
		if (onLoadingListener != null) {
			onLoadingListener.onLoadingInBackground(this, result);
			return result;
		}
		
		try {
			if (StringUtils2.isEmpty(mUrl)) {
				return DataParser.processError(mContext, result, null,
						mContext.getString(R.string.exception_url_is_empty));
			}
			
			// The sleep runs on the worker thread; if interrupted, the trace is printed and the
			// request proceeds.
			if (delayTime > 0) {
				try {
					Thread.sleep(delayTime);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			// There is a single request path: mEntity is posted with the flag true, whatever the
			// Bundle held besides the URL.
			String rawData = NetworkUtils.postEntityWithLogin(mUrl, mEntity, true);
			
			// An empty or null response becomes an error result here, with a different message
			// resource than a failed request.
			if (StringUtils2.isEmpty(rawData)) {
				return DataParser.processError(mContext, result, null, mContext
						.getString(R.string.exception_data_is_empty));
			} else {
				result.setRawData(rawData);
				if (onCompleteListener != null) {
					onCompleteListener.onCompleteInBackground(mContext, getId(),
							result);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Each failure is written under the "login" tag as a month-day and time stamp, the URL
			// and the exception message on separate lines. It is written before the error result
			// is built.
			FileLogger.log("login", (new SimpleDateFormat("MMdd:HH:mm:ss")).format(new Date()).toString() + "\n"
                    + mUrl + "\n" + e.getMessage() + "\n");
			
			return DataParser.processError(mContext, result, e, null);
		} finally {
			// This block also runs for the early returns inside try, so every attempt with a URL
			// check logs the URL.
			Logger.i("API URL : " + mUrl);
			if (result.getRawData() != null) {
				if (mLogMode == LOG_MODE_STRING) {
					Logger.i(result.getRawData());
				} else if (mLogMode == LOG_MODE_JSON) {
					Logger.json(result.getRawData());
				}
			}
		}

		return result;
	}

	@Override
	protected void onStartLoading() {
		// Forces a new load each time loading starts.
		forceLoad();
	}

	public OnLoadingListener getOnLoadingListener() {
		return onLoadingListener;
	}

	public void setOnLoadingListener(OnLoadingListener onLoadingListener) {
		this.onLoadingListener = onLoadingListener;
	}

	public OnCompleteListener getOnCompleteListener() {
		return onCompleteListener;
	}

	public void setOnCompleteListener(OnCompleteListener onCompleteListener) {
		this.onCompleteListener = onCompleteListener;
	}

	public void setDelayTime(long delayTime) {
		this.delayTime = delayTime;
	}

	public interface OnLoadingListener {
		public void onLoadingInBackground(DataLoaderWithLogin loader, Result result);
	}

	/**
	 * Called on the worker thread with the loader id, only when the response was non-empty.
	 */
	public interface OnCompleteListener {
		public void onCompleteInBackground(Context context, int loaderId,
				Result result);
	}
}

/*
 * Background loader that fetches a raw response string for a URL passed in a Bundle and returns it
 * wrapped in a Result. loadInBackground either hands the whole job to an OnLoadingListener, or
 * checks the URL and optionally sleeps. It then POSTs parameters, POSTs an entity or sends a GET,
 * and feeds an empty response or any exception to DataParser.processError. Successful data goes to
 * the optional OnCompleteListener on the worker thread. The response is logged in the chosen mode.
 */
package com.gartetor.loader.support;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;

import com.gartetor.core.R;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.Result;
import com.gartetor.util.NetworkUtils;
import com.gartetor.util.StringUtils2;
import com.orhanobut.logger.Logger;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.entity.mime.MultipartEntity;

public class DataLoader extends AsyncTaskLoader<Result> {
	/**
	 * Bundle keys the constructor reads: a URL string and a Serializable list of name-value pairs.
	 */
	public static final String ARGS_API_URL = "apiUrl";
	public static final String ARGS_PARAMETERS = "parameters";
	/**
	 * Log modes pick how the raw response is logged in loadInBackground's finally block; any other
	 * value logs only the URL.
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
	 * Milliseconds to sleep before the request; zero or negative skips the sleep.
	 */
	private long delayTime;

	public DataLoader(Context context, Bundle args) {
		this(context, args, null, LOG_MODE_STRING);
	}
	
	public DataLoader(Context context, Bundle args, MultipartEntity entity) {
		this(context, args, entity, LOG_MODE_STRING);
	}
	
	/**
	 * A null Bundle leaves the URL null, so every load returns the url-is-empty error.
	 */
	public DataLoader(Context context, Bundle args, MultipartEntity entity, int logMode) {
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
		// Status 0 is set first, so every path starts from the same status.
		Result result = new Result();
		result.setStatus(0);

		// A set loading listener replaces the whole network path: no URL check, delay, request or
		// logging happens, and the result it fills is returned as is.
		if (onLoadingListener != null) {
			onLoadingListener.onLoadingInBackground(this, result);
			return result;
		}
		
		try {
			if (StringUtils2.isEmpty(mUrl)) {
				return DataParser.processError(mContext, result, null,
						mContext.getString(R.string.exception_url_is_empty));
			}
			
			// Runs on the loader's worker thread; an interruption is printed and the request still
			// goes ahead.
			if (delayTime > 0) {
				try {
					Thread.sleep(delayTime);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			String rawData = null;
			// Parameters take precedence, so an entity is sent only when the Bundle held no
			// parameter list, and GET only when neither exists.
			if (mParameters != null) {
				rawData = NetworkUtils.postParams(mUrl, mParameters);
			} else if (mEntity != null ){
				rawData = NetworkUtils.postEntity(mUrl, mEntity);
			} else {
				rawData = NetworkUtils.httpGet(mUrl);
			}

			// Null or empty responses become an error result, so the complete listener only ever
			// sees non-empty raw data.
			if (StringUtils2.isEmpty(rawData)) {
				return DataParser.processError(mContext, result, null, mContext
						.getString(R.string.exception_data_get_error));
			} else {
				result.setRawData(rawData);
				if (onCompleteListener != null) {
					onCompleteListener.onCompleteInBackground(mContext, getId(),
							result);
				}
			}
		} catch (Exception e) {
			// Any failure, including from the complete listener, becomes an error result built
			// from the exception.
			e.printStackTrace();
			return DataParser.processError(mContext, result, e, null);
		} finally {
			// Finally also runs on the early returns inside try, so the URL is logged even for the
			// empty-URL error.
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
		// Every start triggers a fresh background load; this class keeps no earlier result to
		// reuse.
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
		public void onLoadingInBackground(DataLoader loader, Result result);
	}

	public interface OnCompleteListener {
		public void onCompleteInBackground(Context context, int loaderId,
				Result result);
	}
}

/*
 * Runs an HTTP fetch inside a framework AsyncTaskLoader and returns a Result holding either the
 * raw response text or an error from DataParser.processError. The url and the optional parameters
 * come from the Bundle keys ARGS_API_URL and ARGS_PARAMETERS. An OnLoadingListener, when set,
 * replaces the built-in fetch entirely. An OnCompleteListener is called on the background thread
 * only after a non-empty response. On every path that enters the fetch, the url and any raw data
 * are logged according to the log mode.
 */
package com.gartetor.loader;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.os.Bundle;

import com.gartetor.core.R;
import com.gartetor.d.NetworkUtils;
import com.gartetor.d.StringUtils2;
import com.orhanobut.logger.Logger;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.entity.mime.MultipartEntity;

public class DataLoader extends AsyncTaskLoader<Result> {

	public static final String ARGS_API_URL = "apiUrl";
	public static final String ARGS_PARAMETERS = "parameters";

	public static final int LOG_MODE_NONE = 0;
	public static final int LOG_MODE_STRING = 1;
	public static final int LOG_MODE_JSON = 2;

	private String mUrl;
	private List<NameValuePair> mParameters;
	private MultipartEntity mEntity;
	private int mLogMode = LOG_MODE_NONE;

	private OnLoadingListener onLoadingListener;
	private OnCompleteListener onCompleteListener;

	private Context mContext;

	public DataLoader(Context context, Bundle args, MultipartEntity entity, int logMode) {
		super(context);
		// Keeps only the application context, so the loader does not retain an Activity context.
		mContext = context.getApplicationContext();
		// A null Bundle leaves mUrl null, which loadInBackground reports as the empty-url error.
		if (args != null) {
			mUrl = args.getString(ARGS_API_URL);
			mParameters = (List<NameValuePair>) args.getSerializable(ARGS_PARAMETERS);
		}
		mEntity = entity;
		mLogMode = logMode;
	}

	public DataLoader(Context context, Bundle args) {
		// Chains with no entity, and the three-argument constructor then applies LOG_MODE_STRING.
		this(context, args, null);
	}

	public DataLoader(Context context, Bundle args, MultipartEntity entity) {
		this(context, args, entity, LOG_MODE_STRING);
	}

	@Override
	public Result loadInBackground() {
		Result result = new Result();
		result.setStatus(0);
		// The listener fills result itself. The network fetch, the logging and the
		// OnCompleteListener are all skipped.
		if (onLoadingListener != null) {
			onLoadingListener.onLoadingInBackground(this, result);
			return result;
		}
		try {
			if (StringUtils2.isEmpty(mUrl)) {
				return DataParser.processError(mContext, result, null, mContext.getString(R.string.exception_url_is_empty));
			}
			String json = "";
			// Parameters take priority, and the entity is sent only when no parameters were given.
			if (mParameters != null) {
				json = NetworkUtils.fetch(mUrl, mParameters);
			} else if (mEntity != null) {
				json = NetworkUtils.fetch(mUrl, mEntity);
			} else {
				json = NetworkUtils.fetch(mUrl);
			}
			if (StringUtils2.isEmpty(json)) {
				return DataParser.processError(mContext, result, null, mContext.getString(R.string.exception_data_get_error));
			}
			result.setRawData(json);
			// Reached only after a non-empty response. The error paths return before this point,
			// so the listener never sees them.
			if (onCompleteListener != null) {
				onCompleteListener.onCompleteInBackground(getId(), result);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return DataParser.processError(mContext, result, e, null);
		} finally {
			// The finally block runs on every exit from the try, including error returns and
			// exceptions, so the url is logged even when the fetch fails.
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
		// Every start reloads instead of reusing a previous Result.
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

	public interface OnLoadingListener {
		public void onLoadingInBackground(DataLoader loader, Result result);
	}

	public interface OnCompleteListener {
		public void onCompleteInBackground(int id, Result result);
	}

}

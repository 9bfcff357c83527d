/*
 * Background loader that fetches a URL with GET and deserializes the response into TMsgList
 * parameterized by the caller's class. Only the "url" entry of the Bundle is read, and cookie
 * handling follows the supportCookie flag. An empty URL, an empty response or an exception becomes
 * a TMsgList with result 0 and an error message.
 */
package com.gartetor.loader;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;

import com.chaoxing.core.util.StringHelper;
import com.gartetor.common.GsonFactory;
import com.gartetor.core.R;
import com.gartetor.d.BitmapUtils;
import com.gartetor.d.NetworkUtils;
import com.gartetor.to.TMsgList;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

@Deprecated
public class MsgListLoader<T> extends AsyncTaskLoader<TMsgList<T>>{

	private String mUrl;
	
	@SuppressWarnings("rawtypes")
	private Class mClazz;
	private Context mContext;
	private boolean mSupportCookie;
	
	@SuppressWarnings("rawtypes")
	public MsgListLoader(Context context, Bundle args, Class clazz, boolean supportCookie) {
		super(context);
		this.mContext = context;
		// Any "nameValuePairs" in the bundle are ignored, because this loader never posts.
		mUrl = args.getString("url");
		mClazz = clazz;
		this.mSupportCookie = supportCookie;
	}

	@Override
	public TMsgList<T> loadInBackground() {
		TMsgList<T> t = null;
		try {
			if (StringHelper.isEmpty(mUrl)) {
				return generateErrorResult(mContext, 
						null, 
						mContext.getString(R.string.exception_url_is_empty));
			}
			
			String json = NetworkUtils.getWithCookies(mUrl, mSupportCookie);
			
			// An empty response uses the exception_data_is_empty text rather than the
			// data_get_error text that DepDataLoader uses.
			if (StringHelper.isEmpty(json)) {
				return generateErrorResult(mContext, 
						null, 
						mContext.getString(R.string.exception_data_is_empty));
			}
			// TMsgList<clazz> makes Gson build the items as instances of the caller's class.
			ParameterizedType type = type(TMsgList.class, mClazz);
			t = GsonFactory.getGson().fromJson(json, type);
		} catch (Exception e) {
			e.printStackTrace();
			t = generateErrorResult(mContext, e, null);
		}
		return t;
	}
	
	private TMsgList<T> generateErrorResult(Context context, Exception e, String message) {
		TMsgList<T> t = new TMsgList<T>();
		t.setResult(0);
		if (e != null) {
			// The exception text here comes from BitmapUtils.getErrorMsg, while the other loaders
			// call getErrorMessage.
			t.setErrorMsg(BitmapUtils.getErrorMsg(context, e));
		} else {
			t.setErrorMsg(message);
		}
		return t;
	}
	
	@Override
	protected void onStartLoading() {
		// Every start forces a fresh request instead of delivering a cached result.
		forceLoad();
	}
	/**
	 * Builds the parameterized type raw&lt;args&gt; for generic deserialization.
	 */
	static ParameterizedType type(final Class raw, final Type... args) {
		return new ParameterizedType() {
			public Type getRawType() { return raw; }
			public Type[] getActualTypeArguments() { return args; }
			public Type getOwnerType() { return null; }
		};
	}
}

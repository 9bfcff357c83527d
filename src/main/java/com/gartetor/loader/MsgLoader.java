/*
 * Background loader that sends either a GET or a form POST and deserializes the response into TMsg
 * parameterized by the caller's class. Form fields come from the "nameValuePairs" entry of the
 * Bundle; without them a GET is sent. Failures built locally carry ERROR_NET as their result code
 * instead of the 0 the other loaders use, so callers can tell them apart from a result read out of
 * the response.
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
import com.gartetor.to.TMsg;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;

import org.apache.http.NameValuePair;

@Deprecated
public class MsgLoader<T> extends AsyncTaskLoader<TMsg<T>>{

	private String mUrl;
	private List<NameValuePair> mNameValuePairs;
	private boolean mSaveCookies;
	private boolean mParaUnEncodeUTF_8;

	@SuppressWarnings("rawtypes")
	private Class mClazz;
	private Context mContext;
	
	@SuppressWarnings("rawtypes")
	public MsgLoader(Context context, Bundle args, Class clazz, boolean saveCookies) {
		super(context);
		mContext = context;
		mUrl = args.getString("url");
		mNameValuePairs = (List) args.getSerializable("nameValuePairs");
		mClazz = clazz;
		mSaveCookies = saveCookies;
	}
	
	@SuppressWarnings("rawtypes")
	public MsgLoader(Context context, Bundle args, Class clazz, boolean saveCookies, boolean paraUnEncodeUTF_8) {
		super(context);
		mContext = context;
		mUrl = args.getString("url");
		mNameValuePairs = (List) args.getSerializable("nameValuePairs");
		mClazz = clazz;
		mSaveCookies = saveCookies;
		mParaUnEncodeUTF_8 = paraUnEncodeUTF_8;
	}

	@Override
	public TMsg<T> loadInBackground() {
		TMsg<T> t = null;
		try {
			if (StringHelper.isEmpty(mUrl)) {
				return generateErrorResult(mContext, 
						null, 
						mContext.getString(R.string.exception_url_is_empty));
			}
			
			String json = null;
			// There is no multipart path, so a bundle without form fields always leads to a GET.
			if (mNameValuePairs == null) {
				json = NetworkUtils.getWithCookies(mUrl, mSaveCookies);
			} else {
				json = NetworkUtils.post(mUrl, mNameValuePairs, mSaveCookies, mParaUnEncodeUTF_8);
			}
			
			// Empty response text is reported with exception_data_is_empty; a response that Gson
			// parses to null is returned as it is.
			if (StringHelper.isEmpty(json)) {
				return generateErrorResult(mContext, 
						null, 
						mContext.getString(R.string.exception_data_is_empty));
			}
			ParameterizedType type = type(TMsg.class, mClazz);
			t = GsonFactory.getGson().fromJson(json, type);
		} catch (Exception e) {
			e.printStackTrace();
			t = generateErrorResult(mContext, e, null);
		}
		return t;
	}
	
	private TMsg<T> generateErrorResult(Context context, Exception e, String message) {
		TMsg<T> t = new TMsg<T>();
		// Because ERROR_NET is -20, a check for result 1 treats it as failure, and code that tests
		// only for 0 does not match it.
		t.setResult(ERROR_NET);
		if (e != null) {
			t.setErrorMsg(BitmapUtils.getErrorMessage(context, e));
		} else {
			t.setErrorMsg(message);
		}
		return t;
	}
	
	/**
	 * 返回错误，不是json中携带的
	 */
	public static final int ERROR_NET = -20;
	
	@Override
	protected void onStartLoading() {
		// Every start forces a new request, so no earlier result is delivered from cache.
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

/*
 * Fetches a JSON response on a loader background thread and parses it with Gson into a
 * TDataListNew of the element class passed in. The url and the optional name-value pairs come from
 * the Bundle. loadInBackground fetches with or without the pairs, then deserializes through the
 * runtime type built by type. An empty url, an empty response or an exception comes back as a
 * generateErrorResult value with result 0 and a message, never as a thrown exception.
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
import com.gartetor.to.TDataListNew;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;

import org.apache.http.NameValuePair;

@Deprecated
public class DataListLoaderNew<T> extends AsyncTaskLoader<TDataListNew<T>> {

	private Context mContext;
	private String mUrl;
	private List<NameValuePair> mNameValuePairs;
	private Class mClazz;
	private boolean mSaveCookies;
	private boolean mParaUnEncodeUTF_8;
	
	public DataListLoaderNew(Context context, Bundle args, Class clazz, boolean saveCookies) {
		super(context);
		mContext = context;
		mUrl = args.getString("url");
		mNameValuePairs = (List<NameValuePair>) args.getSerializable("nameValuePairs");
		mClazz = clazz;
		mSaveCookies = saveCookies;
	}
	
	public DataListLoaderNew(Context context, Bundle args, Class clazz, boolean saveCookies, boolean paraUnEncodeUTF_8) {
		super(context);
		mContext = context;
		mUrl = args.getString("url");
		mNameValuePairs = (List<NameValuePair>) args.getSerializable("nameValuePairs");
		mClazz = clazz;
		mSaveCookies = saveCookies;
		mParaUnEncodeUTF_8 = paraUnEncodeUTF_8;
	}
	
	@Override
	public TDataListNew<T> loadInBackground() {
		try {
			if (StringHelper.isEmpty(mUrl)) {
				return generateErrorResult(mContext, null, mContext.getString(R.string.exception_url_is_empty));
			}
			
			String json = "";
			// Without pairs only the cookie flag is used. mParaUnEncodeUTF_8 affects only the
			// fetch with pairs.
			if (mNameValuePairs == null) {				
				json = NetworkUtils.fetchWithCookies(mUrl, mSaveCookies);
			} else {
				json = NetworkUtils.fetch(mUrl, mNameValuePairs, mSaveCookies, mParaUnEncodeUTF_8);
			}
			if (StringHelper.isEmpty(json)) {
				return generateErrorResult(mContext, null, mContext.getString(R.string.exception_data_is_empty));
			}
			// Builds TDataListNew<mClazz> at runtime, for example TDataListNew<Foo> for Foo.class,
			// because T is erased. Unlike DataListLoader, the parsed data is returned as Gson left
			// it and may hold nulls.
			ParameterizedType type = type(TDataListNew.class, mClazz);
			TDataListNew<T> result = GsonFactory.getGson().fromJson(json, type);
			return result;
		} catch (Exception e) {
			e.printStackTrace();
			return generateErrorResult(mContext, e, null);
		}
	}
	
	/**
	 * When both are given, the exception's message text takes priority over errorMsg.
	 */
	private TDataListNew<T> generateErrorResult(Context context, Exception e, String errorMsg) {
		TDataListNew<T> result = new TDataListNew<T>();
		result.setResult(0);
		if (e != null) {
			result.setMsg(BitmapUtils.getErrorMessageText(context, e));			
		} else {
			result.setMsg(errorMsg);
		}
		return result;
	}
	
	@Override
	protected void onStartLoading() {
		// Each start triggers a new network load rather than reusing a previous result.
		forceLoad();
	}
	
	static ParameterizedType type(final Class raw, final Type... args) {
		return new ParameterizedType() {
			public Type getRawType() {
				return raw;
			}

			public Type[] getActualTypeArguments() {
				return args;
			}

			public Type getOwnerType() {
				return null;
			}
		};
	}
	
}

/*
 * Background loader that requests a URL and deserializes the JSON response into TData
 * parameterized by the caller's class. The URL and optional form fields come from a Bundle; a
 * multipart entity can be passed to the constructor instead. Every failure, whether an empty URL,
 * an empty response, a null parse or an exception, is returned as a TData with result 0 and an
 * error message rather than thrown.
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
import com.gartetor.d.StringUtils2;
import com.gartetor.to.TData;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.entity.mime.MultipartEntity;

@Deprecated
public class DepDataLoader<T> extends AsyncTaskLoader<TData<T>>{

	private String mUrl;
	private List<NameValuePair> mNameValuePairs;
	private boolean mSaveCookies;
	private boolean mParaUnEncodeUTF_8;

	@SuppressWarnings("rawtypes")
	private Class mClazz;
	private Context mContext;
	private MultipartEntity mEntity;
	
	@SuppressWarnings("rawtypes")
	public DepDataLoader(Context context, Bundle args, Class clazz, boolean saveCookies) {
		super(context);
		mContext = context;
		mUrl = args.getString("url");
		mNameValuePairs = (List) args.getSerializable("nameValuePairs");
		mClazz = clazz;
		mSaveCookies = saveCookies;
	}
	
	@SuppressWarnings("rawtypes")
	public DepDataLoader(Context context, Bundle args, MultipartEntity entity, Class clazz, boolean saveCookies) {
		super(context);
		mContext = context;
		mUrl = args.getString("url");
		mNameValuePairs = (List) args.getSerializable("nameValuePairs");
		mEntity = entity;
		mClazz = clazz;
		mSaveCookies = saveCookies;
	}
	
	
	@SuppressWarnings("rawtypes")
	public DepDataLoader(Context context, Bundle args, Class clazz, boolean saveCookies, boolean paraUnEncodeUTF_8) {
		super(context);
		mContext = context;
		mUrl = args.getString("url");
		mNameValuePairs = (List) args.getSerializable("nameValuePairs");
		mClazz = clazz;
		mSaveCookies = saveCookies;
		mParaUnEncodeUTF_8 = paraUnEncodeUTF_8;
	}

	@Override
	public TData<T> loadInBackground() {
		TData<T> t = null;
		String json = null;
		try {
			if (StringUtils2.isEmpty(mUrl)) {
				return generateErrorResult(mContext,
						null,
						mContext.getString(R.string.exception_url_is_empty));
			}
			
			// Priority is form POST, then multipart POST, then GET; the cookie flag goes to each
			// of the three calls.
			if (mNameValuePairs != null) {
				json = NetworkUtils.post(mUrl, mNameValuePairs, mSaveCookies, mParaUnEncodeUTF_8);
			} else if(mEntity != null) {
				json = NetworkUtils.postMultipart(mUrl, mEntity, mSaveCookies);
			} else {
				json = NetworkUtils.getWithCookies(mUrl, mSaveCookies);
			}
			
			if (StringHelper.isEmpty(json)) {
				return generateErrorResult(mContext, 
						null, 
						mContext.getString(R.string.exception_data_get_error));
			}
			ParameterizedType type = type(TData.class, mClazz);
			t = GsonFactory.getGson().fromJson(json, type);
			// A null from Gson, such as for the JSON literal null, is reported with the same text
			// as an empty response.
			if (t == null) {
				t = generateErrorResult(mContext, 
						null, 
						mContext.getString(R.string.exception_data_get_error));
			}
	
		} catch (Exception e) {
			e.printStackTrace();
			t = generateErrorResult(mContext, e, null);
		}
		
		// The early returns above skip this line; on the exception path json is still attached,
		// and it is null if the request failed before a response arrived.
		t.setJson(json);
		return t;
	}
	
	/**
	 * Protected, so a subclass can override how error results are built; result 0 marks the
	 * failure.
	 */
	protected TData<T> generateErrorResult(Context context, Exception e, String message) {
		TData<T> t = new TData<T>();
		t.setResult(0);
		if (e != null) {
			t.setErrorMsg(BitmapUtils.getErrorMessage(context, e));
		} else {
			t.setErrorMsg(message);
		}
		return t;
	}
	
	@Override
	protected void onStartLoading() {
		// Forcing a load on every start means no earlier result is reused, so each start triggers
		// a new network request.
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

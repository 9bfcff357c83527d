/*
 * Fetches a JSON list response over HTTP on a loader background thread and parses it with Gson
 * into a TDataList of the element class given at construction. The constructors read the url and
 * the optional name-value pairs from the Bundle. loadInBackground chooses a fetch method by which
 * request data is present, then deserializes through the runtime type built by type. After parsing
 * it fills in empty data and list objects, so callers get non-null containers. An empty url, an
 * empty body or a thrown exception becomes an error result from generateErrorResult rather than an
 * exception.
 */
package com.gartetor.loader;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;

import com.gartetor.common.GsonFactory;
import com.gartetor.core.R;
import com.gartetor.d.BitmapUtils;
import com.gartetor.d.NetworkUtils;
import com.gartetor.d.StringUtils;
import com.gartetor.d.StringUtils2;
import com.gartetor.to.TDataList;
import com.gartetor.to.TList;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.entity.mime.MultipartEntity;

@Deprecated
public class DataListLoader<T> extends AsyncTaskLoader<TDataList<T>> {

	protected Context mContext;
	protected String mUrl;
	protected List<NameValuePair> mNameValuePairs;
	protected MultipartEntity mEntity;
	private Class mClazz;
	protected boolean mSaveCookies;
	protected boolean mParaUnEncodeUTF_8;

	public DataListLoader(Context context, Bundle args, Class clazz, boolean saveCookies) {
		super(context);
		mContext = context;
		mUrl = args.getString("url");
		// A missing "nameValuePairs" key leaves this null, and loadInBackground then uses the
		// entity fetch or the plain cookie fetch instead.
		mNameValuePairs = (List<NameValuePair>) args.getSerializable("nameValuePairs");
		mClazz = clazz;
		mSaveCookies = saveCookies;
	}
	
	public DataListLoader(Context context, Bundle args, MultipartEntity entity, Class clazz, boolean saveCookies) {
		super(context);
		mContext = context;
		mUrl = args.getString("url");
		mNameValuePairs = (List<NameValuePair>) args.getSerializable("nameValuePairs");
		mEntity = entity;
		mClazz = clazz;
		mSaveCookies = saveCookies;
	}
	
	public DataListLoader(Context context, Bundle args, Class clazz, boolean saveCookies, boolean paraUnEncodeUTF_8) {
		super(context);
		mContext = context;
		mUrl = args.getString("url");
		mNameValuePairs = (List<NameValuePair>) args.getSerializable("nameValuePairs");
		mClazz = clazz;
		mSaveCookies = saveCookies;
		mParaUnEncodeUTF_8 = paraUnEncodeUTF_8;
	}
	
	@Override
	public TDataList<T> loadInBackground() {
		try {
			if (StringUtils2.isEmpty(mUrl)) {
				return generateErrorResult(mContext, null, mContext.getString(R.string.exception_url_is_empty));
			}

			String json = "";
			// Pairs take priority over the entity, so when both are set the entity is never sent.
			if (mNameValuePairs != null) {
				json = NetworkUtils.fetch(mUrl, mNameValuePairs, mSaveCookies, mParaUnEncodeUTF_8);
			} else {
				if (null != mEntity) {
					json = NetworkUtils.fetchWithEntity(mUrl, mEntity, mSaveCookies);
				} else {
					json = NetworkUtils.fetchWithCookies(mUrl, mSaveCookies);
				}
			}
			if (StringUtils.isEmpty(json)) {
				return generateErrorResult(mContext, null, mContext.getString(R.string.exception_data_get_error));
			}
			// For mClazz = Foo.class this stands for TDataList<Foo>, which Gson needs because T is
			// erased at runtime.
			ParameterizedType type = type(TDataList.class, mClazz);
			TDataList<T> result = GsonFactory.getGson().fromJson(json, type);
			// Together with the list check below, this makes result.getData().getList() non-null,
			// so callers can iterate an empty list when the JSON has no data or no list.
			if (result.getData() == null) {
				result.setData(new TList<T>());
			}
			List<T> list = result.getData().getList();
			if (list == null) {
				result.getData().setList(new ArrayList<T>());
			}
			return result;
		} catch (Exception e) {
			e.printStackTrace();
			return generateErrorResult(mContext, e, null);
		}
	}

	/**
	 * Subclasses may override this. The exception's message takes priority over errorMsg, and
	 * result 0 marks the failure.
	 */
	protected TDataList<T> generateErrorResult(Context context, Exception e, String errorMsg) {
		TDataList<T> result = new TDataList<T>();
		result.setResult(0);
		if (e != null) {
			result.setErrorMsg(BitmapUtils.getErrorMessage(context, e));
		} else {
			result.setErrorMsg(errorMsg);
		}
		return result;
	}
	
	@Override
	protected void onStartLoading() {
		// Starts a fresh load on every start instead of delivering an earlier result.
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

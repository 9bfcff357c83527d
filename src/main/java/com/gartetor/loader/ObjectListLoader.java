/*
 * Background loader that fetches JSON like DepDataLoader and builds a TDataList in two stages.
 * First the whole response is read into TDataList for its envelope fields. Then mField picks out
 * the list: mField[0] names a nested object that is read as a TList, or is blank to use the top
 * level, and mField[1] names the array inside, which is read as a List of the caller's class.
 * Failures become a TDataList with result 0 and an error message.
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
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.entity.mime.MultipartEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class ObjectListLoader<T> extends AsyncTaskLoader<TDataList<T>>{

	private String mUrl;
	private List<NameValuePair> mNameValuePairs;
	private boolean mSaveCookies;
	private boolean mParaUnEncodeUTF_8;

	@SuppressWarnings("rawtypes")
	private Class mClazz;
	private Context mContext;
	private MultipartEntity mEntity;
	private String[] mField;
	
	/**
	 * Delegates with a null entity, so requests are form POST or GET.
	 */
	public ObjectListLoader(Context context, Bundle args, Class clazz, String[] field , boolean saveCookies) {
		this(context, args, null,clazz, field, saveCookies);
	}
	
	@SuppressWarnings("rawtypes")
	public ObjectListLoader(Context context, Bundle args, Class clazz, String[] field , boolean saveCookies,boolean paraUnEncodeUTF_8) {
		// Set after delegation because the delegated constructor has no parameter for this flag.
		this(context, args, null,clazz, field, saveCookies);
		mParaUnEncodeUTF_8 = paraUnEncodeUTF_8;
	}
	
	@SuppressWarnings("rawtypes")
	public ObjectListLoader(Context context, Bundle args, MultipartEntity entity, Class clazz, String[] field , boolean saveCookies) {
		super(context);
		mContext = context;
		mUrl = args.getString("url");
		mNameValuePairs = (List) args.getSerializable("nameValuePairs");
		mEntity = entity;
		mClazz = clazz;
		mField = field;
		mSaveCookies = saveCookies;
	}

	@Override
	public TDataList<T> loadInBackground() {
		TDataList<T> t = null;
		try {
			if (StringUtils2.isEmpty(mUrl)) {
				return generateErrorResult(mContext, 
						null, 
						mContext.getString(R.string.exception_url_is_empty));
			}
			String json = null;
			if (mNameValuePairs != null) {
				json = NetworkUtils.post(mUrl, mNameValuePairs, mSaveCookies, mParaUnEncodeUTF_8);
			}else if(mEntity != null) {
				json = NetworkUtils.postMultipart(mUrl, mEntity, mSaveCookies);
			} else {
				json = NetworkUtils.getWithCookies(mUrl, mSaveCookies);
			}
			
			if (StringUtils.isEmpty(json)) {
				return generateErrorResult(mContext, 
						null, 
						mContext.getString(R.string.exception_data_get_error));
			}
			
			// Read with the raw class, so the envelope's data field is not typed to clazz; it is
			// replaced at the end with the list built below.
			t = parseData(json, TDataList.class);
			
			TList<T> list = null;
			// mField needs at least two entries; with {"data","list"} and
			// {"result":1,"data":{"list":[...]}}, json becomes the data object's text and the
			// array is read from its "list" key, while {"","list"} reads "list" from the top
			// level.
			if(!StringUtils2.isBlank(mField[0])) {
				// the list field is then read from this nested object
				json = new JSONObject(json).optString(mField[0]);
				list = parseData(json, TList.class);
			}else {
				list = new TList<T>();
			}
			// optString yields an empty string for a missing key, and Gson turns that into a null
			// list rather than failing.
			String listJson = new JSONObject(json).optString(mField[1]);
			list.setList(parseListData(listJson, mClazz));
			t.setData(list);
		} catch (Exception e) {
			e.printStackTrace();
			t = generateErrorResult(mContext, e, null);
		}
		return t;
	}
	
	private TList<T> parseList(String json) {
		return new TList<T>();
	}
	
	private TDataList<T> parseObject(String json) {
		// Reads result, msg and errorMsg with the defaults of optInt and optString; malformed JSON
		// is only logged and a TDataList with unset fields is returned.
		TDataList<T> t = new TDataList<T>();
		try {
			JSONObject jsonObject = new JSONObject(json);
			t.setResult(jsonObject.optInt("result"));
			t.setMsg(jsonObject.optString("msg"));
			t.setErrorMsg(jsonObject.optString("errorMsg"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return t;
	}
	
	private TDataList<T> generateErrorResult(Context context, Exception e, String message) {
		TDataList<T> t = new TDataList<T>();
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
		forceLoad();
	}
	
	public static <T> List<T> parseListData(String json, Class<T> t) throws JSONException {
		// Ptype supplies List<t>, so each element is built as an instance of t instead of a
		// generic map.
		Ptype<T> pt = new Ptype<T>(t);
		Type ptt = (Type)pt;
		return (List) GsonFactory.getGson().fromJson(json, ptt);
	}
	
	/**
	 * ParameterizedType fixed to List with the wrapped class as its only type argument and no
	 * owner.
	 */
	private static class Ptype<X> implements ParameterizedType {
		private Class<?> wrapped;
		
		@Override
		public Type[] getActualTypeArguments() {
			return new Type[] {wrapped};
		}

		@Override
		public Type getOwnerType() {
			return null;
		}

		@Override
		public Type getRawType() {
			return List.class;
		}

		public Ptype(Class<X> wrapped) {
			this.wrapped = wrapped;
		}
	}
	
	/**
	 * Reads into the raw class t, so any generic fields inside it are not typed to a specific
	 * element class.
	 */
	public static <T> T parseData(String json, Class<T> t) throws JSONException{
		return GsonFactory.getGson().fromJson(json, t);
	}
}

/*
 * Fetches a JSON response from a URL and deserializes it with Gson into a TMsg of the given type,
 * using Android's AsyncTask. doInBackground calls fetchData, and onPostExecute passes the result
 * to the listener only when both the listener and the context are non-null. When the requested
 * type is org.json's JSONObject, the msg value is replaced by one parsed with org.json from the
 * response's msg field. An empty URL, an empty response or any exception gives a TMsg with result
 * 0 and an error message.
 */
package com.gartetor.task;

import android.content.Context;
import android.os.AsyncTask;

import com.chaoxing.core.util.StringHelper;
import com.gartetor.common.GsonFactory;
import com.gartetor.core.R;
import com.gartetor.util.BitmapUtils;
import com.gartetor.util.NetworkUtils;
import com.gartetor.to.TMsg;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

/**
 * 包含Msg结构的Json数据获取
 */

public class TMsgTask<T> extends AsyncTask<String, Void, TMsg<T>> {

    private Context context;

    private String url;

    private List<NameValuePair> params;

    private Class dataType;

    private boolean useCache;

    private boolean useSecure;

    private TaskListener listener;

    public TMsgTask(Context context, String url, Class dataType) {
        this(context, url, dataType, null);
    }

    public TMsgTask(Context context, String url, Class dataType, TaskListener listener) {
        this(context, url, null, dataType, listener);
    }

    public TMsgTask(Context context, String url,
                    List<NameValuePair> params, Class dataType, TaskListener listener) {
        this(context, url, params, dataType, false, listener);
    }

    public TMsgTask(Context context, String url,
                    List<NameValuePair> params, Class dataType, boolean useCache, TaskListener listener) {
        this(context, url, params, dataType, useCache, false, listener);
    }

    /**
     * The other constructors default params to null, both flags to false and listener to null. The
     * context is stored as given.
     */
    public TMsgTask(Context context, String url,
                    List<NameValuePair> params, Class dataType, boolean useCache, boolean useSecure, TaskListener listener) {
        super();
        this.context = context;
        this.url = url;
        this.params = params;
        this.dataType = dataType;
        this.useCache = useCache;
        this.useSecure = useSecure;
        this.listener = listener;
    }

    /**
     * Failure marker: result 0, with the exception's message preferred over the error string.
     */
    private TMsg<T> buildErrorMsg(Context context, Exception e, String error) {
        TMsg<T> result = new TMsg<T>();
        result.setResult(0);
        if (e != null) {
            result.setErrorMsg(BitmapUtils.getErrorMessage(context, e));
        } else {
            result.setErrorMsg(error);
        }
        return result;
    }

    /**
     * Describes TMsg<dataType> for Gson, which cannot learn the type argument from a class
     * literal. The owner type is null.
     */
    static ParameterizedType parameterizedType(final Class raw, final Type... args) {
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

    @Override
    protected void onPreExecute() {
        if (listener != null) {
            listener.onPreExecute();
        }
    }

    @Override
    protected void onProgressUpdate(Void... values) {
        notifyProgress(values);
    }

    @Override
    protected void onPostExecute(TMsg<T> result) {
        notifyResult(result);
    }

    @Override
    protected TMsg<T> doInBackground(String... params) {
        return fetchData(params);
    }

    protected void notifyProgress(Void... values) {
        if (listener != null) {
            listener.onUpdateProgress(values);
        }
    }

    protected void notifyResult(TMsg<T> result) {
        // Unlike notifyProgress, this also needs a non-null context before calling the listener.
        if (listener != null && context != null) {
            listener.onPostExecute(result);
        }
    }

    /**
     * The execute arguments are unused; url, params and flags come from the fields.
     */
    protected TMsg<T> fetchData(String... strings) {
        TMsg<T> result;
        try {
            if (StringHelper.isEmpty(url)) {
                result = buildErrorMsg(context, null, context.getString(R.string.exception_url_is_empty));
                return result;
            }
            String response;
            // Null params chooses getResponse; useSecure applies only on the getResponseWithParams
            // path.
            if (params == null) {
                response = NetworkUtils.getResponse(url, useCache);
            } else {
                response = NetworkUtils.getResponseWithParams(url, params, useCache, useSecure);
            }
            if (StringHelper.isEmpty(response)) {
                return buildErrorMsg(context, null, context.getString(R.string.exception_data_is_empty));
            }
            ParameterizedType type = TMsgTask.parameterizedType(TMsg.class, dataType);
            result = (TMsg<T>) GsonFactory.getGson().fromJson(response, type);
            // For JSONObject, msg is re-read with org.json. optJSONObject returns null when msg is
            // missing or is not an object, and a malformed response throws a JSONException that is
            // caught below.
            if (dataType == JSONObject.class) {
                result.setMsg((T) new JSONObject(response).optJSONObject("msg"));
            }
        } catch (Exception e) {
            // Covers network, Gson and org.json failures alike.
            e.printStackTrace();
            result = buildErrorMsg(context, e, null);
        }
        return result;
    }
}

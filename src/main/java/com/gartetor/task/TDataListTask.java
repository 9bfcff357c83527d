/*
 * Fetches a JSON response from a URL and deserializes it with Gson into a TDataList of the given
 * element type, using Android's AsyncTask. onPreExecute tells the listener the task has started,
 * and doInBackground calls fetchData. onPostExecute hands the result to notifyResult, which passes
 * it to the listener. Within fetchData, an empty URL, an empty response or any exception becomes a
 * TDataList with result 0 and an error message. The raw response text is also stored on a parsed
 * result.
 */
package com.gartetor.task;

import android.content.Context;
import android.os.AsyncTask;

import com.chaoxing.core.util.StringHelper;
import com.gartetor.common.GsonFactory;
import com.gartetor.core.R;
import com.gartetor.util.BitmapUtils;
import com.gartetor.util.NetworkUtils;
import com.gartetor.to.TDataList;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;

import org.apache.http.NameValuePair;

public class TDataListTask<T> extends AsyncTask<String, Void, TDataList<T>> {

    private Context context;

    private String url;

    private List<NameValuePair> params;

    /**
     * Element type used as the type argument of TDataList when building the Gson target type.
     */
    private Class dataType;

    private boolean useCache;

    private boolean useSecure;

    private TaskListener listener;

    public TDataListTask(Context context, String url, Class dataType) {
        this(context, url, dataType, null);
    }

    public TDataListTask(Context context, String url, Class<T> dataType, TaskListener listener) {
        this(context, url, null, dataType, listener);
    }

    public TDataListTask(Context context, String url,
                         List<NameValuePair> params, Class dataType, TaskListener listener) {
        this(context, url, params, dataType, false, listener);
    }

    public TDataListTask(Context context, String url,
                         List<NameValuePair> params, Class dataType, boolean useCache, TaskListener listener) {
        this(context, url, params, dataType, useCache, false, listener);
    }

    /**
     * The shorter constructors feed this one with null params, false for useCache and useSecure,
     * and a null listener where none is given. Only the application context is kept, so the task
     * holds no Activity.
     */
    public TDataListTask(Context context, String url,
                         List<NameValuePair> params, Class dataType, boolean useCache, boolean useSecure, TaskListener listener) {
        super();
        this.context = context.getApplicationContext();
        this.url = url;
        this.params = params;
        this.dataType = dataType;
        this.useCache = useCache;
        this.useSecure = useSecure;
        this.listener = listener;
    }

    /**
     * Marks failure with result 0. The message comes from the exception when one is given,
     * otherwise from the error string.
     */
    public static <T> TDataList<T> buildErrorList(Context context, Exception e, String error) {
        TDataList<T> result = new TDataList<T>();
        result.setResult(0);
        if (e != null) {
            result.setErrorMsg(BitmapUtils.getErrorMessage(context, e));
        } else {
            result.setErrorMsg(error);
        }
        return result;
    }

    /**
     * Builds a ParameterizedType by hand because a class literal loses generics. For example, raw
     * TDataList.class with args String.class stands for TDataList<String>, with no owner type.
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
    protected void onPostExecute(TDataList<T> result) {
        notifyResult(result);
    }

    @Override
    protected TDataList<T> doInBackground(String... params) {
        return fetchData(params);
    }

    /**
     * The Void array is passed as one Object to onUpdateProgress.
     */
    protected void notifyProgress(Void... values) {
        if (listener != null) {
            listener.onUpdateProgress(values);
        }
    }

    protected void notifyResult(TDataList<T> result) {
        if (listener != null) {
            listener.onPostExecute(result);
        }
    }

    /**
     * Reads the request from fields; the strings given to execute are not used.
     */
    protected TDataList<T> fetchData(String... strings) {
        TDataList<T> result;
        try {
            if (StringHelper.isEmpty(url)) {
                result = buildErrorList(context, null, context.getString(R.string.exception_url_is_empty));
                return result;
            }
            String response;
            // A null params list selects the plain getResponse call. Otherwise params, useCache
            // and useSecure go to getResponseWithParams.
            if (params == null) {
                response = NetworkUtils.getResponse(url, useCache);
            } else {
                response = NetworkUtils.getResponseWithParams(url, params, useCache, useSecure);
            }
            if (StringHelper.isEmpty(response)) {
                return buildErrorList(context, null, context.getString(R.string.exception_data_is_empty));
            }
            ParameterizedType type = TDataListTask.parameterizedType(TDataList.class, dataType);
            result = (TDataList<T>) GsonFactory.getGson().fromJson(response, type);
            result.setJsonData(response);
        } catch (Exception e) {
            e.printStackTrace();
            result = buildErrorList(context, e, null);
        }
        return result;
    }
}

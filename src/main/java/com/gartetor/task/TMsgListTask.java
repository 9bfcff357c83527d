/*
 * Fetches a JSON response from a URL and deserializes it with Gson into a TMsgList of the given
 * element type, using Android's AsyncTask. The listener hears of the start in onPreExecute, and
 * doInBackground calls fetchData. The listener receives the result from onPostExecute through
 * notifyResult. fetchData turns an empty URL, an empty response or any exception into a TMsgList
 * with result 0 and an error message. Only the application context is kept.
 */
package com.gartetor.task;

import android.content.Context;
import android.os.AsyncTask;

import com.chaoxing.core.util.StringHelper;
import com.gartetor.common.GsonFactory;
import com.gartetor.core.R;
import com.gartetor.util.BitmapUtils;
import com.gartetor.util.NetworkUtils;
import com.gartetor.to.TMsgList;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * 包含Msg结构的JsonList数据获取
 */

public class TMsgListTask<T> extends AsyncTask<String, Void, TMsgList<T>> {

    private Context context;

    private String url;

    private List<NameValuePair> params;

    private Class dataType;

    private boolean useCache;

    private boolean useSecure;

    private TaskListener listener;

    public TMsgListTask(Context context, String url, Class dataType) {
        this(context, url, dataType, null);
    }

    public TMsgListTask(Context context, String url, Class dataType, TaskListener listener) {
        this(context, url, null, dataType, listener);
    }

    public TMsgListTask(Context context, String url,
                        List<NameValuePair> params, Class dataType, TaskListener listener) {
        this(context, url, params, dataType, false, listener);
    }

    public TMsgListTask(Context context, String url,
                        List<NameValuePair> params, Class dataType, boolean useCache, TaskListener listener) {
        this(context, url, params, dataType, useCache, false, listener);
    }

    /**
     * The shorter constructors chain here with null params, false for useCache and useSecure, and
     * a null listener where none is given.
     */
    public TMsgListTask(Context context, String url,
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
     * Public and static, so it can be called without an instance. It returns result 0 plus a
     * message taken from the exception if one is present, otherwise from the error string.
     */
    public static <T> TMsgList<T> buildErrorList(Context context, Exception e, String error) {
        TMsgList<T> result = new TMsgList<T>();
        result.setResult(0);
        if (e != null) {
            result.setErrorMsg(BitmapUtils.getErrorMessage(context, e));
        } else {
            result.setErrorMsg(error);
        }
        return result;
    }

    /**
     * Public builder of a ParameterizedType with no owner. For example, TMsgList.class with
     * String.class gives the Gson target TMsgList<String>.
     */
    public static ParameterizedType parameterizedType(final Class raw, final Type... args) {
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
    protected void onPostExecute(TMsgList<T> result) {
        notifyResult(result);
    }

    @Override
    protected TMsgList<T> doInBackground(String... params) {
        return fetchData(params);
    }

    /**
     * values reaches onUpdateProgress as one Object, the array itself.
     */
    protected void notifyProgress(Void... values) {
        if (listener != null) {
            listener.onUpdateProgress(values);
        }
    }

    protected void notifyResult(TMsgList<T> result) {
        if (listener != null) {
            listener.onPostExecute(result);
        }
    }

    /**
     * The strings passed to execute are not read; the request comes from the fields.
     */
    protected TMsgList<T> fetchData(String... strings) {
        TMsgList<T> result;
        try {
            // An empty URL yields an error result with no network call.
            if (StringHelper.isEmpty(url)) {
                result = buildErrorList(context, null, context.getString(R.string.exception_url_is_empty));
                return result;
            }
            String response;
            // Null params picks getResponse, which takes no useSecure flag. Otherwise
            // getResponseWithParams gets all the options.
            if (params == null) {
                response = NetworkUtils.getResponse(url, useCache);
            } else {
                response = NetworkUtils.getResponseWithParams(url, params, useCache, useSecure);
            }
            // An empty body is reported as missing data rather than parsed.
            if (StringHelper.isEmpty(response)) {
                return buildErrorList(context, null, context.getString(R.string.exception_data_is_empty));
            }
            ParameterizedType type = TMsgListTask.parameterizedType(TMsgList.class, dataType);
            result = (TMsgList<T>) GsonFactory.getGson().fromJson(response, type);
        } catch (Exception e) {
            e.printStackTrace();
            result = buildErrorList(context, e, null);
        }
        return result;
    }
}

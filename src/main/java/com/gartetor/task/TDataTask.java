/*
 * Fetches a JSON response from a URL and deserializes it with Gson into a TData holding one value
 * of the given type, using Android's AsyncTask. onPreExecute notifies the listener, and
 * doInBackground runs fetchData. onPostExecute passes the result to the listener through
 * notifyResult. Within fetchData, an empty URL, an empty response or any exception yields a TData
 * with result 0 and an error message instead of a thrown error. The context is kept exactly as
 * passed in.
 */
package com.gartetor.task;

import android.content.Context;
import android.os.AsyncTask;

import com.chaoxing.core.util.StringHelper;
import com.gartetor.common.GsonFactory;
import com.gartetor.core.R;
import com.gartetor.util.BitmapUtils;
import com.gartetor.util.NetworkUtils;
import com.gartetor.to.TData;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;

import org.apache.http.NameValuePair;

public class TDataTask<T> extends AsyncTask<String, Void, TData<T>> {

    private Context context;

    private String url;

    private List<NameValuePair> params;

    private Class dataType;

    private boolean useCache;

    private boolean useSecure;

    private TaskListener listener;

    public TDataTask(Context context, String url, Class dataType) {
        this(context, url, dataType, null);
    }

    public TDataTask(Context context, String url, Class dataType, TaskListener listener) {
        this(context, url, null, dataType, listener);
    }

    public TDataTask(Context context, String url,
                     List<NameValuePair> params, Class dataType, TaskListener listener) {
        this(context, url, params, dataType, false, listener);
    }

    public TDataTask(Context context, String url,
                     List<NameValuePair> params, Class dataType, boolean useCache, TaskListener listener) {
        this(context, url, params, dataType, useCache, false, listener);
    }

    /**
     * The other constructors default params to null, useCache and useSecure to false, and listener
     * to null.
     */
    public TDataTask(Context context, String url,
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
     * Result 0 signals failure. An exception's message, built through BitmapUtils, takes
     * precedence over the error string.
     */
    private TData<T> buildErrorData(Context context, Exception e, String error) {
        TData<T> result = new TData<T>();
        result.setResult(0);
        if (e != null) {
            result.setErrorMsg(BitmapUtils.getErrorMessage(context, e));
        } else {
            result.setErrorMsg(error);
        }
        return result;
    }

    /**
     * Hand-made ParameterizedType so that Gson sees the element type that class literals erase.
     * For example, TData.class with Integer.class means TData<Integer>.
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
    protected void onPostExecute(TData<T> result) {
        notifyResult(result);
    }

    @Override
    protected TData<T> doInBackground(String... params) {
        return fetchData(params);
    }

    /**
     * Hands the Void array to onUpdateProgress as a single Object.
     */
    protected void notifyProgress(Void... values) {
        if (listener != null) {
            listener.onUpdateProgress(values);
        }
    }

    protected void notifyResult(TData<T> result) {
        if (listener != null) {
            listener.onPostExecute(result);
        }
    }

    /**
     * The request comes from the fields; the execute arguments are ignored.
     */
    protected TData<T> fetchData(String... strings) {
        TData<T> result;
        try {
            // An empty URL returns the error before any network call.
            if (StringHelper.isEmpty(url)) {
                result = buildErrorData(context, null, context.getString(R.string.exception_url_is_empty));
                return result;
            }
            String response;
            // Without params, the plain getResponse call is used; useSecure only reaches
            // getResponseWithParams.
            if (params == null) {
                response = NetworkUtils.getResponse(url, useCache);
            } else {
                response = NetworkUtils.getResponseWithParams(url, params, useCache, useSecure);
            }
            if (StringHelper.isEmpty(response)) {
                return buildErrorData(context, null, context.getString(R.string.exception_data_is_empty));
            }
            ParameterizedType type = TDataTask.parameterizedType(TData.class, dataType);
            result = (TData<T>) GsonFactory.getGson().fromJson(response, type);
        } catch (Exception e) {
            e.printStackTrace();
            result = buildErrorData(context, e, null);
        }
        return result;
    }
}

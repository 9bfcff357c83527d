/*
 * Requests a list of integer counts from the URL in the first parameter and parses it with
 * JsonParser. Each count is published to the listener as its own progress update, in the order the
 * parser produced them. The parser's boolean is then passed on through onPostExecute. Callbacks
 * are dropped when no listener is set.
 */
package com.gartetor.wenhuatong.logic;

import com.gartetor.task.AsyncTaskListener;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.util.L;
import com.gartetor.wenhuatong.util.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取日历文化数量任务
 */
public class CalendarInfoLoadTask extends MyAsyncTask<String, Integer, Boolean> {

    private static final String TAG = CalendarInfoLoadTask.class.getSimpleName();

    private AsyncTaskListener asyncTaskListener;

    @Override
    protected Boolean doInBackground(String... params) {
        List<Integer> CultureCounts = new ArrayList<Integer>();
        String requestDataUrl = params[0];
        L.i(TAG, requestDataUrl);

        // A listener that relies on position must count the updates it receives, since a count
        // arrives without its index; an empty list produces no progress calls.
        boolean reslut = JsonParser.getCultureCounts(requestDataUrl, CultureCounts);
        for (Integer count : CultureCounts) {
            this.publishProgress(count);
        }
        return reslut;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        if (asyncTaskListener != null) {
            // values[0] is the single Integer published by that call.
            asyncTaskListener.onUpdateProgress(values[0]);
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (asyncTaskListener != null) {
            asyncTaskListener.onPreExecute();
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if (asyncTaskListener != null) {
            asyncTaskListener.onPostExecute(result);
        }
    }

    @Override
    public AsyncTaskListener getAsyncTaskListener() {
        return asyncTaskListener;
    }

    @Override
    public void setAsyncTaskListener(AsyncTaskListener asyncTaskListener) {
        this.asyncTaskListener = asyncTaskListener;
    }
}

/*
 * Fetches the area list from the URL passed as the first execute parameter and parses it through
 * JsonParser into a local list. Each area then goes to the listener as its own progress update,
 * and the parser's boolean goes to onPostExecute. Every listener call is guarded by a null check,
 * so the task runs without a listener but reports nothing. The listener has to be set before
 * execute for onPreExecute to reach it.
 */
package com.gartetor.wenhuatong.logic;

import com.gartetor.task.AsyncTaskListener;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.util.L;
import com.gartetor.wenhuatong.document.FocusAreaInfo;
import com.gartetor.wenhuatong.util.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取地区列表任务
 */
public class AreasInfoLoadTask extends MyAsyncTask<String, FocusAreaInfo, Boolean> {

    private static final String TAG = AreasInfoLoadTask.class.getSimpleName();

    private AsyncTaskListener asyncTaskListener;

    @Override
    protected Boolean doInBackground(String... params) {
        List<FocusAreaInfo> AreaInfoList = new ArrayList<FocusAreaInfo>();
        String requestDataUrl = params[0];
        L.i(TAG, requestDataUrl);
        // The list is fully parsed before anything is published, so the listener receives areas
        // only after the whole response is read, in list order; an empty list means no progress
        // calls at all.
        boolean reslut = JsonParser.getAreadInfos(requestDataUrl, AreaInfoList);
        for (FocusAreaInfo CorpInfo : AreaInfoList) {
            this.publishProgress(CorpInfo);
        }
        return reslut;
    }

    @Override
    protected void onProgressUpdate(FocusAreaInfo... values) {
        super.onProgressUpdate(values);
        if (asyncTaskListener != null) {
            // One area is published per call, so values[0] is the only entry.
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

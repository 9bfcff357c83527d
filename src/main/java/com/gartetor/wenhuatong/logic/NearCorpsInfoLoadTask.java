/*
 * Fetches nearby organisations from the URL in the first parameter, using
 * JsonParser.getNearCorpInfoList rather than the plain organisation-list parser. The resulting
 * CorpInfo objects are published to the listener one per progress update, in list order. The
 * parser's boolean then goes to onPostExecute. Listener calls are skipped when none is set, so set
 * it before execute.
 */
package com.gartetor.wenhuatong.logic;

import com.gartetor.task.AsyncTaskListener;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.util.L;
import com.gartetor.wenhuatong.document.CorpInfo;
import com.gartetor.wenhuatong.util.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取附近机构列表任务
 */
public class NearCorpsInfoLoadTask extends MyAsyncTask<String, CorpInfo, Boolean> {

	private static final String TAG = NearCorpsInfoLoadTask.class.getSimpleName();
	
    private AsyncTaskListener asyncTaskListener;

    @Override
    protected Boolean doInBackground(String... params) {
        List<CorpInfo> CorpInfoList = new ArrayList<CorpInfo>();
        String requestDataUrl = params[0];
        L.i(TAG, requestDataUrl);
        // The list is complete before any item is published, so the listener gets nothing until
        // parsing ends; an empty list yields no progress calls.
        boolean result = JsonParser.getNearCorpInfoList(requestDataUrl, CorpInfoList);
        for (CorpInfo CorpInfo : CorpInfoList) {
            this.publishProgress(CorpInfo);
        }
        return result;
    }

    @Override
    protected void onProgressUpdate(CorpInfo... values) {
        super.onProgressUpdate(values);
        if (asyncTaskListener != null) {
            // Each publishProgress call carries one CorpInfo, so values[0] is the only entry.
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

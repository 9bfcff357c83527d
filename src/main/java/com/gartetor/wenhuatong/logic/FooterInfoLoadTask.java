/*
 * Loads footer navigation entries from the fixed WENHUATONG_CORPS_TYPES_INFO address, so execute
 * takes no parameters. Parsed FooterCorpInfo objects go to the listener one per progress update in
 * list order. The parser's boolean then goes to onPostExecute. Each callback checks the listener
 * for null, so the task can run without one.
 */
package com.gartetor.wenhuatong.logic;

import com.gartetor.task.AsyncTaskListener;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.wenhuatong.WenHuaTongInterface;
import com.gartetor.wenhuatong.document.FooterCorpInfo;
import com.gartetor.wenhuatong.util.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * 底部导航栏信息获取任务
 */
public class FooterInfoLoadTask extends MyAsyncTask<Void, FooterCorpInfo, Boolean> {

    private AsyncTaskListener asyncTaskListener;

    @Override
    protected Boolean doInBackground(Void... params) {
        List<FooterCorpInfo> FooterCorpInfoList = new ArrayList<FooterCorpInfo>();
        // The endpoint is a constant rather than a parameter, so changing which address feeds the
        // footer means changing WenHuaTongInterface, not the caller.
        boolean result = JsonParser.getFooterInfoList(
                WenHuaTongInterface.WENHUATONG_CORPS_TYPES_INFO, FooterCorpInfoList);
        for (FooterCorpInfo FooterCorpInfo : FooterCorpInfoList) {
            this.publishProgress(FooterCorpInfo);
        }
        return result;
    }

    @Override
    protected void onProgressUpdate(FooterCorpInfo... values) {
        super.onProgressUpdate(values);
        if (asyncTaskListener != null) {
            // Only values[0] is read because each publishProgress call carries exactly one entry.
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

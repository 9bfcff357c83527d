/*
 * Loads picture-news items from the fixed WENHUATONG_PICTURE_NEWS_INFO address, so execute needs
 * no parameters. JsonParser fills a local list. Each PictureNewsInfo is then sent to the listener
 * as its own progress update, preserving list order. Afterwards the parser's boolean goes to
 * onPostExecute. Every listener call checks for null, so the task can run with no listener
 * attached.
 */
package com.gartetor.wenhuatong.logic;

import com.gartetor.task.AsyncTaskListener;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.wenhuatong.WenHuaTongInterface;
import com.gartetor.wenhuatong.document.PictureNewsInfo;
import com.gartetor.wenhuatong.util.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取图片新闻列表任务
 */
public class PictureNewsInfoLoadTask extends MyAsyncTask<Void, PictureNewsInfo, Boolean> {

    private AsyncTaskListener asyncTaskListener;

    @Override
    protected Boolean doInBackground(Void... params) {
        List<PictureNewsInfo> PictureNewsInfoList = new ArrayList<PictureNewsInfo>();
        // Because the address is a constant, switching the source of picture news means changing
        // WenHuaTongInterface rather than the caller.
        boolean result = JsonParser.getPictureNewsInfoList(
                WenHuaTongInterface.WENHUATONG_PICTURE_NEWS_INFO, PictureNewsInfoList);
        for (PictureNewsInfo PictureNewsInfo : PictureNewsInfoList) {
            this.publishProgress(PictureNewsInfo);
        }
        return result;
    }

    @Override
    protected void onProgressUpdate(PictureNewsInfo... values) {
        super.onProgressUpdate(values);
        if (asyncTaskListener != null) {
            // values[0] is the single item published per call.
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

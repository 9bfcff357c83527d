/*
 * Loads one page of article summaries from the URL given as the first parameter. JsonParser fills
 * a local list and returns a PageInfo for the page. Each article is published to the listener as a
 * separate progress update, and the PageInfo then arrives through onPostExecute, so every item
 * reaches the listener before the page result. Listener calls are skipped when none is set.
 */
package com.gartetor.wenhuatong.logic;

import com.gartetor.document.PageInfo;
import com.gartetor.task.AsyncTaskListener;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.util.L;
import com.gartetor.wenhuatong.document.ArticleNewsInfo;
import com.gartetor.wenhuatong.util.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取文章信息列表任务
 */
public class ArticleNewsInfoLoadTask extends MyAsyncTask<String, ArticleNewsInfo, PageInfo> {

    private static final String TAG = ArticleNewsInfoLoadTask.class.getSimpleName();

    private AsyncTaskListener asyncTaskListener;

    @Override
    protected PageInfo doInBackground(String... params) {
        List<ArticleNewsInfo> ArticleNewsInfoList = new ArrayList<ArticleNewsInfo>();
        String requestDataUrl = params[0];
        L.i(TAG, requestDataUrl);
        // Unlike the Boolean tasks, the result is whatever PageInfo the parser returns, and it is
        // handed unchanged to the listener.
        PageInfo result = JsonParser.getArticleNewsInfoList(requestDataUrl, ArticleNewsInfoList);
        for (ArticleNewsInfo ArticleNewsInfo : ArticleNewsInfoList) {
            this.publishProgress(ArticleNewsInfo);
        }
        return result;
    }

    @Override
    protected void onProgressUpdate(ArticleNewsInfo... values) {
        super.onProgressUpdate(values);
        if (asyncTaskListener != null) {
            // Exactly one article is published per publishProgress call, so only values[0] is
            // read.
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
    protected void onPostExecute(PageInfo result) {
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

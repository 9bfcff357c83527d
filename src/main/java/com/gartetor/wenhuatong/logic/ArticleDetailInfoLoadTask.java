/*
 * Builds the article-detail URL from the execute parameters and parses the response into a single
 * ArticleDetailNewsInfo. That object reaches the optional listener as one progress update,
 * followed by the parser's boolean in onPostExecute. Unlike the list tasks, exactly one progress
 * callback happens per run, whether parsing succeeds or not.
 */
package com.gartetor.wenhuatong.logic;

import com.gartetor.task.AsyncTaskListener;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.util.L;
import com.gartetor.wenhuatong.WenHuaTongInterface;
import com.gartetor.wenhuatong.document.ArticleDetailNewsInfo;
import com.gartetor.wenhuatong.util.JsonParser;

/**
 * 获取文章详情任务
 */
public class ArticleDetailInfoLoadTask extends MyAsyncTask<String, ArticleDetailNewsInfo, Boolean> {

    private static final String TAG = ArticleDetailInfoLoadTask.class.getSimpleName();

    private AsyncTaskListener asyncTaskListener;

    @Override
    protected Boolean doInBackground(String... params) {
        ArticleDetailNewsInfo articleDetailNewsInfo = new ArticleDetailNewsInfo();
        // The Object[] cast spreads params into the format arguments, so the first parameter fills
        // the template's first placeholder, the second the next, and so on.
        String requestDataUrl = String.format(WenHuaTongInterface.WENHUATONG_ARTICLE_DETAIL_INFO,(Object[])params);
        L.i(TAG, requestDataUrl);
        boolean result = JsonParser.getArticleDetailInfoList(requestDataUrl, articleDetailNewsInfo);
        // Null when loading failed, so the listener shows its no-information panel.
        this.publishProgress(result ? articleDetailNewsInfo : null);
        return result;
    }

    @Override
    protected void onProgressUpdate(ArticleDetailNewsInfo... values) {
        super.onProgressUpdate(values);
        if (asyncTaskListener != null) {
            // values[0] is the one object published per run and can be null after a failed load,
            // so a listener must handle null here.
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

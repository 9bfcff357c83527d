/*
 * Loads side-menu entries from the fixed WENHUATONG_MENU_INFO address, so execute takes no
 * parameters. JsonParser fills a local list. Each MenuInfo is then published to the listener as a
 * separate progress update, in list order. The parser's boolean follows through onPostExecute. All
 * listener calls are guarded by a null check, so an unset listener silently drops them.
 */
package com.gartetor.wenhuatong.logic;

import com.gartetor.task.AsyncTaskListener;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.wenhuatong.WenHuaTongInterface;
import com.gartetor.wenhuatong.document.MenuInfo;
import com.gartetor.wenhuatong.util.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * 侧边栏信息获取任务
 */
public class MenuInfoLoadTask extends MyAsyncTask<Void, MenuInfo, Boolean> {

    private AsyncTaskListener asyncTaskListener;

    @Override
    protected Boolean doInBackground(Void... params) {
        List<MenuInfo> menuInfoList = new ArrayList<MenuInfo>();
        boolean result = JsonParser.getMenuInfoList(WenHuaTongInterface.WENHUATONG_MENU_INFO,
                menuInfoList);
        for (MenuInfo menuInfo : menuInfoList) {
            // Publishing starts only after the full list is parsed; an empty list sends the
            // listener nothing between onPreExecute and onPostExecute.
            this.publishProgress(menuInfo);
        }
        return result;
    }

    @Override
    protected void onProgressUpdate(MenuInfo... values) {
        super.onProgressUpdate(values);
        if (asyncTaskListener != null) {
            // values[0] is the single MenuInfo published by that call.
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

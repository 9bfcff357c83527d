/*
 * Sends one stored statistic record over HTTP on a background thread and reports it back to a
 * listener. The record passed to execute reaches send, which picks the request kind from the
 * record's owner and method. send returns the record only when the network call yields a response,
 * else null. That result goes to the listener, which in the manager deletes the record and starts
 * the next upload.
 */
package com.gartetor.statistics;

import android.content.Context;
import android.text.TextUtils;

import com.gartetor.util.NetworkUtils;
import com.gartetor.statistics.dao.StatisticInfo;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.task.TaskListener;

import java.util.List;

import org.apache.http.NameValuePair;

public class StatisticsUploadTask extends MyAsyncTask {

    private Context context;
    private TaskListener listener;

    public StatisticsUploadTask(Context context) {
        this.context = context;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return send((StatisticInfo) params[0]);
    }

    @Override
    protected void onPostExecute(Object result) {
        notifyResult((StatisticInfo)result);
    }

    /**
     * A record whose username is empty or is guest in any letter case is sent as a guest; any
     * other record needs the signed-in user and school to match it. For example, a record with
     * username "Guest" and method GET goes to httpGetAsGuest, and the same record with method POST
     * goes to httpPost. The method must be exactly "GET" or "POST"; any other value leaves result
     * null.
     */
    protected StatisticInfo send(StatisticInfo... params) {
        StatisticInfo info = params[0];
        String result = null;

        if(info != null && !TextUtils.isEmpty(info.getUrl())) {
            StatisticsManager manager = StatisticsManager.getInstance(context);
            String username = manager.getUsername();
            String schoolId = manager.getSchoolId();

            if(TextUtils.isEmpty(info.getUsername()) || info.getUsername().equalsIgnoreCase("guest")) {
                if(info.getMethod().equals("GET")) {
                    result = NetworkUtils.httpGetAsGuest(info.getUrl());
                } else if(info.getMethod().equals("POST")) {
                    List<NameValuePair> postParams = NetworkUtils.parseParams(info.getParams());
                    result = NetworkUtils.httpPost(info.getUrl(), postParams);
                }
            }
            // Records of a signed-in user are only sent while that same user is signed in
            else if(!TextUtils.isEmpty(username) && username.equals(info.getUsername()) && schoolId.equals(info.getSchoolId())) {
                if(info.getMethod().equals("GET")) {
                    result = NetworkUtils.httpGet(info.getUrl());
                } else if(info.getMethod().equals("POST")) {
                    List<NameValuePair> postParams = NetworkUtils.parseParams(info.getParams());
                    result = NetworkUtils.httpPost(info.getUrl(), postParams);
                }
            }

            if(result != null)
                return info;
        }

        return null;
    }


    /**
     * Runs the base class's post-execute step with the record before passing it to the listener.
     */
    protected void notifyResult(StatisticInfo result) {
        super.onPostExecute(result);
        if(listener != null) {
            listener.onPostExecute(result);
        }
    }

    public TaskListener getListener() {
        return listener;
    }

    public void setListener(TaskListener listener) {
        this.listener = listener;
    }
}

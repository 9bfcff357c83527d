/*
 * Queues statistic records in the local database and uploads them one at a time in the background.
 * addStatistic stores a record and then uploadStatistics, when a network is available, looks up
 * one pending record for the current school and user, or a guest record, and starts an upload task
 * if none is running. When a task reports success, the callback deletes the sent record and looks
 * up the next one, so the queue drains record by record. A failed send ends that chain; only a
 * later addStatistic or uploadStatistics call tries again.
 */
package com.gartetor.statistics;

import android.content.Context;

import com.gartetor.util.NetworkUtils;
import com.gartetor.statistics.dao.StatisticDao;
import com.gartetor.statistics.dao.StatisticInfo;
import com.gartetor.task.TaskListener;

public class StatisticsManager {

    private static StatisticsManager instance;

    private StatisticDao statisticDao;
    private StatisticsUploadTask uploadTask;
    private UploadCallback callback;

    private Context context;

    private UserInfoProvider userInfoProvider;

    private StatisticsManager(Context context) {
        this.context = context;
        this.callback = new UploadCallback();
        statisticDao = StatisticDao.getInstance(context.getApplicationContext());
    }

    /**
     * The first caller's context is kept for the life of the process; later calls ignore their
     * argument.
     */
    public synchronized static StatisticsManager getInstance(Context context) {
        if(instance == null) {
            instance = new StatisticsManager(context);
        }
        return instance;
    }

    public UserInfoProvider getUserInfoProvider() {
        return userInfoProvider;
    }

    public void setUserInfoProvider(UserInfoProvider userInfoProvider) {
        this.userInfoProvider = userInfoProvider;
    }

    public String getUsername() {
        if(userInfoProvider != null) {
            return userInfoProvider.getUsername(context);
        }
        return null;
    }

    /**
     * Yields an empty string rather than null when no provider is set, unlike getUsername.
     */
    public String getSchoolId() {
        if(userInfoProvider != null)
            return userInfoProvider.getSchoolId(context);

        return "";
    }

    public void addStatistic(Context context, StatisticInfo info) {
        statisticDao.insertStatistic(info);
        uploadStatistics();
    }

    public void uploadStatistics() {
        if(!NetworkUtils.isNetworkAvailable(context))
            return;

        StatisticInfo info = statisticDao.findStatistic(getSchoolId(), getUsername());
        uploadStatistic(info);
    }

    public void uploadStatistic(StatisticInfo info) {
        // Only one upload runs at a time: a task is started only when none exists or the previous
        // one has finished, and a null record starts nothing.
        if(uploadTask == null || uploadTask.isFinished()) {
            if(info != null) {
                uploadTask = new StatisticsUploadTask(context.getApplicationContext());
                uploadTask.setListener(callback);
                uploadTask.execute(info);
            }
        }
    }

    class UploadCallback implements TaskListener {

        @Override
        public void onPreExecute() {

        }

        @Override
        public void onUpdateProgress(Object message) {

        }

        @Override
        public void onPostExecute(Object result) {
            // A null result means the send failed or was skipped, so the record stays stored and
            // no next upload is started.
            if(result != null && result instanceof StatisticInfo) {
                StatisticInfo info = (StatisticInfo)result;
                statisticDao.deleteStatistic(info.getId());
                uploadTask = null; // done, though AsyncTask marks it finished only after this call
                uploadStatistics();
            }
        }
    }
}

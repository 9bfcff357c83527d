/*
 * Receives start intents that carry a statistic record and hands the record to the shared
 * statistics manager, which stores it and tries to upload it.
 */
package com.gartetor.statistics;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.gartetor.statistics.dao.StatisticInfo;

public class StatisticsService extends Service {

    public static final String ACTION_ADD_STATISTIC = ".addStatistic";

    private StatisticsManager statisticsManager;

    /**
     * Returns null, so the service can only be started, not bound.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        statisticsManager = StatisticsManager.getInstance(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The expected action is the app's package name followed by ACTION_ADD_STATISTIC; intents
        // with any other action, or none, are ignored.
        String addStatisticAction = getPackageName() + ACTION_ADD_STATISTIC;
        if(intent != null && intent.getAction() != null && intent.getAction().equals(addStatisticAction)) {
            StatisticInfo info = intent.getParcelableExtra("StatisticInfo");
            statisticsManager.addStatistic(this, info);
        }
        return super.onStartCommand(intent, flags, startId);
    }
}

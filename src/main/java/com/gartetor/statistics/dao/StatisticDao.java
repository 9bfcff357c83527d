/*
 * Reads, inserts and deletes statistic records in the statistics table, mapping each row to a
 * StatisticInfo and back. One shared instance goes through the database manager on every call;
 * inserts and deletes are synchronized on that instance, reads are not. The upload path uses
 * insertStatistic to queue a record, findStatistic to pick the next one to send and
 * deleteStatistic to drop it after a successful send.
 */
package com.gartetor.statistics.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.gartetor.statistics.dao.StatisticsContract.StatisticsTable;

import java.util.ArrayList;
import java.util.List;

public class StatisticDao {

    private static StatisticDao instance;
    private DatabaseManager dbManager;

    private StatisticDao(Context context) {
        dbManager = DatabaseManager.getInstance(context);
    }

    public synchronized static StatisticDao getInstance(Context context) {
        if(instance == null)
            instance = new StatisticDao(context);

        return instance;
    }

    /**
     * Returns null when the database is not open, and an empty list when the query gives no
     * cursor.
     */
    public List<StatisticInfo> getAllStatistics() {
        SQLiteDatabase db = dbManager.openReadableDatabase();

        if(!db.isOpen())
            return null;

        List<StatisticInfo> result = new ArrayList<StatisticInfo>();
        Cursor cursor = db.query(StatisticsTable.TABLE_NAME, null, null, null, null, null, null);
        if(cursor == null)
            return result;

        while(cursor.moveToNext()) {
            result.add(cursorToStatistic(cursor));
        }

        cursor.close();
        return result;
    }

    public StatisticInfo getFirstStatistic() {
        SQLiteDatabase db = dbManager.openReadableDatabase();

        if(!db.isOpen())
            return null;

        // The last argument is the LIMIT, so at most one row is read; with no ORDER BY, whichever
        // row SQLite returns first is taken.
        Cursor cursor = db.query(StatisticsTable.TABLE_NAME, null, null, null, null, null, null, "1");
        if(cursor == null)
            return null;

        StatisticInfo result = null;
        if(cursor.moveToFirst()) {
            result = cursorToStatistic(cursor);
        }

        cursor.close();
        return result;
    }

    // Finds one record of the given user at the given school, or any guest record
    public StatisticInfo findStatistic(String schoolId, String username) {
        SQLiteDatabase db = dbManager.openReadableDatabase();

        if(!db.isOpen())
            return null;

        // With username "u1" and school "s1" the clause is (schoolId = ? and username = ? ) or
        // username = 'guest' with arguments s1 and u1. With a null username it becomes (schoolId =
        // ? and username is null) or username = 'guest' with only s1, so a row stored without a
        // username matches only in that case.
        StringBuilder where = new StringBuilder();
        where.append("(")
                .append(StatisticsTable.COLUMN_SCHOOL_ID)
                .append(" = ? and ")
                .append(username == null ? StatisticsTable.COLUMN_USERNAME + " is null" :
                        StatisticsTable.COLUMN_USERNAME + " = ? ")
                .append(")")
                .append(" or ")
                .append(StatisticsTable.COLUMN_USERNAME)
                .append(" = 'guest' ");

        String[] cons = username == null ? new String[] { schoolId } : new String[] { schoolId, username };

        Cursor cursor = db.query(StatisticsTable.TABLE_NAME, null, where.toString(), cons, null, null, null, "1");
        if(cursor == null)
            return null;

        StatisticInfo result = null;
        if(cursor.moveToFirst()) {
            result = cursorToStatistic(cursor);
        }

        cursor.close();
        return result;
    }

    public synchronized boolean insertStatistic(StatisticInfo statistic) {
        SQLiteDatabase db = dbManager.openWritableDatabase();

        if(!db.isOpen())
            return false;

        ContentValues values = toContentValues(statistic);
        if(values == null)
            return false;

        // insert returns -1 on failure, so only a positive row id counts as success.
        long id = db.insert(StatisticsTable.TABLE_NAME, null, values);

        return id > 0;
    }

    public synchronized boolean deleteStatistic(int id) {
        SQLiteDatabase db = dbManager.openReadableDatabase();

        if(!db.isOpen())
            return false;

        boolean result = false;
        // Any exception from the delete is printed and reported as false; true means at least one
        // row with that id was removed.
        try {
            int count = db.delete(StatisticsTable.TABLE_NAME, StatisticsTable.COLUMN_ID + "=?",
            new String[] { String.valueOf(id) });

            if(count > 0)
                result = true;

        } catch(Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Expects the cursor to hold all six columns, as every query here requests all columns.
     */
    public StatisticInfo cursorToStatistic(Cursor cursor) {
        StatisticInfo result = new StatisticInfo();
        result.setId(cursor.getInt(cursor.getColumnIndex(StatisticsTable.COLUMN_ID)));
        result.setUrl(cursor.getString(cursor.getColumnIndex(StatisticsTable.COLUMN_URL)));
        result.setMethod(cursor.getString(cursor.getColumnIndex(StatisticsTable.COLUMN_METHOD)));
        result.setParams(cursor.getString(cursor.getColumnIndex(StatisticsTable.COLUMN_PARAMS)));
        result.setUsername(cursor.getString(cursor.getColumnIndex(StatisticsTable.COLUMN_USERNAME)));
        result.setSchoolId(cursor.getString(cursor.getColumnIndex(StatisticsTable.COLUMN_SCHOOL_ID)));
        return result;
    }

    /**
     * Method and params are written only when the url is set, and username only when it is not
     * null, so skipped columns stay NULL; the school id is always written, even when null. A null
     * record yields null, which insertStatistic reports as false.
     */
    public ContentValues toContentValues(StatisticInfo statistic) {
        if(statistic == null)
            return null;

        ContentValues values = new ContentValues();

        if(statistic.getUrl() != null)
            values.put(StatisticsTable.COLUMN_URL, statistic.getUrl());

        if(statistic.getUrl() != null)
            values.put(StatisticsTable.COLUMN_METHOD, statistic.getMethod());

        if(statistic.getUrl() != null)
            values.put(StatisticsTable.COLUMN_PARAMS, statistic.getParams());

        if(statistic.getUsername() != null)
            values.put(StatisticsTable.COLUMN_USERNAME, statistic.getUsername());

        values.put(StatisticsTable.COLUMN_SCHOOL_ID, statistic.getSchoolId());

        return values;
    }
}

/*
 * Reads and writes search-history rows through the shared CultureDbAdapter, mapping them to and
 * from SearchHistory. The constructor runs the table's CREATE IF NOT EXISTS so later queries can
 * assume the table exists. Rows are identified by channel plus keyword, but the table has no
 * unique constraint, so callers avoid duplicates by calling exist() and then choosing update() or
 * insert(). Both get methods return the largest searchTime first, and every write method is
 * synchronized on the single instance.
 */
package com.gartetor.wenhuatong.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.gartetor.scholarship.document.SearchHistory;
import com.gartetor.wenhuatong.dao.CultureDbDescription.T_SearchHistory;

import java.util.ArrayList;
import java.util.List;

/**
 * 历史搜索的数据库服务
 */
public class SqliteSearchHistoryDao {
    private static SqliteSearchHistoryDao mInstance = null;

    private CultureDbAdapter mDbAdapter = null;

    /**
     * Any exception from table creation is printed and swallowed, so construction does not fail on
     * it.
     */
    private SqliteSearchHistoryDao(Context context) {
        mDbAdapter = CultureDbAdapter.getInstance(context);

        SQLiteDatabase db = mDbAdapter.getWritableDatabase();
        try {
            mDbAdapter.createSearchHistoryTable(db);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the first call's context is used; it is converted to the application context before
     * reaching CultureDbAdapter.
     */
    public static synchronized SqliteSearchHistoryDao getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new SqliteSearchHistoryDao(context.getApplicationContext());
        }

        return mInstance;
    }

    /**
     * Returns null when the database is not open or the cursor is null, and an empty list when the
     * table has no rows.
     */
    public List<SearchHistory> get() {
        List<SearchHistory> searchHistorys = null;

        SQLiteDatabase db = mDbAdapter.getReadableDatabase();
        if (db.isOpen()) {
            String orderBy = T_SearchHistory.SEARCH_TIME + " desc";
            Cursor cursor = db.query(T_SearchHistory.TABLE_NAME, null,
                    null, null, null, null, orderBy);

            if (cursor != null) {
                searchHistorys = new ArrayList<>();
                while (cursor.moveToNext()) {
                    SearchHistory searchHistory = getSearchHistoryFormCursor(cursor);
                    searchHistorys.add(searchHistory);
                }
                cursor.close();
            }
        }

        return searchHistorys;
    }

    /**
     * The channel is bound as text; the column's integer affinity converts it before comparing, so
     * "2" matches a stored 2.
     */
    public List<SearchHistory> get(int channel) {
        List<SearchHistory> searchHistorys = null;

        SQLiteDatabase db = mDbAdapter.getReadableDatabase();
        if (db.isOpen()) {
            String selection = T_SearchHistory.CHANNEL + " = ?";
            String[] selctionArgs = new String[]{String.valueOf(channel)};

            String orderBy = T_SearchHistory.SEARCH_TIME + " desc";
            Cursor cursor = db.query(T_SearchHistory.TABLE_NAME, null,
                    selection, selctionArgs, null, null, orderBy);

            if (cursor != null) {
                searchHistorys = new ArrayList<>();
                while (cursor.moveToNext()) {
                    SearchHistory searchHistory = getSearchHistoryFormCursor(cursor);
                    searchHistorys.add(searchHistory);
                }
                cursor.close();
            }
        }

        return searchHistorys;
    }

    /**
     * Looks up each column by name, so the cursor must include all four columns; the null
     * projection used by the queries here returns every column.
     */
    public SearchHistory getSearchHistoryFormCursor(Cursor cursor) {
        SearchHistory searchHistory = new SearchHistory();
        searchHistory.setKeyword(cursor.getString(cursor.getColumnIndex(T_SearchHistory.KEY_WORD)));
        searchHistory.setChannel(cursor.getInt(cursor.getColumnIndex(T_SearchHistory.CHANNEL)));
        searchHistory.setCount(cursor.getInt(cursor.getColumnIndex(T_SearchHistory.COUNT)));
        searchHistory.setSearchTime(cursor.getLong(cursor.getColumnIndex(T_SearchHistory.SEARCH_TIME)));

        return searchHistory;
    }

    /**
     * Matches on channel and keyword together. The keyword must be non-null, because Android
     * rejects null bind arguments.
     */
    public boolean exist(SearchHistory searchHistory) {
        boolean exist = false;

        SQLiteDatabase db = mDbAdapter.getReadableDatabase();

        if (db.isOpen()) {
            String selection = T_SearchHistory.CHANNEL + " = ? and " + T_SearchHistory.KEY_WORD + " = ?";
            String[] selctionArgs = new String[]{String.valueOf(searchHistory.getChannel()), searchHistory.getKeyword()};

            Cursor cursor = db.query(T_SearchHistory.TABLE_NAME, null,
                    selection, selctionArgs, null, null, null);

            if (cursor != null) {
                int count = cursor.getCount();
                cursor.close();

                // Only the row count is needed, so the cursor is closed before the result is
                // derived.
                exist = (count > 0);
            }
        }

        return exist;
    }

    /**
     * Adds a row unconditionally, so two calls with the same channel and keyword leave two rows.
     * db.insert returns -1 on failure, which yields false.
     */
    public synchronized boolean insert(SearchHistory searchHistory) {
        boolean success = false;

        SQLiteDatabase db = mDbAdapter.getWritableDatabase();

        if (db.isOpen()) {
            ContentValues values = new ContentValues();

            values.put(T_SearchHistory.KEY_WORD, searchHistory.getKeyword());
            values.put(T_SearchHistory.CHANNEL, searchHistory.getChannel());
            values.put(T_SearchHistory.COUNT, searchHistory.getCount());
            values.put(T_SearchHistory.SEARCH_TIME, searchHistory.getSearchTime());

            long row = db.insert(T_SearchHistory.TABLE_NAME, null, values);
            success = (row > 0);
        }

        return success;
    }

    /**
     * Rewrites all four columns of every row matching the channel and keyword. Returns false when
     * no row matched, e.g. updating keyword "music" on channel 2 before it was ever inserted.
     */
    public synchronized boolean update(SearchHistory searchHistory) {
        boolean success = false;
        SQLiteDatabase db = mDbAdapter.getWritableDatabase();

        if (db.isOpen()) {
            ContentValues values = new ContentValues();
            values.put(T_SearchHistory.KEY_WORD, searchHistory.getKeyword());
            values.put(T_SearchHistory.CHANNEL, searchHistory.getChannel());
            values.put(T_SearchHistory.COUNT, searchHistory.getCount());
            values.put(T_SearchHistory.SEARCH_TIME, searchHistory.getSearchTime());

            String whereClause = T_SearchHistory.CHANNEL + " = ? and " + T_SearchHistory.KEY_WORD + " = ?";
            int row = db.update(T_SearchHistory.TABLE_NAME, values, whereClause, new String[]{String.valueOf(searchHistory.getChannel()), searchHistory.getKeyword()});

            success = (row > 0);
        }

        return success;
    }

    /**
     * Removes every row, and returns false on an already empty table even though nothing failed.
     */
    public synchronized boolean delete() {
        boolean success = false;

        SQLiteDatabase db = mDbAdapter.getWritableDatabase();

        if (db.isOpen()) {
            int num = db.delete(T_SearchHistory.TABLE_NAME, null, null);

            success = (num > 0);
        }

        return success;
    }

    /**
     * The long channel is converted with String.valueOf and bound as text, as in get(int).
     */
    public synchronized boolean delete(long channel) {
        boolean success = false;

        SQLiteDatabase db = mDbAdapter.getWritableDatabase();

        if (db.isOpen()) {
            String whereClause = T_SearchHistory.CHANNEL + " = ?";

            int num = db.delete(T_SearchHistory.TABLE_NAME, whereClause, new String[]{String.valueOf(channel)});

            success = (num > 0);
        }

        return success;
    }

    /**
     * Deletes only rows matching both values; keyword must be non-null for the same binding reason
     * as in exist().
     */
    public synchronized boolean delete(long channel, String keyword) {
        boolean success = false;

        SQLiteDatabase db = mDbAdapter.getWritableDatabase();

        if (db.isOpen()) {
            String whereClause = T_SearchHistory.CHANNEL + " = ? and " + T_SearchHistory.KEY_WORD + "=?";

            int num = db.delete(T_SearchHistory.TABLE_NAME, whereClause, new String[]{String.valueOf(channel), keyword});

            success = (num > 0);
        }

        return success;
    }

}

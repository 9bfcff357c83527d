/*
 * Declares the statistics database file name and the statistics table's name, columns and column
 * types, which the database manager turns into SQL.
 */
package com.gartetor.statistics.dao;

import android.provider.BaseColumns;

public final class StatisticsContract {

    public static final String DATABASE_NAME = "statistics.sqlite";
    public static final int DATABASE_VERSION = 1;

    private StatisticsContract() {}

    public static class StatisticsTable extends TableSchema {

        public static final String TABLE_NAME = "t_statistics";

        public static final String COLUMN_ID = "id";
        public static final String COLUMN_URL = "url";
        public static final String COLUMN_METHOD = "method";
        public static final String COLUMN_PARAMS = "params";
        public static final String COLUMN_USERNAME = "username";
        public static final String COLUMN_SCHOOL_ID = "schoolId";

        /**
         * Names and types are paired by index; each type begins with a space because the create
         * and alter statements append it straight after the name.
         */
        private String[] COLUMN_NAMES = {
                COLUMN_ID,
                COLUMN_URL,
                COLUMN_METHOD,
                COLUMN_PARAMS,
                COLUMN_USERNAME,
                COLUMN_SCHOOL_ID

        };

        private String[] COLUMN_TYPES =
        {
                " integer primary key autoincrement",
                " text",
                " text",
                " text",
                " text",
                " text"
        };

        @Override
        public String[] getColumnNames() {
            return COLUMN_NAMES;
        }

        @Override
        public String[] getColumnTypes() {
            return COLUMN_TYPES;
        }

        @Override
        public String getTableName() {
            return TABLE_NAME;
        }
    }

    /**
     * The private constructor lets only classes nested in StatisticsContract extend it;
     * BaseColumns adds the _ID and _COUNT constants, though the statistics table uses its own id
     * column.
     */
    public static abstract class TableSchema implements BaseColumns {
        private TableSchema() {}

        public abstract String getTableName();
        public abstract String[] getColumnNames();
        public abstract String[] getColumnTypes();
    }
}

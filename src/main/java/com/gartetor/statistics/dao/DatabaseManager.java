/*
 * Opens the statistics SQLite database and keeps its table in line with the schema declared in the
 * contract. A single instance lazily builds one open helper at version 1 on first access. The
 * helper creates the statistics table when the database is new and, on any version change up or
 * down, adds the columns that the schema lists but the table lacks. Table SQL is built by joining
 * each column name with its type string.
 */
package com.gartetor.statistics.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.gartetor.statistics.dao.StatisticsContract.StatisticsTable;
import com.gartetor.statistics.dao.StatisticsContract.TableSchema;

import java.sql.SQLException;
import java.util.HashSet;
import java.util.Set;

public class DatabaseManager
{
    private static final String LOG_TAG = "System.out";
    private Context context = null;
    private StatisticsDbHelper dbHelper = null;
    private static DatabaseManager instance;

    private DatabaseManager(Context context)
    {
        this.context = context;
    }

    /**
     * The first context given is kept; when reached through StatisticDao it is the application
     * context.
     */
    public static synchronized DatabaseManager getInstance(Context context) {
        if(instance == null) {
            instance = new DatabaseManager(context);
        }
        return instance;
    }

    /**
     * Both writable accessors build the helper on first use; opening then runs onCreate or
     * onUpgrade as SQLiteOpenHelper requires.
     */
    public SQLiteDatabase getWritableDatabase() throws SQLException
    {
        if(dbHelper == null)
        {
            dbHelper = new StatisticsDbHelper(context, StatisticsContract.DATABASE_NAME);
        }

        return dbHelper.getWritableDatabase();
    }

    public SQLiteDatabase openWritableDatabase()
    {
        if(dbHelper == null) {
            dbHelper = new StatisticsDbHelper(context, StatisticsContract.DATABASE_NAME);
        }
        return dbHelper.getWritableDatabase();
    }

    public SQLiteDatabase openReadableDatabase()
    {
        if(dbHelper == null)
            dbHelper = new StatisticsDbHelper(context, StatisticsContract.DATABASE_NAME);
        return dbHelper.getReadableDatabase();
    }

    public void close()
    {

    }

    /**
     * SQLiteOpenHelper calls onCreate when the database is new, and onUpgrade or onDowngrade when
     * the stored version differs from the one passed here.
     */
    private class StatisticsDbHelper extends SQLiteOpenHelper
    {
        public StatisticsDbHelper(Context context, String name,
                               SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        public StatisticsDbHelper(Context context, String name)
        {
            // The two-argument form fixes the version at 1 and uses the default cursor factory.
            this(context, name, 1);
        }

        public StatisticsDbHelper(Context context, String name, int version)
        {
            this(context, name, null, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            createTable(db, new StatisticsTable(), StatisticsTable.TABLE_NAME);

        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Set<String> tables = getTableNames(db);
            tables.contains(StatisticsTable.TABLE_NAME);
            addMissingColumns(db, new StatisticsTable(), null);
        }

        /**
         * A downgrade is handled like an upgrade: only missing columns are added, nothing is
         * dropped.
         */
        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion){
            onUpgrade(db, oldVersion, newVersion);
        }
    }

    /**
     * Lists the name of every entry in sqlite_master, which includes indexes and triggers as well
     * as tables; returns null only if the query gives no cursor.
     */
    private Set<String> getTableNames(SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("select name from sqlite_master;",
                null);
        Set<String> tableNames = null;
        if(cursor != null) {
            tableNames = new HashSet<String>();
            while(cursor.moveToNext()) {
                tableNames.add(cursor.getString(cursor.getColumnIndex("name")));
            }
            cursor.close();
        }
        return tableNames;
    }

    // The table is always created under the schema's own name
    private void createTable (SQLiteDatabase db, TableSchema schema, String tableName) {
        String sql = buildCreateSql(schema, null);
        db.execSQL((sql));
    }

    /**
     * A null table name falls back to the schema's own. Each type string starts with a space, so
     * for the statistics table the result is CREATE TABLE IF NOT EXISTS "t_statistics"(id integer
     * primary key autoincrement,url text,method text,params text,username text,schoolId text).
     * Names and types are read by the same index, so both arrays must have the same length.
     */
    private String buildCreateSql (TableSchema schema, String tableName) {
        String name = tableName == null ? schema.getTableName() : tableName;
        StringBuffer buffer = new StringBuffer();
        buffer.append("CREATE TABLE IF NOT EXISTS ").append("\"").append(name).append("\"");
        buffer.append("(");
        String []columnNames = schema.getColumnNames();
        String []columnTypes = schema.getColumnTypes();
        if(columnNames != null && columnTypes != null && columnNames.length > 0 && columnTypes.length > 0) {
            buffer.append(columnNames[0]).append(columnTypes[0]);
            for(int index = 1; index < columnNames.length; index++) {
                buffer.append(",").append(columnNames[index]).append(columnTypes[index]);
            }
        }
        buffer.append(")");
        return buffer.toString();
    }

    private void addMissingColumns(SQLiteDatabase db, TableSchema schema, String table) {
        String name = table == null ? schema.getTableName() : table;
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("pragma table_info ("+ name + ")", null);
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        if (cursor != null) {
            StringBuffer buffer = new StringBuffer(" ADD ");
            String []columnNames = new String[cursor.getCount()];
            int index = 0;
            while(cursor.moveToNext()) {
                columnNames[index++] = cursor.getString(cursor.getColumnIndex("name"));
            }
            cursor.close();
            String []columns = schema.getColumnNames();
            String []columnTypes = schema.getColumnTypes();
            for(int column = 0; column < columns.length; column++) {
                String oneColumn = columns[column];
                boolean exist = false;
                // keep only the " ADD " prefix
                buffer.setLength(5);
                for(int i = 0; i < columnNames.length; i++) {
                    if(columnNames[i].equals(oneColumn)) {
                        exist = true;
                        break;
                    }
                }
                if(!exist) {
                    buffer.append(oneColumn).append(columnTypes[column]);
                    db.execSQL("ALTER TABLE "+name+buffer.toString());
                }
            }
        }
    }
}

package com.gartetor.wenhuatong.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.gartetor.wenhuatong.dao.CultureDbDescription.T_Base;
import com.gartetor.wenhuatong.dao.CultureDbDescription.T_SearchHistory;

import java.sql.SQLException;

/**
 * app数据库操作
 */
public class CultureDbAdapter {

	//region 静态实例
	private static CultureDbAdapter mInstance = null;
	//endregion

	private DatabaseHelper mDBHelper = null;

	/**
	 * Always the application context passed in by getInstance, so the singleton does not keep an
	 * Activity alive.
	 */
	private Context mContext = null;

	//region 构造函数
	private CultureDbAdapter(Context context){
		mContext = context;

		// Opening here makes the helper's create or upgrade callbacks run on the first
		// getInstance, not on the first query.
		getWritableDatabase();
	}

	/**
	 * Only the first call's context is used; later calls return the existing instance whatever
	 * they pass.
	 */
	public static synchronized CultureDbAdapter getInstance(Context context){
		if(mInstance == null){
			mInstance = new CultureDbAdapter(context.getApplicationContext());
		}

		return mInstance;
	}
	//endregion

	//region 创建表
	//我的历史搜索
	public void createSearchHistoryTable(SQLiteDatabase db) {

		// IF NOT EXISTS lets this run both from onCreate and from SqliteSearchHistoryDao's
		// constructor without error.
		StringBuffer sql = new StringBuffer("CREATE TABLE IF NOT EXISTS ");

		sql.append(T_SearchHistory.TABLE_NAME)
				.append("(")
				.append(getCreateSql(new T_SearchHistory())).append(")");

		db.execSQL(sql.toString());
	}

	/**
	 * Joins each column with its type, which begins with a space, giving e.g. "keyword
	 * text,channel integer,count integer,searchTime integer". types needs at least as many entries
	 * as columns, and null or empty arrays yield an empty string.
	 */
	private String getCreateSql(T_Base table){
		StringBuffer sbCreate = new StringBuffer();

		String[] columns = table.getColumns();
		String[] types = table.getTypes();

		if(columns != null && types != null
				&& columns.length > 0 && types.length > 0){
			sbCreate.append(columns[0]).append(types[0]);

			for(int i = 1; i < columns.length; i++){
				sbCreate.append(",").append(columns[i]).append(types[i]);
			}
		}

		return sbCreate.toString();
	}
	//endregion

	//region 封装的工具方法
	private boolean isContainsTable(SQLiteDatabase db, String tableName) {
		String querySql = "select name from sqlite_master where type='table' and name = ?";

		Cursor cursor = db.rawQuery(querySql, new String[]{tableName});

		boolean contain = false;

		if(cursor != null){
			if(cursor.getCount() > 0){
				contain = true;
			}else{
				contain = false;
			}

			cursor.close();
		}

		return contain;
	}

	private void alterTable(SQLiteDatabase db, T_Base table, String tableName){

		if(tableName == null){
			tableName = table.getTableName();
		}

		Cursor cursor = null;

		try
		{
			//获取数据库中该表的字段
			String sql = "pragma table_info ("+ tableName +")";

			cursor = db.rawQuery(sql, null);
		}
		catch(SQLiteException e)
		{
			e.printStackTrace();
		}

		if(cursor != null){
			// " ADD " is five characters; setLength(5) below truncates back to it, so each pass
			// builds a fresh clause such as "ALTER TABLE search_history ADD count integer".
			StringBuffer sbAdd = new StringBuffer(" ADD ");

			String[] oldColumns = new String[cursor.getCount()];

			int i = 0;
			while(cursor.moveToNext()){
				oldColumns[i] = cursor.getString(cursor.getColumnIndex("name"));
				i++;
			}

			cursor.close();

			String[] newColumns = table.getColumns();
			String[] newTypes = table.getTypes();

			//逐个补上表中缺少的字段
			for(i = 0; i < newColumns.length; i++){
				String newCol = newColumns[i];

				sbAdd.setLength(5);

				boolean has = false;

				for(int j = 0; j < oldColumns.length; j++){
					String oldCol = oldColumns[j];

					if(oldCol.equals(newCol)){
						has = true;
						break;
					}
				}

				// Columns are added one statement at a time because SQLite's ADD takes a single
				// column. Columns in the table but absent from the descriptor are left in place.
				if(!has){
					sbAdd.append(newCol).append(newTypes[i]);
					db.execSQL("ALTER TABLE "+ tableName + sbAdd.toString());
				}
			}
		}
	}
	//endregion

	public SQLiteDatabase open() throws SQLException {

		// Same as getWritableDatabase but declares java.sql.SQLException.
		if(mDBHelper == null)
			mDBHelper = new DatabaseHelper(mContext, CultureDbDescription.DBName);

		SQLiteDatabase db = mDBHelper.getWritableDatabase();
		return db;
	}

	public SQLiteDatabase getWritableDatabase(){
		if(mDBHelper == null)
			mDBHelper = new DatabaseHelper(mContext, CultureDbDescription.DBName);

		SQLiteDatabase db = mDBHelper.getWritableDatabase();
		return db;
	}

	public SQLiteDatabase getReadableDatabase(){
		if(mDBHelper == null)
			mDBHelper = new DatabaseHelper(mContext, CultureDbDescription.DBName);

		SQLiteDatabase db = mDBHelper.getReadableDatabase();
		return db;
	}

	public void close() {
	}

	private class DatabaseHelper extends SQLiteOpenHelper
	{
		public DatabaseHelper(Context context, String name,
		                      SQLiteDatabase.CursorFactory factory, int version)
		{
			super(context, name, factory, version);
		}

		public DatabaseHelper(Context context, String name)
		{
			// Version is fixed at 1 here; onUpgrade only runs once this number is raised above the
			// version stored in the database file.
			this(context, name, 1);
		}

		public DatabaseHelper(Context context, String name, int version)
		{
			this(context, name, null, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			createSearchHistoryTable(db);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Only alters a table that already exists. A missing table is created when
			// SqliteSearchHistoryDao's constructor calls createSearchHistoryTable.
			if (isContainsTable(db, T_SearchHistory.TABLE_NAME)) {
				alterTable(db, new T_SearchHistory(), null);
			}
		}

		@Override
		public void onDowngrade(SQLiteDatabase db, int oldVersion,
		                        int newVersion) {
			// Overriding avoids SQLiteOpenHelper's default downgrade failure and reuses the
			// add-missing-columns step.
			onUpgrade(db, oldVersion, newVersion);
		}

	}

}

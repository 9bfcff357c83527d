/*
 * Describes the database schema: the file name and, for each table, a name plus parallel arrays of
 * column names and SQL types. CultureDbAdapter turns these into CREATE TABLE and ALTER TABLE
 * statements.
 */
package com.gartetor.wenhuatong.dao;

import android.provider.BaseColumns;

/**
 * 数据库描述
 */
public class CultureDbDescription {

	//region 数据库属性
	public static final int CURRENT_VERSION = 1;
	//endregion

	//region 构造函数
	private CultureDbDescription(){
	}
	//endregion

	public static final String DBName = "culture_search.sqlite3";

	//region 基类
	public static abstract class T_Base implements BaseColumns {
		/**
		 * Private, so only classes nested in CultureDbDescription can extend T_Base.
		 */
		private T_Base(){
		}

		public abstract String getTableName();
		public abstract String[] getColumns();
		public abstract String[] getTypes();
	}
	//endregion

	//region 历史搜索
	public static final class T_SearchHistory extends T_Base {

		//region 数据库属性
		public static final String TABLE_NAME = "search_history";

		public static final String KEY_WORD = "keyword";
		public static final String CHANNEL = "channel";
		public static final String COUNT = "count";
		public static final String SEARCH_TIME = "searchTime";

		/**
		 * Index-matched with TYPES, so a new column must be appended to both arrays at the same
		 * position. BaseColumns._ID is not listed, so the created table has no _id column.
		 */
		public static final String[] COLUMNS = new String[] {
				KEY_WORD,
				CHANNEL,
				COUNT,
				SEARCH_TIME,
		};
		/**
		 * Each type starts with a space because CultureDbAdapter appends it directly after the
		 * column name.
		 */
		public static final String[] TYPES = new String[] {
				" text",
				" integer",
				" integer",
				" integer",
		};
		//endregion

		//region 构造函数
		public T_SearchHistory(){}
		//endregion

		//region 重写方法
		@Override
		public String getTableName() {
			return TABLE_NAME;
		}

		@Override
		public String[] getColumns() {
			return COLUMNS;
		}

		@Override
		public String[] getTypes() {
			return TYPES;
		}
		//endregion
	}
	//endregion

}

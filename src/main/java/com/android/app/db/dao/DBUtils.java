/*
 * Keeps one SQLite database named after the app's package and gives raw insert, update, delete and
 * query helpers over it. The constructor hands a table-name-to-DDL map to an inner open helper,
 * which uses the DDL strings to create tables and the names to drop them on a version change.
 * open() must run before any data method, because the db field is only assigned there. close()
 * closes the helper, so open() is needed again before further calls. Every query helper returns
 * its cursor already moved to the first row.
 */
package com.android.app.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;
import java.util.Map;

public class DBUtils {
	public final static String USER_INFO_NAME = "user_info";

	public final static String TAB_CATCH_MEDIA_INFO = "DownloadMediaInfo";

	public static final String CREATE_USER_INFO_SQL = "CREATE TABLE IF NOT EXISTS "
			+ USER_INFO_NAME
			+ "(_id integer primary key autoincrement, phoneNum text, password text, isAutoLogin text)";

	private static final String CREATE_DOWNLOAD_MEDIA_INFO_SQL = "CREATE TABLE IF NOT EXISTS "
			+ TAB_CATCH_MEDIA_INFO
			+ "(_id integer primary key autoincrement, mediaName text, imagePath text, desc text,cacheTime text);";

	private static final String CACHE_DB_NAME = "bestvstore";
	/**
	 * Any change to this value makes the helper drop and recreate all three tables on the next
	 * open, losing their rows.
	 */
	private int CACHE_DB_VERSION = 4;

	private Context context;
	private SQLiteDatabase db;
	private DatabaseHelper DBHelper;

	private static final String HttpCacheTableName = "tb_httpCache";

	private static final String HttpCacheSQLNAME = "CREATE TABLE IF NOT EXISTS "
			+ HttpCacheTableName
			+ " (_id integer primary key autoincrement,"
			+ " url text, parseResult text, cacheTime text,cacheType integer);";

	/**
	 * 构造方法
	 * 
	 * @param mvapp
	 */
	public DBUtils(Context mvapp) {
		context = mvapp;

		// Keys must be the exact table names, since onUpgrade drops by key, while values are the
		// DDL run by onCreate; HashMap order is unspecified, which works only because none of
		// these DDL strings refers to another table.
		Map<String, String> sqls = new HashMap<String, String>();
		sqls.put(HttpCacheTableName, HttpCacheSQLNAME);
		sqls.put(DBUtils.TAB_CATCH_MEDIA_INFO, CREATE_DOWNLOAD_MEDIA_INFO_SQL);
		sqls.put(DBUtils.USER_INFO_NAME, CREATE_USER_INFO_SQL);
		DBHelper = new DatabaseHelper(context, context.getPackageName(), null,
				CACHE_DB_VERSION, sqls);
	}

	/**
	 * 打开数据库
	 * 
	 * @throws SQLException
	 */
	public DBUtils open() throws SQLException {
		// On first use this creates the file and runs onCreate; when the stored version differs
		// from CACHE_DB_VERSION it runs onUpgrade first.
		db = DBHelper.getWritableDatabase();
		return this;
	}

	/**
	 * 关闭数据库
	 */
	public void close() {
		DBHelper.close();
	}

	/**
	 * 保存
	 */
	public long save(String tableName, ContentValues initialValues) {
		// SQLiteDatabase.insert returns the new row id, or -1 when the insert fails.
		long i = db.insert(tableName, null, initialValues);
		return i;
	}

	/**
	 * 更新
	 */
	public boolean update(String tableName, String whereClause,
			ContentValues args) {
		// No bind arguments are passed, so whereClause must be a complete literal condition; a
		// null clause updates every row, and the result is true only if at least one row changed.
		return db.update(tableName, args, whereClause, null) > 0;
	}

	/**
	 * 查询数据库
	 */
	public Cursor query(String tableName, String[] columns, String querySql) {
		// The query is DISTINCT and querySql is used verbatim as the WHERE text; on an empty
		// result moveToFirst fails and the cursor simply has count 0.
		Cursor mCursor = db.query(true, tableName, columns, querySql, null,
				null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	/**
	 * 查询数据库
	 */
	public Cursor queryAll(String tableName, String[] columns, String orderby) {
		Cursor mCursor = db.query(true, tableName, columns, null, null, null,
				null, orderby, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	/**
	 * 查询数据库
	 */
	public Cursor queryByOrderBy(String tableName, String[] columns,
			String querySql, String groupBy, String orderBy) {
		Cursor mCursor = db.query(true, tableName, columns, querySql, null,
				groupBy, null, orderBy, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	/**
	 * 查询数据库
	 */
	public Cursor queryPlayListByContentId(String tableName, String[] columns,
			String ontentId) {
		// This is the only query that binds its value, so contentId needs no quoting, but the
		// table must have a contentId column.
		String where = "contentId" + "=?";
		Cursor mCursor = db.query(true, tableName, columns, where,
				new String[] { ontentId }, null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	/**
	 * 删除
	 */
	public boolean delete(String tableName, String whereClause) {
		// Returns true only when at least one row matched the literal where clause.
		return db.delete(tableName, whereClause, null) > 0;
	}

	public Cursor queryAllByOrderByAndWhere(String tableName, String[] columns,
			String orderBy, String selection) {
		Cursor mCursor = db.query(true, tableName, columns, selection, null,
				null, null, orderBy, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	public int deleteAll(String tableName) {
		// A null where clause removes every row and returns how many were deleted.
		return db.delete(tableName, null, null);
	}

	private class DatabaseHelper extends SQLiteOpenHelper {
		private Map<String, String> sqls;

		public DatabaseHelper(Context context, String name,
				SQLiteDatabase.CursorFactory factory, int version, Map<String, String> sqls) {
			super(context, name, null, version);
			this.sqls = sqls;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Runs each stored CREATE TABLE IF NOT EXISTS statement once when the database file is
			// first created.
			if (sqls != null && sqls.size() > 0) {
				for (String table : sqls.values())
					db.execSQL(table);
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Drops each table named in the map and recreates it, so all stored rows are discarded
			// rather than migrated.
			if (newVersion != oldVersion) {
				if (sqls != null && sqls.size() > 0) {
					for (String table : sqls.keySet())
						db.execSQL("DROP TABLE IF EXISTS  " + table);
				}
				onCreate(db);
			}
		}
	}
}

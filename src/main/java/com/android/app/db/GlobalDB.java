/*
 * Keeps one SQLite database per user, holding corp message rows (CorpsMessage), reminder details
 * (RemindDetail) and per-member reminder lists (RemindList). getInstance creates the single shared
 * instance, and its constructor opens the database and reruns onCreate, so any missing table or
 * unique index is created on each open. Those indexes, on messageId and alertId, make each
 * replace() in the save methods an upsert. Rows in CorpsMessage are what the unread checks count.
 * RemindList rows are read back filtered by member, by sender, or by alert time and revoked flag.
 */
package com.android.app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.android.app.manager.CorpManager;
import com.android.app.manager.UserInfoManager;
import com.android.custom.util.TimeUtil;
import com.android.util.MapUtil;
import com.android.util.ObjectFactory;
import com.android.util.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 企业消息与提醒数据库
 * 
 */

public class GlobalDB extends SQLiteOpenHelper {
	private static GlobalDB myDataBase = null;
	private static String DBNAME = "CorpUMSApp";
	public SQLiteDatabase contactsDb;
	private final String CorpsMessagesql = "create table if not exists CorpsMessage(id integer primary key autoincrement,roomId text,"
			+ "corpId text,"
			+ "messageType text,type text,messageId text,roomType text,note text)";
	private final String RemindDetailSql = "create table if not exists RemindDetail (key integer primary key, alertId text,unreceivedMembers text,title text,corpId text,content text,dateAlert text,senderId text,"
			+ "senderName text,senderIcon text,unconfirmedMembers text,confirmedMembers text)";
	private final String RemindListSql = "create table if not exists RemindList (key integer primary key, alertId text,title text,memberId text,content text,dateCreated text,dateRead text,confirmed text,countReceived text,"
			+ "countUnreceived text,countConfirmed text,countUnconfirmed text,dateAlert text,senderId text,senderName text,senderIcon text,revoked text)";

	private SQLiteDatabase mydb;
	private static String[] tableNameArray = { "CorpsMessage",
			"RemindDetail", "RemindList", };

	@Override
	public void onCreate(SQLiteDatabase db) {
		String[] tableArray = { CorpsMessagesql, RemindDetailSql, RemindListSql };
		for (String sql_string : tableArray) {
			db.execSQL(sql_string);
		}
		createIndex(db);
	}

	private void createIndex(SQLiteDatabase db) {
		String CorpsMessagesqlIndex = "CREATE UNIQUE INDEX if not exists CorpsMessageIndex on CorpsMessage(messageId)";
		String RemindDetailIndex = "CREATE UNIQUE INDEX if not exists RemindDetailIndex on RemindDetail(alertId)";
		String RemindListIndex = "CREATE UNIQUE INDEX if not exists RemindListIndex on RemindList(alertId)";
		String[] indexArray = { CorpsMessagesqlIndex, RemindDetailIndex, RemindListIndex };
		for (String sql_string : indexArray) {
			db.execSQL(sql_string);
		}
	}

	/**
	 * 同步保证获得同一个对象
	 * 
	 * @param context
	 * @return
	 */
	public synchronized static GlobalDB getInstance(Context context) {
		// Only the first call reads the userId; the instance stays bound to that user until
		// clearMyDataBase. Example: userId u1 gives the file u1_CORP.
		if (myDataBase == null) {
			String userId = MapUtil.getString(UserInfoManager.getInstance().getUserInfo(),
					"userId");
			DBNAME = userId + "_CORP";
			myDataBase = new GlobalDB(context.getApplicationContext(), DBNAME);
		}
		return myDataBase;
	}

	private GlobalDB(Context context, String name, int version) {
		this(context, name, null, version);
	}

	private GlobalDB(Context context, String name) {
		// The version is the app's version code parsed as an int; when it rises, onUpgrade runs
		// inside getReadableDatabase.
		this(context, name, Integer.parseInt(Utils.getVersionCode(context)));
	}

	private GlobalDB(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
		mydb = this.getReadableDatabase();
		// The framework calls onCreate only for a new file, so running it here is what recreates
		// any table that onUpgrade dropped.
		onCreate(mydb);
	}

	/**
	 * 手动清空数据库实例
	 */
	public void clearMyDataBase() {
		// Only forgets the instance; the next getInstance builds a new helper named from the
		// current user info.
		myDataBase = null;
	}

	/**
	 * 重建数据库
	 */
	public void reCreateDB() {
		// Drops all three tables, then onCreate recreates them empty with their indexes.
		for (String table : tableNameArray) {
			mydb.execSQL("DROP TABLE IF EXISTS " + table);
		}
		this.onCreate(mydb);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only a step from exactly 24 to 25 keeps data, adding the revoked column to RemindList.
		// Any other change, such as 23 to 25 or 25 to 26, drops all three tables, and the
		// constructor's onCreate call then recreates them empty.
		if (oldVersion == 24 && newVersion == 25) {
			db.execSQL("ALTER TABLE 'RemindList' ADD 'revoked' VARCHAR(10)");
		} else {
			for (String table : tableNameArray) {
				db.execSQL("DROP TABLE IF EXISTS " + table);
			}
		}
	}

	public void openDb() {
	}

	/** 关闭数据库. **/
	public void closeDb() {
		// Closes the handle opened by the constructor; the shared instance is not cleared, so
		// getInstance keeps returning this helper.
		if (mydb != null) {
			mydb.close();
		}
	}

	/* 保存企业消息 */
	public long saveCorpsMessage(Map<String, Object> contentMap) {
		ContentValues CorpsMessageMap = new ContentValues();
		String[] dataColumn = { "roomId", "type",
				"messageType", "messageId",
				"roomType", "note", "corpId" };
		for (String mapKey : dataColumn) {
			CorpsMessageMap.put(mapKey, MapUtil.getString(contentMap, mapKey));
		}
		// replace returns the new row id, or -1 on error; a stored row with the same messageId is
		// replaced.
		return mydb.replace("CorpsMessage", null, CorpsMessageMap);
	}

	/**
	 * 删除群体会话
	 * 
	 * @param roomId
	 */
	public void deleteCorpsMessage(String roomId) {
		// Removes every stored message row for the room; the room id is quoted by sqlEscapeString.
		String sql = "delete from " + "CorpsMessage" + " where "
				+ "roomId" + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(roomId));
		mydb.execSQL(sql);
	}

	/**
	 * 根据企业id获取数据库的读取信息
	 * 
	 * @param corpId
	 * @return
	 */
	public boolean getCorpUnread(String corpId) {
		Map<String, String> conditionMap = ObjectFactory.newHashMap();
		conditionMap.put("corpId", corpId);
		// True when at least one CorpsMessage row carries this corpId.
		return getDataCount("CorpsMessage", conditionMap) > 0;
	}

	/**
	 * 是否存在其他企业的未读消息
	 * 
	 * @param corpId
	 *            当前企业id
	 */
	public boolean getAllCorpsUnread(String corpId) {
		boolean isExistUnread = false;
		long count = 0;
		// Counts local rows belonging to any other corp; a null corpId becomes the text null here.
		String sql = "SELECT count(*) FROM " + "CorpsMessage" + " where "
				+ "corpId" + "<>" + DatabaseUtils.sqlEscapeString(String.valueOf(corpId));
		Cursor countCursor = mydb.rawQuery(sql, null);
		if (countCursor.moveToFirst()) {
			count = countCursor.getLong(0);
		}
		countCursor.close();
		// Adds the unread counts held in the corp list for every other corp. Example: no local
		// rows, corp A (current, unread 3) and corp B (unread 2) give unread 2, so the result is
		// true; the current corp's own count never matters. A null corpId throws at equals once
		// the list has any entry.
		List<Map<String, String>> corps = MapUtil.getList(CorpManager.getInstance().getCorpInfo(),
				"corps");

		Map<String, String> map;
		int unread = 0;
		for (int i = 0; i < corps.size(); i++) {
			map = corps.get(i);
			if (!corpId.equals(MapUtil.getString(map, "corpId"))) {
				unread += MapUtil.getInt(map , "unread");

			}
		}
		if (count > 0 || unread > 0) {
			isExistUnread = true;
		}
		return isExistUnread;
	}

	/**
	 * sql查询单条数据
	 * 
	 * @param querySql
	 * @return
	 */
	public Map<String, String> queryOneDataBySql(String querySql) {

		Map<String, String> queryData = ObjectFactory.newHashMap();
		Cursor dataCursor = null;
		try {
			dataCursor = mydb.rawQuery(querySql, null);
			// Only the first row is read, each column as a string; a failure or no row leaves an
			// empty map.
			if ((dataCursor != null) && dataCursor.moveToFirst()) {
				String[] columns = dataCursor.getColumnNames();
				for (String columnName : columns) {
					queryData.put(columnName,
							dataCursor.getString(dataCursor.getColumnIndex(columnName)));
				}
			}
		} catch (Exception e) {
		} finally {
			if (dataCursor != null) {
				dataCursor.close();
				dataCursor = null;
			}
		}
		return queryData;
	}

	/**
	 * Same as queryOneDataBySql but typed for Object values; the values are still strings from
	 * getString.
	 */
	public Map<String, Object> queryOneDataBySqlExt(String querySql) {

		Map<String, Object> queryData = ObjectFactory.newHashMap();
		Cursor dataCursor = null;
		try {
			dataCursor = mydb.rawQuery(querySql, null);
			if ((dataCursor != null) && dataCursor.moveToFirst()) {
				String[] columns = dataCursor.getColumnNames();
				for (String columnName : columns) {
					queryData.put(columnName,
							dataCursor.getString(dataCursor.getColumnIndex(columnName)));
				}
			}
		} catch (Exception e) {
		} finally {
			if (dataCursor != null) {
				dataCursor.close();
				dataCursor = null;
			}
		}
		return queryData;
	}

	/**
	 * sql查询数据
	 * 
	 * @param querySql
	 * @return
	 */
	private List<Map<String, String>> queryDataBySql(String querySql) {

		List<Map<String, String>> queryDataList = ObjectFactory.newArrayList();
		Cursor dataCursor = null;
		try {

			dataCursor = mydb.rawQuery(querySql, null);
			// One map per row, keyed by column name; errors are swallowed and the rows read so far
			// are returned.
			if ((dataCursor != null) && dataCursor.moveToFirst()) {

				String[] columns = dataCursor.getColumnNames();
				do {
					Map<String, String> contactMap = new HashMap<String, String>();
					for (String columnName : columns) {
						contactMap.put(
								columnName,
								dataCursor.getString(dataCursor
										.getColumnIndex(columnName)));
					}
					queryDataList.add(contactMap);
				} while (dataCursor.moveToNext());
			}
		} catch (Exception e) {
		} finally {
			if (dataCursor != null) {
				dataCursor.close();
				dataCursor = null;
			}
		}
		return queryDataList;
	}

	/**
	 * Builds an AND of key = quoted value for each map entry, and the keys go in unescaped as
	 * column names. Example: {corpId=c1} gives SELECT count(*) FROM CorpsMessage where corpId =
	 * 'c1'. An empty map counts the whole table.
	 */
	private long getDataCount(String table, Map<String, String> conditionMap) {
		long count = 0;
		String sql = "SELECT count(*) FROM " + table;
		Set<String> keys = conditionMap.keySet();
		int mCount = 0;
		for (String mKey : keys) {
			if (0 == mCount) {
				sql += " where " + mKey + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(conditionMap.get(mKey))) + " ";
			} else {
				sql += " and " + mKey + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(conditionMap.get(mKey))) + " ";
			}
			mCount++;
		}
		Cursor countCursor = mydb.rawQuery(sql, null);
		if (countCursor.moveToFirst()) {
			count = countCursor.getLong(0);
		}
		countCursor.close();
		return count;
	}

	/* 提醒详情 */
	public Map<String, Object> getRemindDetail(String id) {
		String sql = "select * from " + "RemindDetail" + " where "
				+ "alertId" + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(id));
		// Uses the Object-typed map; an unknown alertId yields an empty map.
		Map<String, Object> remdetail = queryOneDataBySqlExt(sql);
		return remdetail;
	}

	/* 保存提醒详情 */
	public long saveRemindDetail(Map<String, Object> contentMap) {
		ContentValues chatValue = new ContentValues();
		String[] dataColumn = { "alertId", "title",
				"content", "corpId",
				"unreceivedMembers", "dateAlert",
				"senderId", "senderName",
				"senderIcon", "unconfirmedMembers",
				"confirmedMembers", };
		for (String mapKey : dataColumn) {
			chatValue.put(mapKey, MapUtil.getString(contentMap, mapKey));
		}
		// Upsert keyed by the unique alertId index; returns the row id, or -1 on error.
		return mydb.replace("RemindDetail", null, chatValue);
	}

	/* 查看自己提醒（发送+接收）列表 */
	public List<Map<String, String>> getRemindList(String id) {
		// All reminders stored for the member, both sent and received, ordered by dateAlert
		// descending.
		String sql = "select * from " + "RemindList" + " where "
				+ "memberId" + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(id)) + " order by "
				+ "dateAlert" + " desc";
		List<Map<String, String>> modidata = queryDataBySql(sql);
		return modidata;
	}

	/* 发送的提醒列表 */
	public List<Map<String, String>> getSentRemindList(String id) {
		// Sent reminders are the rows where the member is also the sender.
		String sql = "select * from " + "RemindList" + " where "
				+ "memberId" + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(id)) + " and "
				+ "senderId" + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(id)) + " order by "
				+ "dateAlert" + " desc";

		List<Map<String, String>> modidata = queryDataBySql(sql);
		return modidata;
	}

	/* 接受的提醒列表 */
	public List<Map<String, String>> getReceiveRemindList(String id) {
		List<Map<String, String>> modidata = ObjectFactory.newArrayList();
		List<Map<String, String>> remindlist = getAllRemindList();
		// Received reminders are the member's rows whose sender is someone else.
		String sql = "select * from " + "RemindList" + " where "
				+ "memberId" + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(id)) + " and "
				+ "senderId" + " <> " + DatabaseUtils.sqlEscapeString(String.valueOf(id)) + " order by "
				+ "dateAlert" + " desc";
		modidata = queryDataBySql(sql);
		return modidata;
	}

	/* 保存提醒列表 */
	public long saveRemindList(Map<String, String> contentMap) {
		ContentValues chatValue = new ContentValues();
		// 提醒列表
		String[] dataColumn = { "alertId", "memberId",
				"title", "content",
				"dateCreated", "dateRead",
				"confirmed", "countReceived",
				"countUnreceived", "countConfirmed",
				"countUnconfirmed", "dateAlert",
				"senderId", "senderName",
				"senderIcon", "revoked",
		};
		for (String mapKey : dataColumn) {
			chatValue.put(mapKey, MapUtil.getString(contentMap, mapKey));
		}
		// With the unique alertId index, saving a reminder again overwrites its earlier row, the
		// revoked value included.
		return mydb.replace("RemindList", null, chatValue);
	}

	/* 删除撤销提醒 */
	public void deleteCancleRemind(String alertId) {
		// Removes the row outright, while alreadyCancleRemind keeps the row and marks it revoked.
		String sql = "delete from " + "RemindList" + " where "
				+ "alertId" + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(alertId));
		mydb.execSQL(sql);
	}

	/* 标记提醒为已撤销 */
	public void alreadyCancleRemind(String alertId) {
		String sql = "update " + "RemindList" + " set "
				+ "revoked" + " = ? where "
				+ "alertId" + " = ?";
		// The Java true is bound as the integer 1, which the text column stores as "1"; this is
		// why getAllUseableRemindList accepts both "1" and "true".
		mydb.execSQL(sql, new Object[] { true, alertId });
	}

	/* 删除所有提醒 */
	public void deleteAllRemind(String id) {
		String sql = "delete from " + "RemindList" + " where "
				+ "memberId" + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(id));
		// Deletes every reminder stored for the member, sent or received.
		mydb.execSQL(sql);
	}

	/* 返回所有提醒列表信息 */
	public List<Map<String, String>> getAllRemindList() {
		List<Map<String, String>> infolist = ObjectFactory.newArrayList();
		// Unfiltered: every member's reminders, in no set order.
		String sql = "select * from " + "RemindList";
		infolist = queryDataBySql(sql);
		return infolist;
	}

	/* 返回单条提醒列表信息 */
	public Map<String, String> getRemindListData(String alertId) {
		Map<String, String> infolist = ObjectFactory.newHashMap();
		String sql = "select * from " + "RemindList" + " where "
				+ "alertId" + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(alertId));
		// Empty map when no row has this alertId.
		infolist = queryOneDataBySql(sql);
		return infolist;
	}

	/* 返回有效期Useable提醒列表信息 */
	public List<Map<String, String>> getAllUseableRemindList() {
		List<Map<String, String>> infolistAll = getAllRemindList();
		List<Map<String, String>> infolistUse = ObjectFactory.newArrayList();
		for (Map<String, String> detailMap : infolistAll) {
			// A reminder is kept only if its dateAlert is not before the current UTC time and its
			// revoked value is neither "1" nor "true". Example: dateAlert 2000, current time 1500
			// and revoked "0" keep it; revoked "1" or a current time of 2500 drops it.
			long date = MapUtil.getLong(detailMap,
					"dateAlert");
			// The current time is read again for each row, so a long list is checked against a
			// moving clock.
			long currentTime = TimeUtil.getCurrentUtcTime();
			boolean isRevoked = true;
			String revokedString = MapUtil.getString(detailMap,
					"revoked");
			if ("1".equals(revokedString) || "true".equals(revokedString)) {
				isRevoked = true;
			} else {
				isRevoked = false;
			}
			if (date >= currentTime && isRevoked == false) {
				infolistUse.add(detailMap);
			}
		}
		return infolistUse;
	}

}

/*
 * Keeps one SQLite database per signed-in member and corporation for the messaging client. It
 * holds the conversation list, single, group, system and news messages, room details and members,
 * workbench entries, contact extension fields and a web response cache. getInstance builds one
 * shared helper named "<memberId>_<corpId>". The constructor opens the database, lets
 * SQLiteOpenHelper run onCreate or onUpgrade, then runs onCreate again so all tables and unique
 * indexes exist on each open, and every other method shares the mydb handle opened there. Writes
 * mostly use replace, which relies on the unique indexes from createIndex to overwrite a matching
 * row. Reads turn cursor rows into maps of column name to string value.
 */
package com.android.app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.android.app.manager.UserInfoManager;
import com.android.custom.util.TimeUtil;
import com.android.util.MapUtil;
import com.android.util.ObjectFactory;
import com.android.util.Utils;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Singleton helper: all constructors are private, so instances come only from getInstance.
 */
public class MyDataBase extends SQLiteOpenHelper {

	// 会话列表表
	private final String chatRoomSql = "create table if not exists ChatRoom (key integer primary key, roomId text,name text,icon text,message text,unread text,sentTime text,roomType text,status text,numMembers text,creator text)";

	// 聊天记录表
	private final String chatsql = "create table if not exists ChatTable (key integer primary key, roomId text, messageId text, roomType text, senderId text, senderName text,messageType text,senderIcon text,state text,content text,sentTime text,subtwo text)";

	// 成员与会话对应表
	private final String userRoomsql = "create table if not exists UserRoom (key integer primary key, memberId text,roomId text)";

	// 群聊记录表
	private final String groupchatsql = "create table if not exists GroupChatTable (key integer primary key, roomId text, messageId text, roomType text, senderId text, senderName text,messageType text,senderIcon text,state text,content text,sentTime text,unread text,subtwo text)";

	// 系统消息记录表
	private final String serverMessageSql = "create table if not exists serverMessage (key integer primary key autoincrement, roomId text, messageId text, roomType text, senderId text, senderName text,messageType text,from_avatar text,state text,content text)";

	// 新闻公告记录表
	private final String NewsMessagesql = "create table if not exists NewsMessage(id integer primary key autoincrement,roomId text,messageId text,messageType text,senderId text,senderName text,senderIcon text,sentTime text,content text,roomType text,state text,isread text)";

	// 工作台界面记录表
	private final String workbenchSql = "create table if not exists workbench(id integer primary key autoincrement,businessId text,name text,icon text,message text,url text)";

	// 群组记录表
	private final String roomDetailTable = "create table if not exists roomDetail (id integer primary key autoincrement,roomId varchar(100),icon text,name text,roomType text,sentTime text,creator text,is_top text,no_disturb text)";

	// 群组成员记录表
	private final String roomContactTable = "create table if not exists roomContact (id integer primary key autoincrement,roomId text,memberId varchar(100),name text,icon text)";

	// 工作台一级界面记录表
	private final String workbenchitemSql = "create table if not exists workbenchitem(id integer primary key autoincrement,businessId text,itemsort text,name text,icon text,url text,groupName text,groupsort text,status text)";

	// 获取用户自定义字段信息
	private final String ContactsExtSql = "create table if not exists ContactsExt(id integer primary key autoincrement,memberId text,name text,label text,value text)";

	// 数据库名
	private static String DBNAME = "core_ums";
	/**
	 * Tables dropped by onUpgrade's fallback branch and by reCreateDB. httpCache is not listed, so
	 * those drops leave the web cache in place.
	 */
	private static String[] tableNameArray = { "ChatRoom", "roomDetail",
			"roomContact", "ChatTable", "UserRoom", "GroupChatTable",
			"workbench", "ServerMessage", "NewsMessage", "workbenchitem",
			"ContactsExt" };

	/**
	 * Handle opened once in the constructor and used by every query and write; closeDb closes it.
	 */
	private SQLiteDatabase mydb;
	/**
	 * Shared instance built by the first getInstance call. clearMyDataBase and deleteMyDataBase
	 * set it back to null, so the next getInstance builds a fresh helper, possibly under another
	 * member's name.
	 */
	private static MyDataBase myDataBase = null;

	private MyDataBase(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
		// Opening the handle makes SQLiteOpenHelper create the file, or run onUpgrade when the
		// stored version differs from version.
		mydb = this.getReadableDatabase();
		// Runs the create statements again after opening. They all use "if not exists", so on an
		// existing database this changes nothing. After onUpgrade's fallback branch has dropped
		// the tables, it rebuilds them and their indexes, which onUpgrade itself does not do.
		onCreate(mydb);
	}

	/**
	 * 创建数据库
	 * 
	 * @param context
	 * @param version
	 */
	private MyDataBase(Context context, String name, int version) {
		this(context, name, null, version);
	}

	/**
	 * Uses the app's version code as the schema version, so a release with a new code passes
	 * through onUpgrade. Integer.parseInt throws NumberFormatException if Utils.getVersionCode
	 * returns a non-numeric string.
	 */
	private MyDataBase(Context context, String name) {
		this(context, name, null, Integer.parseInt(Utils
				.getVersionCode(context)));
	}

	/**
	 * Names the database after the current user info: memberId "1001" and corpId "88" give
	 * "1001_88". Only the first call after a reset chooses the name; later calls return the
	 * existing helper even if the user info has changed.
	 */
	public static synchronized MyDataBase getInstance(Context context) {
		if (myDataBase == null) {
			String userId = MapUtil.getString(UserInfoManager.getInstance()
					.getUserInfo(), "memberId");
			String corpId = MapUtil.getString(UserInfoManager.getInstance()
					.getUserInfo(), "corpId");
			DBNAME = userId + "_" + corpId;
			// The application context is passed instead of the caller's, so the long-lived
			// singleton holds no reference to an activity.
			myDataBase = new MyDataBase(context.getApplicationContext(), DBNAME);
		}
		return myDataBase;
	}

	/**
	 * Same as the one-argument getInstance, but takes the ids directly instead of reading
	 * UserInfoManager. The ids are ignored when an instance already exists.
	 */
	public static synchronized MyDataBase getInstance(Context context,
			String userId, String corpId) {
		if (myDataBase == null) {
			DBNAME = userId + "_" + corpId;
			myDataBase = new MyDataBase(context.getApplicationContext(), DBNAME);
		}
		return myDataBase;
	}

	/**
	 * Forgets the shared instance without closing mydb or deleting the file. The next getInstance
	 * opens a new helper named from the user info at that time.
	 */
	public void clearMyDataBase() {
		myDataBase = null;
	}

	/**
	 * Deletes the file named by the static DBNAME, which holds the name of the last instance
	 * built, then resets the singleton. When no instance exists, no file is deleted.
	 */
	public void deleteMyDataBase(Context mContext) {
		if (myDataBase != null) {
			mContext.deleteDatabase(DBNAME);
		}
		myDataBase = null;
	}

	/**
	 * Creates every table, then the unique indexes, which must follow the tables they cover. The
	 * constructor and reCreateDB also call this, so each statement has to stay repeatable.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		String[] tableArray = { chatRoomSql, roomDetailTable, chatsql,
				userRoomsql, groupchatsql, roomContactTable, serverMessageSql,
				workbenchSql, NewsMessagesql, workbenchitemSql, ContactsExtSql };
		// Every statement uses "if not exists", so tables already present keep their rows and
		// columns.
		for (String tableSql : tableArray) {
			db.execSQL(tableSql);
		}
		createIndex(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Add some column to ChatRoom, NewsMessage, GroupChatTable
		if (oldVersion == 21 && newVersion == 25) {
			// Each branch runs a fixed set of ADD statements for one exact oldVersion going to 25.
			// ALTER TABLE ADD on a column that already exists makes execSQL throw.
			db.execSQL("ALTER TABLE 'ChatRoom' ADD 'status' VARCHAR(10)");
			db.execSQL("ALTER TABLE 'ChatRoom' ADD 'numMembers' VARCHAR(10)");
			db.execSQL("ALTER TABLE 'ChatRoom' ADD 'creator' VARCHAR(10)");
			db.execSQL("ALTER TABLE 'NewsMessage' ADD 'roomType' VARCHAR(10)");
			db.execSQL("ALTER TABLE 'NewsMessage' ADD 'state' VARCHAR(10)");
			db.execSQL("ALTER TABLE 'GroupChatTable' ADD 'unread' VARCHAR(10)");
		} else if (oldVersion == 22 && newVersion == 25) {
			db.execSQL("ALTER TABLE 'ChatRoom' ADD 'numMembers' VARCHAR(10)");
			db.execSQL("ALTER TABLE 'ChatRoom' ADD 'creator' VARCHAR(10)");
			db.execSQL("ALTER TABLE 'NewsMessage' ADD 'roomType' VARCHAR(10)");
			db.execSQL("ALTER TABLE 'NewsMessage' ADD 'state' VARCHAR(10)");
			db.execSQL("ALTER TABLE 'GroupChatTable' ADD 'unread' VARCHAR(10)");
		} else if (oldVersion == 23 && newVersion == 25) {
			db.execSQL("ALTER TABLE 'ChatRoom' ADD 'creator' VARCHAR(10)");
			db.execSQL("ALTER TABLE 'NewsMessage' ADD 'roomType' VARCHAR(10)");
			db.execSQL("ALTER TABLE 'NewsMessage' ADD 'state' VARCHAR(10)");
			db.execSQL("ALTER TABLE 'GroupChatTable' ADD 'unread' VARCHAR(10)");
		} else if (oldVersion == 24 && newVersion == 25) {
			db.execSQL("ALTER TABLE 'ChatRoom' ADD 'creator' VARCHAR(10)");
			db.execSQL("ALTER TABLE 'GroupChatTable' ADD 'unread' VARCHAR(10)");
		} else {
			// Any other version pair, such as 20 to 25 or 25 to 26, drops every listed table
			// together with its indexes and keeps no data. The constructor's onCreate call then
			// recreates them empty.
			for (String tableName : tableNameArray) {
				db.execSQL("DROP TABLE IF EXISTS " + tableName);
			}
		}
	}

	/**
	 * Removes the listed tables' data and schema on the open handle, then recreates the tables and
	 * their indexes through onCreate.
	 */
	public void reCreateDB() {
		for (String tableName : tableNameArray) {
			mydb.execSQL("DROP TABLE IF EXISTS " + tableName);
		}
		onCreate(mydb);
	}

	/**
	 * Each index is UNIQUE, which makes replace() in the save methods overwrite instead of
	 * duplicate. The keys are: one ChatRoom and roomDetail row per roomId, one message per
	 * messageId, one UserRoom row per memberId, one roomContact row per roomId and memberId pair,
	 * one workbench and workbenchitem row per businessId, and one ContactsExt row per memberId and
	 * name.
	 */
	private void createIndex(SQLiteDatabase db) {
		String chatRoomIndex = "CREATE UNIQUE INDEX if not exists chatRoomIndex on ChatRoom(roomId)";
		String roomDetailIndex = "CREATE UNIQUE INDEX if not exists roomDetailIndex on roomDetail(roomId)";
		String ChattableIndex = "CREATE UNIQUE INDEX if not exists ChatTableIndex on ChatTable(messageId)";
		String UserRoomIndex = "CREATE UNIQUE INDEX if not exists UserRoomIndex on UserRoom(memberId)";
		String groupChattableIndex = "CREATE UNIQUE INDEX if not exists groupchatsqlIndex on GroupChatTable(messageId)";
		String roomContactTableIndex = "CREATE UNIQUE INDEX if not exists roomContactIndex on roomContact(roomId,memberId)";
		String serverMessageIndex = "CREATE UNIQUE INDEX if not exists serverMessageIndex on serverMessage(messageId)";
		String workbenchIndex = "CREATE UNIQUE INDEX if not exists workbenchIndex on workbench(businessId)";
		String NewsMessagesqlIndex = "CREATE UNIQUE INDEX if not exists NewsMessageIndex on NewsMessage(messageId)";
		String workbenchitemIndex = "CREATE UNIQUE INDEX if not exists workbenchitemIndex on workbenchitem(businessId)";
		String ContactsExtIndex = "CREATE UNIQUE INDEX if not exists ContactsExtIndex on ContactsExt(memberId,name)";
		// This order differs from onCreate's, but every table already exists by the time
		// createIndex runs.
		String[] indexArray = { chatRoomIndex, roomDetailIndex,
				roomContactTableIndex, ChattableIndex, UserRoomIndex,
				groupChattableIndex, serverMessageIndex, NewsMessagesqlIndex,
				workbenchIndex, workbenchitemIndex, ContactsExtIndex };
		for (String indexSql : indexArray) {
			db.execSQL(indexSql);
		}
	}

	/* ---------------------------------------管理数据库----------------- --------------------------------*/
	public void openDb() {
	}

	/**
	 * Closes the shared handle while myDataBase still refers to this helper, so getInstance keeps
	 * returning it.
	 */
	public void closeDb() {
		if (mydb != null) {
			mydb.close();
		}
	}

	/**
	 * Writes isread = '0' for the news item with the given messageId.
	 */
	public void updateNewsMessageRead(String rssid) {
		String sql = "update NewsMessage set isread = '0' where messageId = ?";
		mydb.execSQL(sql, new Object[] { rssid });
	}

	/*---------------------------------------会话列表------------------------------------------------- */
	public long saveChatRoom(Map<String, String> contentMap) {
		// Copies only the listed keys from contentMap and ignores the rest. Replace on the roomId
		// unique index rewrites every listed column, unread included, so callers must pass the
		// current count to keep it.
		ContentValues chatValue = new ContentValues();
		String[] dataColumn = { "roomId", "name", "icon", "roomType",
				"message", "unread", "sentTime", "status", "numMembers",
				"creator" };
		for (String mapKey : dataColumn) {
			chatValue.put(mapKey, MapUtil.getString(contentMap, mapKey));
		}
		// Returns the row id from replace, or -1 when the write fails.
		return mydb.replace("ChatRoom", null, chatValue);
	}

	/**
	 * Sums the unread text column over all conversation rows and skips empty strings: rows "2", ""
	 * and "3" give 5.
	 */
	public int getChatRoomUnread() {
		String querySql = "select unread from ChatRoom";
		Cursor dataCursor = null;
		int unreadCount = 0;
		try {
			dataCursor = mydb.rawQuery(querySql, null);
			if (dataCursor != null && dataCursor.moveToFirst()) {
				do {
					String count = dataCursor.getString(0);
					if (!"".equals(count)) {
						unreadCount = unreadCount + Integer.parseInt(count);
					}
				} while (dataCursor.moveToNext());
			}
		} catch (Exception e) {
			// A null or non-numeric value makes parseInt throw, and the sum gathered so far is
			// returned. The finally block still closes the cursor.
			return unreadCount;
		} finally {
			if (dataCursor != null) {
				dataCursor.close();
			}
		}
		return unreadCount;
	}

	/**
	 * Returns 0 when the room has no row, an empty unread value, or a value that fails to parse.
	 */
	public int getOneRoomUnread(String roomId) {
		String querySql = "select unread from ChatRoom where roomId = ?";
		Cursor dataCursor = null;
		int unreadCount = 0;
		try {
			dataCursor = mydb.rawQuery(querySql, new String[] { roomId });
			if (dataCursor != null && dataCursor.moveToFirst()) {
				String count = dataCursor.getString(0);
				if (!"".equals(count)) {
					unreadCount = Integer.parseInt(count);
				}
			}
		} catch (Exception e) {
			return unreadCount;
		} finally {
			if (dataCursor != null) {
				dataCursor.close();
			}
		}
		return unreadCount;
	}

	/**
	 * Reads, then writes, in two statements: a stored "4" becomes '5'. The number goes into the
	 * SQL text while roomId is bound. A room with no ChatRoom row stays unchanged, because the
	 * update matches nothing.
	 */
	public void addOneRoomUnread(String roomId) {
		int unreadCount = getOneRoomUnread(roomId);
		unreadCount++;
		mydb.execSQL("update ChatRoom set unread = '" + unreadCount
				+ "' where roomId = ?", new Object[] { roomId });
	}

	public long saveRoomDetail(Map<String, String> contentMap) {
		String roomId = MapUtil.getString(contentMap, "roomId");
		// Looks the row up through the shared instance, which is this same helper once getInstance
		// has run.
		Map<String, String> roomDetail = myDataBase.getRoomDetail(roomId);
		if (!roomDetail.isEmpty()) { // 新房间用传入的值
			// Writes into the caller's map, so the caller also sees no_disturb set to the stored
			// value.
			contentMap
					.put("no_disturb", MapUtil.getString(roomDetail, "no_disturb"));
		}
		ContentValues roomDetailValue = new ContentValues();
		String[] dataColumn = { "roomId", "icon", "name", "roomType",
				"sentTime", "creator", "is_top", "no_disturb" };
		for (String mapKey : dataColumn) {
			roomDetailValue.put(mapKey, MapUtil.getString(contentMap, mapKey));
		}
		// Replace on the roomId unique index overwrites every listed column. is_top, name and the
		// others come from contentMap, while no_disturb carries over from an existing row.
		return mydb.replace("roomDetail", null, roomDetailValue);
	}

	/**
	 * UserRoomIndex is unique on memberId, so each member maps to one roomId. Saving a second room
	 * for the same member replaces the first.
	 */
	public long saveUserRoom(String userId, String roomId) {
		ContentValues userRoomValue = new ContentValues();
		userRoomValue.put("memberId", userId);
		userRoomValue.put("roomId", roomId);
		return mydb.replace("UserRoom", null, userRoomValue);
	}

	/**
	 * Returns the roomId stored by saveUserRoom for the member, or "" when there is none or the
	 * query fails.
	 */
	public String getRoomId(String memberId) {
		String querySql = "select roomId from UserRoom where memberId = ?";
		Cursor dataCursor = null;
		String s = "";
		try {
			dataCursor = mydb.rawQuery(querySql, new String[] { memberId });
			if (dataCursor != null && dataCursor.moveToFirst()) {
				return dataCursor.getString(0);
			}
		} catch (Exception e) {
			return s;
		} finally {
			if (dataCursor != null) {
				dataCursor.close();
			}
		}
		return "";
	}

	public void updateRoomTop(String isTop, String roomId) {
		String sql = "update roomDetail set is_top = ? where roomId = ?";
		mydb.execSQL(sql, new Object[] { isTop, roomId });
	}

	public void updateRoomNoDisturb(String noDisturb, String roomId) {
		String sql = "update roomDetail set no_disturb = ? where roomId = ?";
		mydb.execSQL(sql, new Object[] { noDisturb, roomId });
	}

	public List<String> getRoomTopList() {
		// is_top is a TEXT column, so SQLite compares it with 1 as text and matches rows whose
		// stored value is '1'.
		String querySql = "select roomId from roomDetail where is_top = 1";
		Cursor dataCursor = null;
		List<String> queryDataList = ObjectFactory.newArrayList();
		try {
			dataCursor = mydb.rawQuery(querySql, null);
			if (dataCursor != null && dataCursor.moveToFirst()) {
				do {
					queryDataList.add(dataCursor.getString(0));
				} while (dataCursor.moveToNext());
			}
		} catch (Exception e) {
			return queryDataList;
		} finally {
			if (dataCursor != null) {
				dataCursor.close();
			}
		}
		return queryDataList;
	}

	/**
	 * Uses the same text comparison as getRoomTopList, on no_disturb.
	 */
	public List<String> getNoDisturbList() {
		String querySql = "select roomId from roomDetail where no_disturb = 1";
		Cursor dataCursor = null;
		List<String> queryDataList = ObjectFactory.newArrayList();
		try {
			dataCursor = mydb.rawQuery(querySql, null);
			if (dataCursor != null && dataCursor.moveToFirst()) {
				do {
					queryDataList.add(dataCursor.getString(0));
				} while (dataCursor.moveToNext());
			}
		} catch (Exception e) {
			return queryDataList;
		} finally {
			if (dataCursor != null) {
				dataCursor.close();
			}
		}
		return queryDataList;
	}

	/**
	 * Returns an empty map when the room has no detail row; saveRoomDetail uses that to tell a new
	 * room from a known one.
	 */
	public Map<String, String> getRoomDetail(String roomId) {
		String querySql = "select * from roomDetail where roomId = ?";
		return queryOneDataBySql(querySql, new String[] { roomId });
	}

	/**
	 * Returns every conversation row in no particular order, one map per row with each column as a
	 * string.
	 */
	public List<Map<String, String>> getChatRoomList() {
		String sql = "select * from ChatRoom";
		return queryDataBySql(sql);
	}

	/**
	 * Returns a single conversation row by roomId, or an empty map.
	 */
	public Map<String, String> getChatRoomList(String roomId) {
		String sql = "select * from ChatRoom where roomId = ?";
		return queryOneDataBySql(sql, new String[] { roomId });
	}

	/**
	 * Clears every conversation row; room details, members and messages stay.
	 */
	public void delChatRoom() {
		mydb.execSQL("delete from ChatRoom");
	}

	public void delChatRoom(String roomId) {
		String sql = "delete from ChatRoom where roomId = ?";
		mydb.execSQL(sql, new Object[] { roomId });
	}

	public List<Map<String, String>> getWorkbenchList() {
		String sql = "select * from workbench";
		return queryDataBySql(sql);
	}

	/*---------------------------------------聊天记录 ------------------------------------------------- */
	public boolean alreadySavedInSingleChat(Map<String, Object> contentMap) {
		// Returns true only when a ChatTable row with the same messageId exists. A failed query is
		// swallowed and reports false.
		boolean exists = false;

		String msgId = MapUtil.getString(contentMap, "messageId");
		String chatSql = "select * from ChatTable where messageId = ?";
		Cursor dataCursor = null;
		try {
			dataCursor = mydb.rawQuery(chatSql, new String[] { msgId });
			if (dataCursor != null) {
				if (dataCursor.moveToFirst()) {
					exists = true;
				}
			}
		} catch (Exception e) {
		} finally {
			if (dataCursor != null) {
				dataCursor.close();
			}
		}

		return exists;
	}

	/**
	 * Replace on the messageId unique index means a message received twice leaves one row with the
	 * latest values. subtwo is not listed, so a replaced row comes back with subtwo null and a new
	 * key.
	 */
	public long saveSingleChat(Map<String, Object> contentMap) {
		ContentValues chatValue = new ContentValues();
		String[] dataColumn = { "roomId", "messageId", "roomType", "senderId",
				"senderName", "senderIcon", "content", "state", "messageType",
				"sentTime" };
		for (String mapKey : dataColumn) {
			chatValue.put(mapKey, MapUtil.getString(contentMap, mapKey));
		}
		return mydb.replace("ChatTable", null, chatValue);
	}

	/**
	 * Deletes one direct message by messageId; the conversation row and its unread count stay as
	 * they were.
	 */
	public void deleteSingleChat(String messageId) {
		String sql = "delete from ChatTable where messageId = ?";
		mydb.execSQL(sql, new Object[] { messageId });
	}

	public void deleteGroupChat(String messageId) {
		String sql = "delete from GroupChatTable where messageId = ?";
		mydb.execSQL(sql, new Object[] { messageId });
	}

	/**
	 * Runs the same check as alreadySavedInSingleChat against GroupChatTable.
	 */
	public boolean alreadySavedInGroupChat(Map<String, Object> contentMap) {
		boolean exists = false;
		String msgId = MapUtil.getString(contentMap, "messageId");
		String chatSql = "select * from GroupChatTable where messageId = ?";
		Cursor dataCursor = null;
		try {
			dataCursor = mydb.rawQuery(chatSql, new String[] { msgId });
			if (dataCursor != null) {
				if (dataCursor.moveToFirst()) {
					exists = true;
				}
			}
		} catch (Exception e) {
		} finally {
			if (dataCursor != null) {
				dataCursor.close();
			}
		}
		return exists;
	}

	/**
	 * Works like saveSingleChat, but also stores the per-message unread value.
	 */
	public long saveGroupChat(Map<String, Object> contentMap) {
		ContentValues groupChatValue = new ContentValues();
		String[] dataColumn = { "roomId", "messageId", "roomType", "senderId",
				"senderName", "senderIcon", "content", "state", "messageType",
				"sentTime", "unread" };
		for (String mapKey : dataColumn) {
			groupChatValue.put(mapKey, MapUtil.getString(contentMap, mapKey));
		}
		return mydb.replace("GroupChatTable", null, groupChatValue);
	}

	/**
	 * The incoming map uses snake_case keys, and the two arrays pair up by index: "from_id" is
	 * stored as senderId, "room_id" as roomId. Both arrays must keep the same length and order.
	 * "ServerMessage" reaches the serverMessage table because SQLite table names ignore case.
	 */
	public long saveServerMessage(Map<String, Object> contentMap) {
		ContentValues serverMessageMap = new ContentValues();
		String[] dataColumn = { "room_id", "room_type", "message_type",
				"message_id", "from_id", "from_name", "from_avatar", "content" };
		String[] tableColumn = { "roomId", "roomType", "messageType",
				"messageId", "senderId", "senderName", "from_avatar", "content" };
		for (int i = 0; i < dataColumn.length; i++) {
			serverMessageMap.put(tableColumn[i], MapUtil.getString(contentMap, dataColumn[i]));
		}
		return mydb.replace("ServerMessage", null, serverMessageMap);
	}

	/**
	 * Checks for a duplicate news item by messageId; a failed query reads as not found.
	 */
	public boolean alreadySavedInNews(Map<String, Object> contentMap) {
		boolean exists = false;
		String msgId = MapUtil.getString(contentMap, "messageId");
		String chatSql = "select * from NewsMessage where messageId = ?";
		Cursor dataCursor = null;
		try {
			dataCursor = mydb.rawQuery(chatSql, new String[] { msgId });
			if (dataCursor != null) {
				if (dataCursor.moveToFirst()) {
					exists = true;
				}
			}
		} catch (Exception e) {
		} finally {
			if (dataCursor != null) {
				dataCursor.close();
			}
		}
		return exists;
	}

	/**
	 * isread is not among the columns, so replacing an existing news item leaves isread null.
	 */
	public long saveNewsMessage(Map<String, Object> contentMap) {
		ContentValues newsMessageMap = new ContentValues();
		String[] dataColumn = { "roomId", "messageId", "messageType",
				"senderId", "senderName", "senderIcon", "sentTime", "content",
				"roomType", "state" };
		for (String mapKey : dataColumn) {
			newsMessageMap.put(mapKey, MapUtil.getString(contentMap, mapKey));
		}
		return mydb.replace("NewsMessage", null, newsMessageMap);
	}

	public void deleteNewsMessage(String messageId) {
		String sql = "delete from NewsMessage where messageId = ?";
		mydb.execSQL(sql, new Object[] { messageId });
	}

	/**
	 * Deletes every group message of one room.
	 */
	public void deleteChatInGroup(String roomId) {
		String sql = "delete from GroupChatTable where roomId = ?";
		mydb.execSQL(sql, new Object[] { roomId });
	}

	/**
	 * Pages a room's messages newest first. With sendTime "" or "0" it returns the newest top
	 * rows. Otherwise it returns only rows strictly older than sendTime, so top 20 with the oldest
	 * shown sentTime gives the next 20 older rows.
	 */
	public List<Map<String, Object>> queryChats(String roomId, String sendTime,
			int top) {
		// top is appended to the SQL text. sentTime is TEXT, so both the ordering and the < test
		// compare strings, which match time order only while the values have the same number of
		// digits.
		String chatSql = "select * from ChatTable where roomId = ? order by sentTime desc limit "
				+ top;
		String[] selectionArgs = { roomId };
		if (!"".equals(sendTime) && !"0".equals(sendTime)) {
			chatSql = "select * from ChatTable where roomId=? and sentTime<? order by sentTime desc limit "
					+ top;
			selectionArgs = new String[] { roomId, sendTime };
		}

		List<Map<String, Object>> queryDataList = ObjectFactory.newArrayList();
		Cursor dataCursor = null;
		try {
			// Each row becomes a map of every column to its string value; on an error, the rows
			// read so far are returned.
			dataCursor = mydb.rawQuery(chatSql, selectionArgs);
			if (dataCursor != null && dataCursor.moveToFirst()) {
				String[] columns = dataCursor.getColumnNames();
				do {
					Map<String, Object> contactMap = ObjectFactory.newHashMap();
					for (String columnName : columns) {
						contactMap.put(columnName,
								dataCursor.getString(dataCursor
										.getColumnIndex(columnName)));
					}
					queryDataList.add(contactMap);
				} while (dataCursor.moveToNext());
			}
		} catch (Exception e) {
			return queryDataList;
		} finally {
			if (dataCursor != null) {
				dataCursor.close();
			}
		}
		return queryDataList;
	}

	/**
	 * Pages news items the same way queryChats pages messages: newest first, strictly before
	 * sendTime unless sendTime is "" or "0".
	 */
	public List<Map<String, Object>> queryNewsMessage(String roomId,
			String sendTime, int top) {
		String chatSql = "select * from NewsMessage where roomId = ? order by sentTime desc limit "
				+ top;
		String[] selectionArgs = { roomId };
		if (!"".equals(sendTime) && !"0".equals(sendTime)) {
			chatSql = "select * from NewsMessage where roomId=? and sentTime<? order by sentTime desc limit "
					+ top;
			selectionArgs = new String[] { roomId, sendTime };
		}

		List<Map<String, Object>> queryDataList = ObjectFactory.newArrayList();
		Cursor dataCursor = null;
		try {
			dataCursor = mydb.rawQuery(chatSql, selectionArgs);
			if (dataCursor != null && dataCursor.moveToFirst()) {
				String[] columns = dataCursor.getColumnNames();
				do {
					Map<String, Object> contactMap = ObjectFactory.newHashMap();
					for (String columnName : columns) {
						contactMap.put(columnName,
								dataCursor.getString(dataCursor
										.getColumnIndex(columnName)));
					}
					queryDataList.add(contactMap);
				} while (dataCursor.moveToNext());
			}
		} catch (Exception e) {
			return queryDataList;
		} finally {
			if (dataCursor != null) {
				dataCursor.close();
			}
		}
		return queryDataList;
	}

	/**
	 * Deletes a room's messages with sentTime before the given value, compared as text as in
	 * queryChats.
	 */
	public void delOlderChatData(String roomId, String sendTime) {
		mydb.execSQL("delete from ChatTable where roomId = ? and sentTime < ?",
				new Object[] { roomId, sendTime });
	}

	/**
	 * Resets the conversation's unread counter, which getChatRoomUnread and addOneRoomUnread read.
	 */
	public void updateAllChatRead(String roomId) {
		String sql = "update ChatRoom set unread = '0' where roomId = ?";
		mydb.execSQL(sql, new Object[] { roomId });
	}

	/**
	 * Group paging differs from queryChats in two ways. The bound is sentTime <= sendTime, so the
	 * message at exactly that time comes back again. The limit is written as a quoted number,
	 * which SQLite converts to an integer. Errors are swallowed and return the rows read so far.
	 */
	public List<Map<String, Object>> queryGroupChats(String roomId,
			String sendTime, int top) {
		Cursor dataCursor = null;
		List<Map<String, Object>> groupChatList = ObjectFactory.newArrayList();
		String querySql = "select * from GroupChatTable  where roomId=? order by sentTime desc limit '"
				+ top + "'";
		String[] selectionArgs = { roomId };
		if (!"".equals(sendTime) && !"0".equals(sendTime)) {
			querySql = "select * from GroupChatTable  where roomId=? and sentTime<=? order by sentTime desc limit '"
					+ top + "'";
			selectionArgs = new String[] { roomId, sendTime };
		}
		try {
			dataCursor = mydb.rawQuery(querySql, selectionArgs);
			if (dataCursor != null && dataCursor.moveToFirst()) {
				String[] columns = dataCursor.getColumnNames();
				do {
					Map<String, Object> contactMap = ObjectFactory.newHashMap();
					for (String columnName : columns) {
						contactMap.put(columnName,
								dataCursor.getString(dataCursor
										.getColumnIndex(columnName)));
					}
					groupChatList.add(contactMap);
				} while (dataCursor.moveToNext());
			}
		} catch (Exception e) {
		} finally {
			if (dataCursor != null) {
				dataCursor.close();
			}
		}
		return groupChatList;
	}

	/**
	 * Deletes older group messages for a room, using the same text comparison as delOlderChatData.
	 */
	public void delOlderGroupChatData(String roomId, String sendTime) {
		mydb.execSQL(
				"delete from GroupChatTable where roomId = ? and sentTime < ?",
				new Object[] { roomId, sendTime });
	}

	/**
	 * key is ChatTable's integer primary key. subtwo is set to 1 for that row, and the number of
	 * updated rows is returned, 0 when the key matches nothing.
	 */
	public long updateSingleCharAudiosRead(String key) {
		ContentValues cv = new ContentValues();
		cv.put("subtwo", 1);
		return mydb.update("ChatTable", cv, "key = ?", new String[] { key });
	}

	/**
	 * Sets subtwo to 1 for one GroupChatTable row, as updateSingleCharAudiosRead does for
	 * ChatTable.
	 */
	public long updateGroupCharAudiosRead(String key) {
		ContentValues cv = new ContentValues();
		cv.put("subtwo", 1);
		return mydb
				.update("GroupChatTable", cv, "key = ?", new String[] { key });
	}

	/**
	 * Copies every entry of groupMap into a replace on groupTable, so the map keys must be that
	 * table's column names.
	 */
	public void saveGroup(Map<String, String> groupMap) {
		ContentValues groupValue = new ContentValues();
		Set<String> mKeys = groupMap.keySet();
		for (String mapKey : mKeys) {
			groupValue.put(mapKey, MapUtil.getString(groupMap, mapKey));
		}
		mydb.replace("groupTable", null, groupValue);
	}

	public List<Map<String, String>> getGroupList() {
		String sql = "select * from groupTable";
		return queryDataBySql(sql);
	}

	public void saveGroups(List<Map<String, String>> groupList) {
		for (Map<String, String> groupMap : groupList) {
			saveGroup(groupMap);
		}
	}

	/**
	 * groupTable rows are matched on room_id, while the other room tables use a roomId column.
	 */
	public void deleteGroup(String roomId) {
		mydb.execSQL("delete from groupTable where  room_id = ?",
				new Object[] { roomId });
	}

	/**
	 * Returns true whatever update reports, including when no roomDetail row matches.
	 */
	public boolean updateRoomName(String groupName, String roomId) {
		ContentValues values = new ContentValues();
		values.put("name", groupName);
		String[] whereArgs = { roomId };
		mydb.update("roomDetail", values, "roomId=?", whereArgs);
		return true;
	}

	public void delRoomDetail(String roomId) {
		mydb.execSQL("delete from roomDetail where roomId = ?",
				new Object[] { roomId });
	}

	public Map<String, String> selectGroupById(String roomId) {
		String groupSql = "select * from groupTable where room_id = ?";
		return queryOneDataBySql(groupSql, new String[] { roomId });
	}

	/**
	 * roomContactIndex is unique on roomId and memberId together. Saving the same member in the
	 * same room overwrites the row; the same member in another room gets a separate row.
	 */
	public void saveRoomContact(Map<String, String> contactMap) {
		ContentValues roomContactValue = new ContentValues();
		String[] dataColumn = { "roomId", "memberId", "name", "icon" };
		for (String mapKey : dataColumn) {
			roomContactValue
					.put(mapKey, MapUtil.getString(contactMap, mapKey));
		}
		mydb.replace("roomContact", null, roomContactValue);
	}

	/**
	 * Returns one member of a room, or an empty map when absent.
	 */
	public Map<String, String> getRoomContact(String roomId, String memberId) {
		String sql = "select * from roomContact where roomId = ? and memberId = ?";
		return queryOneDataBySql(sql, new String[] { roomId, memberId });
	}

	public void deleteRoomContact(String roomId, String userId) {
		String sql = "delete from roomContact where roomId = ? and memberId = ?";
		mydb.execSQL(sql, new Object[] { roomId, userId });
	}

	public List<Map<String, String>> getRoomContacts(String roomId) {
		String sql = "select * from roomContact where roomId = ?";
		return queryDataBySql(sql, new String[] { roomId });
	}

	/**
	 * Maps each memberId in the room to that row's full column map, so callers can look up a
	 * member without scanning a list.
	 */
	public Map<String, Object> getRoomContactDetail(String roomId) {
		Map<String, Object> contactsMap = ObjectFactory.newHashMap();
		String sql = "select * from roomContact where roomId = ?";
		Cursor dataCursor = null;
		try {
			dataCursor = mydb.rawQuery(sql, new String[] { roomId });
			if (dataCursor != null && dataCursor.moveToFirst()) {
				String[] columns = dataCursor.getColumnNames();
				do {
					String userId = "";
					Map<String, String> contactMap = new HashMap<String, String>();
					for (String columnName : columns) {
						if ("memberId".equals(columnName)) {
							userId = dataCursor.getString(dataCursor
									.getColumnIndex(columnName));
						}
						contactMap.put(columnName,
								dataCursor.getString(dataCursor
										.getColumnIndex(columnName)));
					}
					// A repeated memberId would overwrite the earlier entry; roomContactIndex
					// keeps memberId unique within one room.
					contactsMap.put(userId, contactMap);
				} while (dataCursor.moveToNext());
			}
		} catch (Exception e) {
			return contactsMap;
		} finally {
			if (dataCursor != null) {
				dataCursor.close();
			}
		}
		return contactsMap;
	}

	/**
	 * Removes the member from every room; deleteRoomContact needs a roomId.
	 */
	public void delRoomContactUser(String memberId) {
		String sql = "delete from roomContact where memberId = ?";
		mydb.execSQL(sql, new Object[] { memberId });
	}

	public void deleteRoomContact(String roomId) {
		String sql = "delete from roomContact where roomId = ?";
		mydb.execSQL(sql, new Object[] { roomId });
	}

	/*---------------------------工作台记录相关---------------------------------*/
	public void deleteAllWorkbench() {
		// Empties workbench; workbenchitem is left alone.
		String sql = "delete from workbench";
		mydb.execSQL(sql);
	}

	public void saveWorkbenchs(List<Map<String, String>> workbenchList) {
		for (Map<String, String> workbenchMap : workbenchList) {
			saveWorkbench(workbenchMap);
		}
	}

	/**
	 * Replace on the businessId unique index keeps one row per business. The message column holds
	 * the unread flag that getWorkBenchUnread reads.
	 */
	public long saveWorkbench(Map<String, String> contentMap) {
		ContentValues chatValue = new ContentValues();
		String[] dataColumn = { "businessId", "name", "message", "icon", "url" };
		for (String mapKey : dataColumn) {
			chatValue.put(mapKey, MapUtil.getString(contentMap, mapKey));
		}
		return mydb.replace("workbench", null, chatValue);
	}

	/**
	 * Keeps one workbenchitem row per businessId. status chooses the list the item appears in: 'Y'
	 * for getWorkItem, 'N' for getWorkItemMore.
	 */
	public long saveWorkbenchItem(Map<String, String> contentMap) {
		ContentValues chatValue = new ContentValues();
		String[] dataColumn = { "businessId", "itemsort", "name", "icon",
				"url", "groupName", "status", "groupsort" };
		for (String mapKey : dataColumn) {
			chatValue.put(mapKey, MapUtil.getString(contentMap, mapKey));
		}
		return mydb.replace("workbenchitem", null, chatValue);
	}

	/**
	 * Moves the item into the list that getWorkItem returns.
	 */
	public void updateWorkbenchItemToY(String businessId) {
		String sql = "update workbenchitem set status = 'Y' where businessId = ?";
		mydb.execSQL(sql, new Object[] { businessId });
	}

	/**
	 * Moves the item into the list that getWorkItemMore returns.
	 */
	public void updateWorkbenchItemToN(String businessId) {
		String sql = "update workbenchitem set status = 'N' where businessId = ?";
		mydb.execSQL(sql, new Object[] { businessId });
	}

	public Map<String, String> queryWorkItem(String businessId) {
		String sql = "select * from workbenchitem  where businessId = ?";
		return queryOneDataBySql(sql, new String[] { businessId });
	}

	/**
	 * Builds the grouped list of items with status 'Y'. Rows are grouped by groupName, each
	 * group's items are sorted by itemsort, and the groups are sorted by groupsort.
	 */
	public List<Map<String, Object>> getWorkItem() {
		String sql = "select * from workbenchitem where status = 'Y' ";
		List<Map<String, String>> workItem = queryDataBySql(sql);
		// LinkedHashMap keeps the groups in the order their first row came from the query, until
		// the final sort.
		Map<String, List<Map<String, String>>> groupedItems = new LinkedHashMap<String, List<Map<String, String>>>();

		for (Map<String, String> item : workItem) {
			// remove takes groupName out of each item map, so the name appears only once, at group
			// level.
			String groupName = item.remove("groupName");
			List<Map<String, String>> items = groupedItems.get(groupName);
			if (items == null) {
				items = new LinkedList<Map<String, String>>();
				groupedItems.put(groupName, items);
			}

			items.add(item);
		}

		List<Map<String, Object>> workItems = new LinkedList<Map<String, Object>>();
		for (Map.Entry<String, List<Map<String, String>>> groupedItem : groupedItems
				.entrySet()) {
			Map<String, Object> item = new HashMap<String, Object>();
			item.put("groupName", groupedItem.getKey());

			List<Map<String, String>> wi = groupedItem.getValue();
			// groupsort is read from the group's first row in query order, before sorting. If rows
			// of one group differ in groupsort, the group takes whichever came first.
			String groupsort = MapUtil.getString(wi.get(0), "groupsort");
			item.put("groupsort", groupsort);
			// itemsort is compared as a string, so "10" sorts before "9". Every item must have a
			// non-null itemsort.
			Collections.sort(wi, new Comparator<Map<String, String>>() {
				@Override
				public int compare(Map<String, String> lhs,
						Map<String, String> rhs) {
					return lhs.get("itemsort").compareTo(rhs.get("itemsort"));
				}
			});
			item.put("businesses", wi);

			workItems.add(item);
		}

		// Orders groups by their groupsort strings. Collections.sort is stable, so groups with
		// equal groupsort keep their insertion order.
		Collections.sort(workItems, new Comparator<Map<String, Object>>() {
			@Override
			public int compare(Map<String, Object> lhs, Map<String, Object> rhs) {
				return ((String) lhs.get("groupsort"))
						.compareTo((String) rhs.get("groupsort"));
			}
		});

		return workItems;
	}

	/**
	 * Applies the same grouping and sorting as getWorkItem to items with status 'N'.
	 */
	public List<Map<String, Object>> getWorkItemMore() {
		String sql = "select * from workbenchitem where status = 'N' ";
		List<Map<String, String>> workItem = queryDataBySql(sql);
		// This is a HashMap, so groups with equal groupsort end up in no fixed order after the
		// final sort.
		Map<String, List<Map<String, String>>> groupedItems = new HashMap<String, List<Map<String, String>>>();

		for (Map<String, String> item : workItem) {
			String groupName = item.remove("groupName");
			List<Map<String, String>> items = groupedItems.get(groupName);
			if (items == null) {
				items = new LinkedList<Map<String, String>>();
				groupedItems.put(groupName, items);
			}

			items.add(item);
		}

		List<Map<String, Object>> workItems = new LinkedList<Map<String, Object>>();
		for (Map.Entry<String, List<Map<String, String>>> groupedItem : groupedItems
				.entrySet()) {
			Map<String, Object> item = new HashMap<String, Object>();
			item.put("groupName", groupedItem.getKey());

			List<Map<String, String>> wi = groupedItem.getValue();
			String groupsort = MapUtil.getString(wi.get(0), "groupsort");
			item.put("groupsort", groupsort);
			Collections.sort(wi, new Comparator<Map<String, String>>() {
				@Override
				public int compare(Map<String, String> lhs,
						Map<String, String> rhs) {
					return lhs.get("itemsort").compareTo(rhs.get("itemsort"));
				}
			});
			item.put("businesses", wi);

			workItems.add(item);
		}

		Collections.sort(workItems, new Comparator<Map<String, Object>>() {
			@Override
			public int compare(Map<String, Object> lhs, Map<String, Object> rhs) {
				return ((String) lhs.get("groupsort"))
						.compareTo((String) rhs.get("groupsort"));
			}
		});

		return workItems;
	}

	public void delWorkBenchItem() {
		mydb.execSQL("delete from workbenchitem");
	}

	/**
	 * Returns every workbench item whatever its status, unsorted.
	 */
	public List<Map<String, String>> getAllWorkItem() {
		String sql = "select * from workbenchitem";
		return queryDataBySql(sql);
	}

	/**
	 * Returns true when any workbench row has message = 'true', as set by addWorkbenchUnreadMsg.
	 */
	public boolean getWorkBenchUnread() {
		Map<String, String> conditionMap = ObjectFactory.newHashMap();
		conditionMap.put("message", "true");
		return getDataCount("workbench", conditionMap) > 0;
	}

	public void saveGroupContacts(List<Map<String, String>> groupList) {
		for (Map<String, String> groupMap : groupList) {
			saveGroup(groupMap);
		}
	}

	/**
	 * Inserts all rows in one transaction with one compiled statement, instead of a separate
	 * commit per row. ContactsExtIndex is unique on memberId and name, so a repeated pair makes
	 * executeInsert throw; delContactsExt empties the table for a full reload.
	 */
	public void saveContactsExt(List<Map<String, String>> contactExtData) {
		String sql = "insert into ContactsExt(memberId,name,label,value) values(?,?,?,?)";
		SQLiteStatement statement = mydb.compileStatement(sql);
		mydb.beginTransaction();
		for (Map<String, String> extItem : contactExtData) {
			statement.bindString(1, MapUtil.getString(extItem, "memberId"));
			statement.bindString(2, MapUtil.getString(extItem, "name"));
			statement.bindString(3, MapUtil.getString(extItem, "label"));
			statement.bindString(4, MapUtil.getString(extItem, "value"));
			statement.executeInsert();
		}
		// Marking success before endTransaction commits the inserts; without it, endTransaction
		// rolls them all back.
		mydb.setTransactionSuccessful();
		mydb.endTransaction();
	}

	public void delContactsExt() {
		mydb.execSQL("delete from ContactsExt");
	}

	/**
	 * Reads the member's ContactsExt row named 'birthday' and passes its value to
	 * TimeUtil.judgeIsBirthDay. No row, or an empty value, gives false.
	 */
	public boolean isBirthDay(String memberId) {
		Map<String, Object> dataMap = ObjectFactory.newHashMap();
		String querySql = "select * from ContactsExt where memberId = ? and name = 'birthday'";
		Map<String, String> contactExt = queryOneDataBySql(querySql,
				new String[] { memberId });
		boolean isBirthday = false;
		if (contactExt.size() != 0) {
			String birthDay = MapUtil.getString(contactExt, "value");
			if (!"".equals(birthDay)) {
				isBirthday = TimeUtil.judgeIsBirthDay(birthDay);
			}
		}
		return isBirthday;
	}

	/**
	 * Public form for a SQL string with no bound arguments.
	 */
	public Map<String, String> queryOneDataBySql(String querySql) {
		return queryOneDataBySql(querySql, null);
	}

	/**
	 * Reads only the first row into a column-to-string map. No row, or any exception, gives an
	 * empty map.
	 */
	private Map<String, String> queryOneDataBySql(String querySql,
			String[] selectionArgs) {
		Cursor dataCursor = null;
		Map<String, String> queryData = ObjectFactory.newHashMap();
		try {
			dataCursor = mydb.rawQuery(querySql, selectionArgs);
			if (dataCursor != null && dataCursor.moveToFirst()) {
				String[] columns = dataCursor.getColumnNames();
				for (String columnName : columns) {
					queryData.put(columnName, dataCursor.getString(dataCursor
							.getColumnIndex(columnName)));
				}
			}
		} catch (Exception e) {
		} finally {
			if (dataCursor != null) {
				dataCursor.close();
			}
		}
		return queryData;
	}

	/**
	 * Returns all rows of a query that has no bound arguments.
	 */
	private List<Map<String, String>> queryDataBySql(String querySql) {
		return queryDataBySql(querySql, null);
	}

	/**
	 * Builds one map per row with every column read as a string. An exception returns the rows
	 * read so far, and the cursor is always closed.
	 */
	private List<Map<String, String>> queryDataBySql(String querySql,
			String[] selectionArgs) {
		Cursor dataCursor = null;
		List<Map<String, String>> queryDataList = ObjectFactory.newArrayList();
		try {
			dataCursor = mydb.rawQuery(querySql, selectionArgs);
			if (dataCursor != null && dataCursor.moveToFirst()) {
				String[] columns = dataCursor.getColumnNames();
				do {
					Map<String, String> contactMap = new HashMap<String, String>();
					for (String columnName : columns) {
						contactMap.put(columnName, dataCursor
								.getString(dataCursor
										.getColumnIndex(columnName)));
					}
					queryDataList.add(contactMap);
				} while (dataCursor.moveToNext());
			}
		} catch (Exception e) {
			return queryDataList;
		} finally {
			if (dataCursor != null) {
				dataCursor.close();
			}
		}
		return queryDataList;
	}

	/**
	 * Builds the WHERE clause from conditions, joined with "and", each value quoted into the SQL
	 * text: {message: "true"} on workbench gives "SELECT count(*) FROM workbench where message =
	 * 'true' ". An empty map counts every row. Exceptions here are not caught and reach the
	 * caller.
	 */
	private long getDataCount(String table, Map<String, String> conditions) {
		long count = 0;
		String countSql = "SELECT count(*) FROM " + table;
		Set<String> keys = conditions.keySet();
		int mCount = 0;
		for (String mKey : keys) {
			if (mCount == 0) {
				countSql += " where " + mKey + " = '" + conditions.get(mKey)
						+ "' ";
			} else {
				countSql += " and " + mKey + " = '" + conditions.get(mKey)
						+ "' ";
			}
			mCount++;
		}

		Cursor c = mydb.rawQuery(countSql, null);
		if (c.moveToFirst()) {
			count = c.getLong(0);
		}
		c.close();
		return count;
	}

	/*---------------------------网页请求缓存与工作台未读---------------------------------*/
	// 按 url、成员、企业各存一份网页请求的返回，首次用到时建表
	private final String httpCacheSql = "create table if not exists httpCache (url text, memberId text, spId text, httpCacheData text, cacheTime text, primary key (url, memberId, spId))";

	/**
	 * 返回含 httpCacheData（返回的 JSON 文本）的一行；没有缓存时为空 map
	 */
	public Map<String, String> getHttpCache(String url, String memberId, String spId) {
		// httpCache is not created in onCreate, so each accessor creates it first; "if not exists"
		// makes this a no-op on later calls.
		mydb.execSQL(httpCacheSql);
		return queryOneDataBySql("select * from httpCache where url = ? and memberId = ? and spId = ?",
				new String[] { url, memberId, spId });
	}

	/**
	 * The primary key is url, memberId and spId together, so replace keeps one cached response per
	 * triple. Each write overwrites the data and cacheTime, which holds System.currentTimeMillis
	 * as a decimal string.
	 */
	public void setHttpCache(String url, String memberId, String spId, String json) {
		mydb.execSQL(httpCacheSql);
		mydb.execSQL("replace into httpCache (url, memberId, spId, httpCacheData, cacheTime) values (?, ?, ?, ?, ?)",
				new Object[] { url, memberId, spId, json, String.valueOf(System.currentTimeMillis()) });
	}

	/**
	 * 业务消息到达：所属工作台应用（businessId）标为有未读（message = 'true'）
	 */
	public void addWorkbenchUnreadMsg(Map<String, Object> messageMap) {
		// Sets the flag on rows whose businessId matches the message's; a businessId with no
		// workbench row changes nothing.
		mydb.execSQL("update workbench set message = 'true' where businessId = ?",
				new Object[] { MapUtil.getString(messageMap, "businessId") });
	}
}

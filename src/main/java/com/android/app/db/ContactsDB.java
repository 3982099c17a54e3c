/*
 * Caches the signed-in user's company directory in a local SQLite file and answers directory
 * queries from it. People live in corp_user, departments in corp_department, and links between
 * them in corp_department_user. getInstance opens one shared static database handle, named from
 * the current corpId and memberId. All reads and writes below use that handle through the
 * contactRawQuery and execContactSql wrappers, which swallow SQL errors. Most reads only return
 * departments flagged expand = 'Y', a flag that setVisibleContact rewrites, and they copy each
 * cursor row into a String map keyed by column name. The contact_detail and struct_department
 * tables are created on first use.
 */
package com.android.app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.android.app.manager.UserInfoManager;
import com.android.custom.MainApp;
import com.android.util.MapUtil;
import com.android.util.ObjectFactory;
import com.android.util.Utils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

/**
 * SQLiteOpenHelper subclass kept as a singleton; its onCreate and onUpgrade do nothing, and the
 * methods here work on the static database field rather than on the helper's own database.
 */
public class ContactsDB extends SQLiteOpenHelper {

	/**
	 * Handle opened in getInstance from the per-user file; shared by every instance method and
	 * returned by getDataBase.
	 */
	private static SQLiteDatabase database;
	/**
	 * corpId + "_" + memberId of the current user, e.g. corpId C1 and memberId M9 give "C1_M9";
	 * rebuilt on every getInstance call but used only when the database is opened.
	 */
	private static String contactVersionKey;

	/**
	 * Singleton; null until the first getInstance and again after clearContactDb.
	 */
	private static ContactsDB mDataBase;

	public static ContactsDB getInstance(Context context) {
		// The key is recomputed before the null check, so a change of user alone does not reopen
		// the database; clearContactDb must run first so the next call opens that user's file.
		contactVersionKey = MapUtil.getString(
				UserInfoManager.getInstance().getUserInfo(), "corpId")
				+ "_"
				+ MapUtil.getString(
						UserInfoManager.getInstance().getUserInfo(), "memberId");
		if (mDataBase == null) {
			// The key is appended straight after the files-directory path, followed by
			// /contacts.sqlite.
			String filePath = MainApp.getApp().getApplicationContext()
					.getFilesDir().getAbsolutePath()
					+ contactVersionKey
					+ "/contacts.sqlite";
			database = MainApp.getApp().openOrCreateDatabase(filePath,
					Context.MODE_PRIVATE, null);
			mDataBase = new ContactsDB(context.getApplicationContext(), "guc_cach");
			//创建索引
			String contact_indexs = "CREATE UNIQUE INDEX if not exists corp_user_index on corp_user(contactId)";
			String corp_department_indexs = "CREATE UNIQUE INDEX if not exists corp_department_index on corp_department(deptId)";
			// Both unique indexes are created only if absent, and any failure, such as a missing
			// table or duplicate existing ids, is ignored. The index on corp_user(contactId) is
			// what makes updateContact's replace overwrite the row with the same contactId.
			try {
				database.execSQL(contact_indexs);
				database.execSQL(corp_department_indexs);
			}catch(Exception e) {
				
			}
			
			
		}
		return mDataBase;
	}

	private ContactsDB(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	private ContactsDB(Context context, String name, int version) {
		this(context, name, null, version);
	}

	private ContactsDB(Context context, String name) {
		// The helper version is the app's version code parsed as an int; a non-numeric code makes
		// Integer.parseInt throw NumberFormatException.
		this(context, name, null, Integer.parseInt(Utils.getVersionCode(context)));
	}

	@Override
	public void onCreate(SQLiteDatabase paramSQLiteDatabase) {

	}

	public SQLiteDatabase getDataBase() {
		return database;
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}

	/**
	 * Drops only the singleton reference; the static handle stays until the next getInstance opens
	 * a new one.
	 */
	public void clearContactDb() {
		mDataBase = null;
	}

	/**
	 * corpId of the current user, bound as spcode in getGroupUsers.
	 */
	private String getUserSpCode() {
		return MapUtil.getString(UserInfoManager.getInstance().getUserInfo(),
				"corpId");
	}

	public void setVisibleContact(List<String> visibleDeptId) {
		String visibleDeptIdStr = "";
		// One placeholder per id, comma separated: three ids give "?,?,?".
		for (int i = 0; i < visibleDeptId.size(); i++) {
			if (i == 0) {
				visibleDeptIdStr += "?";
			} else {
				visibleDeptIdStr += ",?";
			}
		}
		try {
			String sql1 = "update corp_department set expand = 'N'";
			String sql2 = "update corp_department set expand = 'Y' where deptId IN ("
					+ visibleDeptIdStr + ")";
			// The reset to N must run first so that only the listed departments end up Y; if the
			// second statement fails, every department stays N and all the expand = 'Y' reads
			// return nothing.
			database.execSQL(sql1);
			database.execSQL(sql2, visibleDeptId.toArray());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns gender, avatar and name from the first corp_user row with this memberId, or an empty
	 * map when none matches.
	 */
	public HashMap<String, String> getAvatarInfo(String memberId) {
		HashMap<String, String> userAvastar = new HashMap<String,String>();
		Cursor cursorAvatar = contactRawQuery("select gender,avatar,name from corp_user where memberId = ?",
				new String[] { memberId });
		if (cursorAvatar != null && cursorAvatar.moveToFirst()) {
			String[] column = cursorAvatar.getColumnNames();
			for (String columnName : column) {
				userAvastar.put(columnName, cursorAvatar.getString(cursorAvatar
						.getColumnIndex(columnName)));
			}
			if (cursorAvatar != null)
				cursorAvatar.close();
		}
		return userAvastar;
	}

	/**
	 * Every person linked to at least one expanded department, sorted by pinyin; the IN subquery
	 * lists a person once even with several department links.
	 */
	public List<Map<String, String>> getAllContact() {
		List<Map<String, String>> contactsList = ObjectFactory.newArrayList();

		String sql = "SELECT * from corp_user WHERE contactId in (SELECT contactId FROM corp_department_user WHERE deptId IN (SELECT deptId FROM corp_department WHERE expand = 'Y')) order by pinyin asc";
		Cursor contactCursor = contactRawQuery(sql);
		Map<String, String> contactMap;
		if (contactCursor != null && contactCursor.moveToFirst()) {
			do {
				contactMap = ObjectFactory.newHashMap();
				String[] column = contactCursor.getColumnNames();
				for (String mKey : column) {
					contactMap.put(mKey, contactCursor.getString(contactCursor
							.getColumnIndex(mKey)));
				}
				contactsList.add(contactMap);
			} while (contactCursor.moveToNext());
		}

		return contactsList;
	}

	/**
	 * Same as getAllContact, but keeps only people whose memberId is neither null nor empty.
	 */
	public List<Map<String, String>> getnotNULLContact() {
			List<Map<String, String>> contactsList = ObjectFactory.newArrayList();

			String sql = "SELECT * from corp_user where memberId is not null and memberId !='' and contactId in (SELECT contactId FROM corp_department_user WHERE deptId IN (SELECT deptId FROM corp_department WHERE expand = 'Y')) order by pinyin asc";
			Cursor contactCursor = contactRawQuery(sql);
			Map<String, String> contactMap;
			if (contactCursor != null && contactCursor.moveToFirst()) {
				do {
					contactMap = ObjectFactory.newHashMap();
					String[] column = contactCursor.getColumnNames();
					for (String mKey : column) {
						contactMap.put(mKey, contactCursor.getString(contactCursor
								.getColumnIndex(mKey)));
					}
					contactsList.add(contactMap);
				} while (contactCursor.moveToNext());
			}

			return contactsList;
	}

	/**
	 * Counts all corp_user rows, whatever their department visibility, and returns the number as a
	 * decimal string such as "42".
	 */
	public String getContactsCount() {
		String table = "corp_user";
		Map<String, String> conditions = new HashMap<String, String>();
		return getDataCount(table, conditions) + "";
	}

	/**
	 * Adds one equality test per map entry, joined by and, and binds the values. For {parent:
	 * "D1"} on corp_department it runs SELECT count(*) FROM corp_department where parent = ? with
	 * ["D1"]; an empty map counts every row. Table and column names go straight into the SQL text,
	 * so they must be fixed names. Returns 0 when the query fails.
	 */
	private long getDataCount(String table, Map<String, String> conditions) {
		long count = 0l;
		String countSql = "SELECT count(*) FROM " + table;
		List<String> args = ObjectFactory.newArrayList();
		Set<String> keys = conditions.keySet();
		int mCount = 0;
		for (String mKey : keys) {

			if (mCount == 0) {
				countSql += " where " + mKey + " = ? ";
			} else {
				countSql += " and " + mKey + " = ? ";
			}
			args.add(conditions.get(mKey));

			mCount++;
		}
		Cursor c = contactRawQuery(countSql, args.toArray(new String[args.size()]));
		if (c != null && c.moveToFirst()) {
			count = c.getLong(0);
		}
		if (c != null) {
			c.close();
		}
		return count;
	}

	/**
	 * Top-level departments (parent null or empty) that are expanded, sorted by pinyin.
	 */
	public List<Map<String, String>> getAllGroups() {
		List<Map<String, String>> groupList = ObjectFactory.newArrayList();

		String sql = "select * from corp_department where (parent is null or parent = '') and expand = 'Y' order by pinyin asc";
		Cursor groupCursor = contactRawQuery(sql);
		Map<String, String> contactMap = null;
		if (groupCursor != null && groupCursor.moveToFirst()) {
			do {
				contactMap = ObjectFactory.newHashMap();
				String[] column = groupCursor.getColumnNames();
				for (String mKey : column) {
					contactMap.put(mKey, groupCursor.getString(groupCursor
							.getColumnIndex(mKey)));
				}
				groupList.add(contactMap);
			} while (groupCursor.moveToNext());
		}

		if (groupCursor != null) {
			groupCursor.close();
		}
		return groupList;
	}
	/**
	 * Same rows as getAllGroups, then drops each department whose whole expanded subtree holds
	 * nobody with a non-empty memberId; this costs one subtree walk per top-level department.
	 */
	public List<Map<String, String>> getAllGroupsNotNull() {
		List<Map<String, String>> groupList = ObjectFactory.newArrayList();

		String sql = "select * from corp_department where (parent is null or parent = '') and expand = 'Y' order by pinyin asc";
		Cursor groupCursor = contactRawQuery(sql);
		Map<String, String> contactMap = null;
		if (groupCursor != null && groupCursor.moveToFirst()) {
			do {
				contactMap = ObjectFactory.newHashMap();
				String[] column = groupCursor.getColumnNames();
				for (String mKey : column) {
					contactMap.put(mKey, groupCursor.getString(groupCursor
							.getColumnIndex(mKey)));
				}
				groupList.add(contactMap);
			} while (groupCursor.moveToNext());
		}

		if (groupCursor != null) {
			groupCursor.close();
		}
		Iterator<Map<String, String>> iterator = groupList.iterator();
		while (iterator.hasNext()) {
			Map<String, String> groupMap = iterator.next();
			String deptId = MapUtil.getString(groupMap,"deptId");
			if (mDataBase.selectAllGroupContactNotNullById(deptId).size() == 0) {
				iterator.remove();
			}
		}
		return groupList;
	}

	/**
	 * Counts corp_department rows whose parent_id equals gid, then recurses into each expanded
	 * child that has the current user's corpId as spcode, adding the counts. It keys on the
	 * parent_id, group_id and spcode columns.
	 */
	public int getGroupUsers(String gid) {

		int num = 0;
		String table = "corp_department";
		Map<String, String> conditions = new HashMap<String, String>();
		conditions.put("parent_id", gid);
		num += getDataCount(table, conditions);

		String sqlx = "select group_id from corp_department where parent_id = ?"
				+ " and spcode = ?"
				+ " and expand = 'Y'";
		Cursor userCursor = contactRawQuery(sqlx, new String[] { gid, getUserSpCode() });

		if (userCursor != null && userCursor.moveToFirst()) {
			do {
				num += getGroupUsers(userCursor.getString(0));
			} while (userCursor.moveToNext());
		}
		if (userCursor != null) {
			userCursor.close();
		}
		return num;
	}

	/**
	 * People with stared = 'Y' who belong to an expanded department, sorted by pinyin.
	 */
	public List<Map<String, String>> getCollectList() {
		List<Map<String, String>> favoriteList = ObjectFactory.newArrayList();

		String sql = "select * from corp_user where stared = 'Y' and contactId in (SELECT contactId FROM corp_department_user WHERE deptId IN (SELECT deptId FROM corp_department WHERE expand = 'Y')) order by pinyin asc";
		Cursor favoriteCursor = contactRawQuery(sql);
		Map<String, String> favoriteMap = null;
		if (favoriteCursor != null && favoriteCursor.moveToFirst()) {
			do {
				favoriteMap = ObjectFactory.newHashMap();
				String[] column = favoriteCursor.getColumnNames();
				for (String mKey : column) {
					favoriteMap.put(mKey, favoriteCursor.getString(favoriteCursor
							.getColumnIndex(mKey)));
				}
				favoriteList.add(favoriteMap);
			} while (favoriteCursor.moveToNext());
		}

		if (favoriteCursor != null) {
			favoriteCursor.close();
		}
		return favoriteList;
	}

	/**
	 * Stars each id in turn; a failure for one id is printed and the rest still run, and no result
	 * is reported.
	 */
	public void setStart(List<String> starContactId) {
		for (String contactId : starContactId) {
			setStart(contactId);
		}

	}

	/**
	 * True when the update ran without an exception, even if no row had this contactId.
	 */
	public boolean setStart(String contactId) {
		try {
			String sql = "update corp_user set stared = 'Y' where contactId = ?";
			database.execSQL(sql, new Object[] { contactId });
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Mirror of setStart, setting stared to N; true even when no row matched.
	 */
	public boolean unsetStart(String contactId) {
		try {
			String sql = "update corp_user set stared = 'N' where contactId = ?";
			database.execSQL(sql, new Object[] { contactId });
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * True when a corp_user row has this contactId and stared = 'Y'; a query error leaves it
	 * false.
	 */
	public boolean isCollect(String contactId) {
		boolean isCollect = false;
		Cursor cursor = null;
		try {
			String sql = "select * from corp_user where contactId = ?"
					+ " and stared = 'Y'";
			cursor = contactRawQuery(sql, new String[] { contactId });
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					isCollect = true;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return isCollect;
	}

	/**
	 * Copies the first corp_user row with this contactId; an empty string skips the query and,
	 * like no match, gives an empty map.
	 */
	public Map<String, String> selectContactById(String contactId) {

		Map<String, String> contactMap = ObjectFactory.newHashMap();
		Cursor ContactsCursor = null;
		if (!"".equals(contactId)) {
			String sql = "select * from corp_user where contactId = ?";

			ContactsCursor = contactRawQuery(sql, new String[] { contactId });
			if (ContactsCursor != null && ContactsCursor.moveToFirst()) {
				String[] column = ContactsCursor.getColumnNames();
				for (String mKey : column) {
					contactMap.put(mKey, ContactsCursor.getString(ContactsCursor
							.getColumnIndex(mKey)));
				}
			}
			if (ContactsCursor != null) {
				ContactsCursor.close();
			}
		}
		return contactMap;
	}

	/**
	 * Same as selectContactById but matched on memberId; only the first matching row is copied.
	 */
	public Map<String, String> selectContactBymemberId(String memberId) {

		Map<String, String> contactMap = ObjectFactory.newHashMap();
		Cursor ContactsCursor = null;
		if (!"".equals(memberId)) {
			String sql = "select * from corp_user where memberId = ?";

			ContactsCursor = contactRawQuery(sql, new String[] { memberId });
			if (ContactsCursor != null && ContactsCursor.moveToFirst()) {
				String[] column = ContactsCursor.getColumnNames();
				for (String mKey : column) {
					contactMap.put(mKey, ContactsCursor.getString(ContactsCursor
							.getColumnIndex(mKey)));
				}
			}
			if (ContactsCursor != null) {
				ContactsCursor.close();
			}
		}
		return contactMap;
	}
	/**
	 * Follows memberId to the person's contactId, then to the person's first corp_department_user
	 * link, then to that department if it is expanded. Only the first department link is used; an
	 * empty memberId returns an empty map.
	 */
	public Map<String, String> selectDeptBymemberId(String memberId) {

		Map<String, String> contactMap = ObjectFactory.newHashMap();
		Cursor ContactsCursor = null;
		if (!"".equals(memberId)) {
			String sql = "select * from corp_user where memberId = ?";

			ContactsCursor = contactRawQuery(sql, new String[] { memberId });
			if (ContactsCursor != null && ContactsCursor.moveToFirst()) {
				String[] column = ContactsCursor.getColumnNames();
				for (String mKey : column) {
					contactMap.put(mKey, ContactsCursor.getString(ContactsCursor
							.getColumnIndex(mKey)));
				}
			}
			if (ContactsCursor != null) {
				ContactsCursor.close();
			}
			String contactId = MapUtil.getString(contactMap, "contactId");
			
			Map<String, String> contactDeptMap = ObjectFactory.newHashMap();
			sql = "select * from corp_department_user where contactId = ?";
			ContactsCursor = contactRawQuery(sql, new String[] { contactId });
			if (ContactsCursor != null && ContactsCursor.moveToFirst()) {
				String[] column = ContactsCursor.getColumnNames();
				for (String mKey : column) {
					contactDeptMap.put(mKey, ContactsCursor.getString(ContactsCursor
							 .getColumnIndex(mKey)));
				}
			}
			if (ContactsCursor != null) {
				ContactsCursor.close();
			}
			String deptId = MapUtil.getString(contactDeptMap, "deptId");
			
			Map<String, String> deptMap = ObjectFactory.newHashMap();
			 sql = "select * from corp_department where deptId = ?"
						 + " and expand = 'Y'";
			 ContactsCursor = contactRawQuery(sql, new String[] { deptId });
			 if (ContactsCursor != null && ContactsCursor.moveToFirst()) {
			 	 String[] column = ContactsCursor.getColumnNames();			 
			 	 for (String mKey : column) {
			 		deptMap.put(mKey, ContactsCursor.getString(ContactsCursor.getColumnIndex(mKey)));
			 	 }
			 }
			 if (ContactsCursor != null) {
			 	 ContactsCursor.close();
			 }
			// The person row is discarded; the caller gets the department row.
			contactMap = deptMap;
		}
		return contactMap;
	}
	/**
	 * Department row by deptId regardless of expand, plus an id key copying deptId; with no match
	 * the map holds only id.
	 */
	public Map<String, Object> selectDeptDetailByDeptId(String deptId) {

		Map<String, Object> deptMap = ObjectFactory.newHashMap();
		String sql = "select * from corp_department where deptId = ?";
		Cursor deptCursor = contactRawQuery(sql, new String[] { deptId });
		if (deptCursor != null && deptCursor.moveToFirst()) {
			String[] column = deptCursor.getColumnNames();
			for (String mKey : column) {
				deptMap.put(mKey, deptCursor.getString(deptCursor
						.getColumnIndex(mKey)));
			}
		}
		if (deptCursor != null) {
			deptCursor.close();
		}
		deptMap.put("id", MapUtil.getString(deptMap, "deptId"));
		return deptMap;
	}
	/**
	 * First corp_user row with this mobile; an empty string or no match gives an empty map.
	 */
	public Map<String, String> selectContactByMobile(String mobile) {

		Map<String, String> contactMap = ObjectFactory.newHashMap();
		Cursor ContactsCursor = null;
		if (!"".equals(mobile)) {
			String sql = "select * from corp_user where mobile = ?";

			ContactsCursor = contactRawQuery(sql, new String[] { mobile });
			if (ContactsCursor != null && ContactsCursor.moveToFirst()) {
				String[] column = ContactsCursor.getColumnNames();
				for (String mKey : column) {
					contactMap.put(mKey, ContactsCursor.getString(ContactsCursor
							.getColumnIndex(mKey)));
				}
			}
			if (ContactsCursor != null) {
				ContactsCursor.close();
			}
		}
		return contactMap;
	}

	/**
	 * Reads only the first expanded child of parentId, and alongside its columns stores
	 * allcontact, the getGroupUsers count for that child's group_id. Returns an empty map when
	 * there is no such child.
	 */
	public Map<String, String> selectGroupById(String parentId) {

		Map<String, String> groupMap = ObjectFactory.newHashMap();
		String sql = "select * from corp_department where parent = ?"
				+ " and expand = 'Y'";

		Cursor groupCursor = contactRawQuery(sql, new String[] { parentId });
		if (groupCursor != null && groupCursor.getCount() > 0) {
			if (groupCursor.moveToFirst()) {
				String[] column = groupCursor.getColumnNames();
				for (String mKey : column) {
					int departCount = getGroupUsers(groupCursor
							.getString(groupCursor
									.getColumnIndex("group_id")));
					groupMap.put("allcontact", departCount + "");
					groupMap.put(mKey, groupCursor.getString(groupCursor
							.getColumnIndex(mKey)));
				}
			}
		}

		if (groupCursor != null) {
			groupCursor.close();
		}
		return groupMap;
	}

	/**
	 * Sets the avatar on every row with this memberId; failures are ignored.
	 */
	public void updateUserAvatar(String avatar, String memberId) {
		String sql = "update corp_user set avatar = ?"
				+ " where memberId = ?";
		execContactSql(sql, new Object[] { avatar, memberId });
	}

	/**
	 * Expanded children of parendId sorted by pinyin. Each row is extended with children_count,
	 * the number of departments whose parent is this deptId regardless of expand, and user_count
	 * from getDepartUserCount.
	 */
	public List<Map<String, String>> selectChildGroup(String parendId) {
		List<Map<String, String>> childGroupList = ObjectFactory.newArrayList();

		String sql = "select * from corp_department where parent = ?"
				+ " and expand = 'Y' order by pinyin asc";
		Cursor chrldGroupCursor = contactRawQuery(sql, new String[] { parendId });
		Map<String, String> childGroupMap = null;

		if (chrldGroupCursor != null && chrldGroupCursor.moveToFirst()) {
			do {
				childGroupMap = ObjectFactory.newHashMap();
				String[] column = chrldGroupCursor.getColumnNames();
				for (String mKey : column) {
					// The counts are computed while the deptId column is copied, so each row gets
					// them once.
					if ("deptId".equals(mKey)) {
						String mDeptId = chrldGroupCursor.getString(chrldGroupCursor.getColumnIndex(mKey));
						Map<String, String> conditionGroupMap = ObjectFactory.newHashMap();
						Map<String, String> conditionUserMap = ObjectFactory.newHashMap();
						conditionGroupMap.put("parent", mDeptId);
						conditionUserMap.put("deptId", mDeptId);
						childGroupMap.put("children_count", getDataCount("corp_department", conditionGroupMap)+"");
						childGroupMap.put("user_count", getDepartUserCount(mDeptId)+"");
					}
					childGroupMap.put(mKey, chrldGroupCursor.getString(chrldGroupCursor.getColumnIndex(mKey)));
					
					
				}
				childGroupList.add(childGroupMap);
			} while (chrldGroupCursor.moveToNext());
		}

		if (chrldGroupCursor != null) {
			chrldGroupCursor.close();
		}
		return childGroupList;
	}

	/**
	 * Direct expanded children of parendId, as deptIds in query order.
	 */
	public List<String> selectChildDeptId(String parendId) {
		List<String> childDeptIdList = ObjectFactory.newArrayList();
		String sql = "select deptId from corp_department where parent = ?"
				+ " and expand = 'Y'";
		Cursor chrldGroupCursor = contactRawQuery(sql, new String[] { parendId });		
		if (chrldGroupCursor != null && chrldGroupCursor.moveToFirst()) {
			do {
				String mDeptId = chrldGroupCursor.getString(chrldGroupCursor.getColumnIndex("deptId"));
				childDeptIdList.add(mDeptId);
			} while (chrldGroupCursor.moveToNext());
		}
		if (chrldGroupCursor != null) {
			chrldGroupCursor.close();
		}
		return childDeptIdList;
	}

	/**
	 * Collects every expanded descendant in depth-first preorder. Each department's children are
	 * inserted right after it, then the iterator steps back over them so they are visited next.
	 */
	public List<String> selectAllChildDeptId(String parendId) {
		List<String> childAllDeptIdList = ObjectFactory.newLinkedList();
		childAllDeptIdList = mDataBase.selectChildDeptId(parendId);
		ListIterator<String> iterator = childAllDeptIdList.listIterator();
		while (iterator.hasNext()) {
			String deptId = iterator.next();
			List<String> childDeptList = mDataBase.selectChildDeptId(deptId);
			for (String childDeptId : childDeptList) {
				iterator.add(childDeptId);
			}
			// Trace: children [A, B]; after A, whose children are [A1, A2], the list is [A, A1,
			// A2, B]; two previous calls put the cursor before A1, so next returns A1 and B comes
			// after A's whole subtree.
			for (int i = 0; i < childDeptList.size(); i++) {
				iterator.previous();
			}
		}
		return childAllDeptIdList;
	}

	/**
	 * Members of departId and all its expanded descendants, department by department, with
	 * departId itself last; a person linked to several of these departments appears once per link.
	 */
	public List<Map<String, String>> selectAllGroupContactById(String departId) {
		List<String> childAllDeptIdList = ObjectFactory.newArrayList();
		List<Map<String, String>> contactList = ObjectFactory.newArrayList();
		childAllDeptIdList = mDataBase.selectAllChildDeptId(departId);
		childAllDeptIdList.add(departId);
		for (String deptId : childAllDeptIdList) {
			contactList.addAll(mDataBase.selectGroupContactById(deptId));
		}
		return contactList;
	}
	
	/**
	 * Same walk, but keeps only people with a non-empty memberId.
	 */
	public List<Map<String, String>> selectAllGroupContactNotNullById(String departId) {
		List<String> childAllDeptIdList = ObjectFactory.newArrayList();
		List<Map<String, String>> contactList = ObjectFactory.newArrayList();
		childAllDeptIdList = mDataBase.selectAllChildDeptId(departId);
		childAllDeptIdList.add(departId);
		for (String deptId : childAllDeptIdList) {
			contactList.addAll(mDataBase.selectGroupContactNotNullById(deptId));
		}
		return contactList;
	}
	
	/**
	 * Search cursor with contactId aliased as _id, the column Android's CursorAdapter requires.
	 * The caller owns the cursor and must close it; it is null when the query fails.
	 */
	public Cursor selectContactByCursor(String s) {
		String sql= "select contactId as _id,name,mobile,avatar,gender from corp_user where "
				+ "search like ?"
				+ " and contactId in (SELECT contactId FROM corp_department_user WHERE deptId IN (SELECT deptId FROM corp_department WHERE expand = 'Y')) order by pinyin asc";
		// The term is wrapped in % for a substring match, so "li" becomes "%li%"; any % or _
		// inside s also act as LIKE wildcards.
		return contactRawQuery(sql, new String[] { "%" + s + "%" });
	}
	
	/**
	 * Same search as selectContactByCursor, returned as full rows and limited to people with a
	 * non-empty memberId.
	 */
	public List<Map<String, String>> selectContactByString(String s) {
		
		List<Map<String, String>> contactsList = ObjectFactory.newArrayList();
		String sql = "select * from corp_user where memberId is not null and memberId !='' and "
				+ "search like ?"
				+ " and contactId in (SELECT contactId FROM corp_department_user WHERE deptId IN (SELECT deptId FROM corp_department WHERE expand = 'Y')) order by pinyin asc";

		Cursor contactCursor = contactRawQuery(sql, new String[] { "%" + s + "%" });
		Map<String, String> contactMap;
		if (contactCursor != null && contactCursor.moveToFirst()) {
			do {
				contactMap = ObjectFactory.newHashMap();
				String[] column = contactCursor.getColumnNames();
				for (String mKey : column) {
					contactMap.put(mKey, contactCursor.getString(contactCursor
							.getColumnIndex(mKey)));
				}
				contactsList.add(contactMap);
			} while (contactCursor.moveToNext());
		}
		return contactsList;
	}

	/**
	 * Runs the same search and keeps a hit only when its memberId equals the memberId of an entry
	 * in contactDetailList; a hit that matches two entries is added twice.
	 */
	public List<Map<String, String>> selectAtContactByString(List<Map<String, String>> contactDetailList,String s) {
		List<Map<String, String>> contactsList = ObjectFactory.newArrayList();
		String sql = "select * from corp_user where memberId is not null and memberId !='' and "
				+ "search like ?"
				+ " and contactId in (SELECT contactId FROM corp_department_user WHERE deptId IN (SELECT deptId FROM corp_department WHERE expand = 'Y')) order by pinyin asc";

		Cursor contactCursor = contactRawQuery(sql, new String[] { "%" + s + "%" });
		Map<String, String> contactMap;
		if (contactCursor != null && contactCursor.moveToFirst()) {
			do {
				String memberId=contactCursor.getString(contactCursor.getColumnIndex("memberId"));
				for(Map<String, String> map : contactDetailList){
					if(memberId.equals(MapUtil.getString(map, "memberId"))){
						contactMap = ObjectFactory.newHashMap();
						String[] column = contactCursor.getColumnNames();
						for (String mKey : column) {
							contactMap.put(mKey, contactCursor.getString(contactCursor
									.getColumnIndex(mKey)));
						}
						contactsList.add(contactMap);
					}
				}
			} while (contactCursor.moveToNext());
		}
		return contactsList;
	}
	/**
	 * People linked to departId, each built from selectContactById plus topped from the link row
	 * and id copied from contactId.
	 */
	public List<Map<String, String>> selectGroupContactById(String departId) {
		List<Map<String, String>> contactList = ObjectFactory.newArrayList();
		String sql = "select * from corp_department_user where deptId = ?";

		Cursor contactCursor = contactRawQuery(sql, new String[] { departId });
		Map<String, String> contactDetail = null;

		if (contactCursor != null && contactCursor.moveToFirst()) {
			do {
				String contactId = contactCursor.getString(contactCursor
						.getColumnIndex("contactId"));
				String toped = contactCursor.getString(contactCursor
						.getColumnIndex("topped"));
				contactDetail = selectContactById(contactId);
				contactDetail.put("topped", toped);
				contactDetail.put("id", MapUtil.getString(contactDetail, "contactId"));
				// With no corp_user row the map holds only topped and id, so a size of 2 drops
				// links to missing people.
				if (contactDetail.size() > 2) {
					// Topped people are inserted at index 0, so they lead the list in reverse link
					// order: topped links T1 then T2 give [T2, T1, ...].
					if ("Y".equals(toped)) {
						contactList.add(0, contactDetail);
					} else {
						contactList.add(contactDetail);
					}
				}
			} while (contactCursor.moveToNext());
		}

		if (contactCursor != null) {
			contactCursor.close();
		}
		return contactList;
	}
	
	/**
	 * Like selectGroupContactById without the topped and id keys or the topped ordering; keeps
	 * only people whose memberId is non-empty.
	 */
	public List<Map<String, String>> selectGroupContactNotNullById(String departId) {
		List<Map<String, String>> contactList = ObjectFactory.newArrayList();
		String sql = "select * from corp_department_user where deptId = ?";

		Cursor contactCursor = contactRawQuery(sql, new String[] { departId });
		Map<String, String> contactDetail = null;

		if (contactCursor != null && contactCursor.moveToFirst()) {
			do {
				String contactId = contactCursor.getString(contactCursor
						.getColumnIndex("contactId"));
				contactDetail = selectContactById(contactId);
				String memberId = MapUtil.getString(contactDetail, "memberId");
				if(memberId != null && !"".equals(memberId)){
					contactList.add(contactDetail);
				}
			} while (contactCursor.moveToNext());
		}

		if (contactCursor != null) {
			contactCursor.close();
		}
		return contactList;
	}
	
	/**
	 * Department row of the first department the person is linked to; an empty map when there is
	 * none or the query fails.
	 */
	public Map<String, String> getContactInGroup(String contactId) {
		Map<String, String> groupDetail = ObjectFactory.newHashMap();
		Cursor groupCursor = null;
		try {
			String sql = "select * from corp_department where deptId in "
					+ "(select deptId from corp_department_user " + "where contactId= ?"
					+ ")";
			groupCursor = contactRawQuery(sql, new String[] { contactId });
			if (groupCursor != null && groupCursor.moveToFirst()) {
				String[] column = groupCursor.getColumnNames();
				for (String mKey : column) {
					groupDetail.put(mKey, groupCursor.getString(groupCursor
							.getColumnIndex(mKey)));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (groupCursor != null) {
				groupCursor.close();
			}
		}

		return groupDetail;
	}

	/**
	 * Writes the whole person row with REPLACE over these 14 columns. Keys absent from contactMap
	 * are stored as whatever MapUtil.getString returns for them, so a partial map overwrites
	 * columns instead of merging, stared included.
	 */
	public void updateContact(Map<String, String> contactMap) {
		ContentValues contactValue = new ContentValues();
		String[] dataColumn = new String[] { "contactId", "memberId", "name",
				"pinyin", "gender", "mobile", "email", "avatar", "post",
				"ext", "search", "dateCreated", "dateUpdated", "stared" };
		for (String mapKey : dataColumn) {
			contactValue.put(mapKey, MapUtil.getString(contactMap, mapKey));
		}
		database.replace("corp_user", null, contactValue);
	}

	public void delContact(String contactId) {
		String sql = "delete from corp_user where contactId = ?";
		execContactSql(sql, new Object[] { contactId });
	}

	/**
	 * Writes a department row with REPLACE over these ten columns; as in updateContact, the whole
	 * row is overwritten.
	 */
	public void updateContactGroup(Map<String, Object> groupMap) {
		ContentValues contactGroupValue = new ContentValues();
		String[] dataColumn = new String[] { "group_id", "spcode", "group_name",
				"group_desc", "parent_id", "priv_type", "create_time", "update_time",
				"sort", "pinyin" };
		for (String mapKey : dataColumn) {
			contactGroupValue.put(mapKey, MapUtil
					.getString(groupMap, mapKey));
		}

		database.replace("corp_department", null, contactGroupValue);
	}
	
	/**
	 * Recursive total of people linked to deptId and to every expanded descendant, counted through
	 * selectGroupContactById, so a person linked to several of these departments is counted once
	 * per link.
	 */
	private int getDepartUserCount(String deptId) {
		int count = 0;
		Map<String, String> deptMap = ObjectFactory.newHashMap();
		deptMap.put("deptId", deptId);
		count += selectGroupContactById(deptId).size();
		Cursor childGroupCursor = null;
		String sql = "select deptId from corp_department where parent = ?"
				+ " and expand = 'Y' order by pinyin asc";
		try {
			childGroupCursor = contactRawQuery(sql, new String[] { deptId });
			if (childGroupCursor != null && childGroupCursor.moveToFirst()) {
				do {
					String subDeptId = childGroupCursor.getString(childGroupCursor
							.getColumnIndex("deptId"));
					count += getDepartUserCount(subDeptId); // 递归调用
				} while (childGroupCursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (childGroupCursor != null) {
				childGroupCursor.close();
			}
		}
		return count;
	}

	/**
	 * Deletes only the department row; its corp_department_user links and child departments stay.
	 */
	public void delContactGroup(String groupId) {
		String sql = "delete from corp_department where deptId = ?";
		execContactSql(sql, new Object[] { groupId });
	}


	/**
	 * Any SQL error is swallowed, so callers cannot tell whether the statement ran.
	 */
	public void execContactSql(String sqls) {
		try {
			database.execSQL(sqls);
		} catch (Exception e) {
		}
	}

	/**
	 * Bound-argument form of execContactSql; errors are swallowed the same way.
	 */
	private void execContactSql(String sqls, Object[] bindArgs) {
		try {
			database.execSQL(sqls, bindArgs);
		} catch (Exception e) {
		}
	}

	/**
	 * Returns null instead of throwing when the query fails, which is why every caller checks the
	 * cursor for null.
	 */
	private Cursor contactRawQuery(String sql) {
		Cursor contactCursor = null;
		try {
			contactCursor = database.rawQuery(sql, null);
		} catch (Exception e) {
		}
		return contactCursor;
	}

	// Same as contactRawQuery(String), with bound arguments for the '?' placeholders
	private Cursor contactRawQuery(String sql, String[] selectionArgs) {
		Cursor contactCursor = null;
		try {
			contactCursor = database.rawQuery(sql, selectionArgs);
		} catch (Exception e) {
		}
		return contactCursor;
	}

	/*--------------------- 个人详情与选择联系人用的部门缓存（各自一张表，首次用到时建表） ---------------------*/
	private static final String CONTACT_DETAIL_TABLE = "create table if not exists contact_detail (memberId text primary key, contactDetail text)";
	/**
	 * Each accessor below first runs its create statement, which does nothing once the table
	 * exists.
	 */
	private static final String STRUCT_DEPARTMENT_TABLE = "create table if not exists struct_department (deptId text primary key, deptName text, parentId text, permission text, sort text)";

	/**
	 * 返回含 contactDetail（详情 JSON 文本）的一行；没有时为空 map
	 */
	public Map<String, String> getContactDetail(String memberId) {
		// contact_detail is keyed by memberId, so at most one row can match.
		execContactSql(CONTACT_DETAIL_TABLE);
		List<Map<String, String>> rows = queryRows("select * from contact_detail where memberId = ?", new String[] { memberId });
		return rows.isEmpty() ? new HashMap<String, String>() : rows.get(0);
	}

	public void saveContactDetail(String memberId, String json) {
		execContactSql(CONTACT_DETAIL_TABLE);
		// replace keeps one row per memberId, overwriting older JSON.
		execContactSql("replace into contact_detail (memberId, contactDetail) values (?, ?)", new Object[] { memberId, json });
	}

	/**
	 * 根部门以空 parentId 存放；没有时为空 map
	 */
	public Map<String, String> getRootDepartment() {
		execContactSql(STRUCT_DEPARTMENT_TABLE);
		// Matches only an empty-string parentId; a row stored with a NULL parentId is not found by
		// = ''.
		List<Map<String, String>> rows = queryRows("select * from struct_department where parentId = ''", null);
		return rows.isEmpty() ? new HashMap<String, String>() : rows.get(0);
	}

	public void saveRootDepartment(Map<String, String> rootDept) {
		// Goes through saveDepartment, so it reads the same deptId, deptName, parentId, permission
		// and sort keys.
		saveDepartment(Collections.singletonList(rootDept));
	}

	public List<Map<String, String>> getSubDepartment(String parentId) {
		execContactSql(STRUCT_DEPARTMENT_TABLE);
		// rowid order follows insertion; because replace deletes the old row and inserts a new
		// one, a re-saved department moves to the end.
		return queryRows("select * from struct_department where parentId = ? order by rowid", new String[] { parentId });
	}

	/**
	 * 以 deptId 为键，已存的部门整行替换
	 */
	public void saveDepartment(List<Map<String, String>> departments) {
		execContactSql(STRUCT_DEPARTMENT_TABLE);
		// Each department is its own statement outside any transaction, and a failing one is
		// skipped silently.
		for (Map<String, String> dept : departments) {
			execContactSql("replace into struct_department (deptId, deptName, parentId, permission, sort) values (?, ?, ?, ?, ?)",
					new Object[] { MapUtil.getString(dept, "deptId"), MapUtil.getString(dept, "deptName"),
							MapUtil.getString(dept, "parentId"), MapUtil.getString(dept, "permission"),
							MapUtil.getString(dept, "sort") });
		}
	}

	/**
	 * The cursor starts before the first row, so moveToNext visits every row and an empty result
	 * gives an empty list. A failed query also gives an empty list, and the cursor is closed here.
	 */
	private List<Map<String, String>> queryRows(String sql, String[] selectionArgs) {
		List<Map<String, String>> rows = ObjectFactory.newArrayList();
		Cursor cursor = contactRawQuery(sql, selectionArgs);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				Map<String, String> row = new HashMap<String, String>();
				for (String column : cursor.getColumnNames()) {
					row.put(column, cursor.getString(cursor.getColumnIndex(column)));
				}
				rows.add(row);
			}
			cursor.close();
		}
		return rows;
	}
}

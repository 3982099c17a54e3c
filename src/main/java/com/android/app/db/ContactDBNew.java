/*
 * Keeps one SQLite database per signed-in member and corp, holding contacts in ContactList and
 * department details in DepartmentList. getInstance builds the single shared instance, and its
 * constructor opens the database and then reruns onCreate. Because every create statement uses "if
 * not exists", the tables and unique indexes are ensured on each open, not only when the file is
 * first made. The unique indexes on id turn each replace() in the save methods into an upsert: a
 * stored row with the same id is deleted and the new one inserted. Reads go through queryDataBySql
 * or queryOneDataBySql, which turn cursor rows into maps of column name to string value.
 */
package com.android.app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.android.app.manager.UserInfoManager;
import com.android.util.MapUtil;
import com.android.util.MyLog;
import com.android.util.ObjectFactory;
import com.android.util.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 联系人数据库
 */
public class ContactDBNew extends SQLiteOpenHelper {
	private static ContactDBNew contactDB = null;
	/**
	 * Overwritten with the per-user name by the first getInstance; deleteMyDataBase deletes the
	 * file under whatever name this holds.
	 */
	private static String DBNAME = "contact_ums";
	private final String ContactListSql = "create table if not exists ContactList (key integer primary key, id text," +
			"name text,mobile text,pinyin text)";
	private final String DepartmentListSql="create table if not exists DepartmentList (key integer primary key, id text,"
			+"deptlist text,contactlist text)";

	private SQLiteDatabase mSQLiteDatabase;
	 private static String[] tableNameArray = {
		 "ContactList",
		 "DepartmentList",
	 };
	@Override
	public void onCreate(SQLiteDatabase db) {
		String[] tableArray = { 
				ContactListSql, 
				 DepartmentListSql,
						};
		for (String sql_string : tableArray) {
			db.execSQL(sql_string);
		}

		createIndex(db);
	}

	private void createIndex(SQLiteDatabase db) {
		String ContactListIndex = "CREATE UNIQUE INDEX if not exists ContactListIndex on ContactList(id)";
		// Department rows get the same per-id rule. Older files may hold repeated ids, so only the
		// newest row for each id is kept before the index is built.
		String DepartmentListDedup = "DELETE FROM DepartmentList WHERE key NOT IN (SELECT MAX(key) FROM DepartmentList GROUP BY id)";
		String DepartmentListIndex = "CREATE UNIQUE INDEX if not exists DepartmentListIndex on DepartmentList(id)";
		 // A unique index cannot be built while duplicate ids remain, so the delete has to run
		 // before it; once the index exists, replace keeps ids unique and the delete finds nothing
		 // to remove.
		 String[] indexArray = {
				 ContactListIndex,
				 DepartmentListDedup,
				 DepartmentListIndex
		 };
		for (String sql_string : indexArray) {
			db.execSQL(sql_string);
		}
	}

	/**
	 * 同步保证获得同一个对象
	 * @param context
	 * @return
	 */
	public  synchronized static ContactDBNew getInstance(Context context) {
		// Only the first call reads user info; later calls return the same instance even after the
		// member or corp changes, until clearMyDataBase resets it. Example: memberId m1 and corpId
		// c2 give the file name m1_contact_c2.
		if (contactDB == null) {
			String userId = MapUtil.getString(
					UserInfoManager.getInstance().getUserInfo(),
					"memberId");
			String corpId = MapUtil.getString(
					UserInfoManager.getInstance().getUserInfo(),
					"corpId");
			DBNAME = userId + "_contact_"+ corpId;
			contactDB = new ContactDBNew(context.getApplicationContext(), DBNAME);
		}
		return contactDB;
	}
	
	private ContactDBNew(Context context, String name) {
		// The schema version is the app's version code parsed as an int, so a non-numeric code
		// throws NumberFormatException; since onUpgrade is empty, a higher code keeps the existing
		// rows.
		this(context, name, null, Integer.parseInt(Utils.getVersionCode(context)));
	}

	private ContactDBNew(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
		mSQLiteDatabase = this.getReadableDatabase();
		// The framework calls onCreate only for a new file, so calling it on every open is what
		// adds tables or indexes missing from an older file.
		onCreate(mSQLiteDatabase);
	}

	/**
	 * 手动清空数据库实例
	 */
	public void clearMyDataBase() {
		// Only forgets the instance without closing its handle; the next getInstance builds a new
		// helper named from the current user info.
		contactDB = null;
	}

	/**
	 * 删除数据库并清空实例
	 * @param mContext
	 */
	public void deleteMyDataBase(Context mContext) {
		if (contactDB != null) {
			mContext.deleteDatabase(DBNAME);
		}
		contactDB = null;
	}
	
	/**
	 * 重建数据库
	 */
	public void reCreateDB(){
		for(String table : tableNameArray){
			mSQLiteDatabase.execSQL("DROP TABLE IF EXISTS " + table);
		}
		this.onCreate(mSQLiteDatabase);
	}

	/* (non-Javadoc)
	 * @see android.database.sqlite.SQLiteOpenHelper#onUpgrade(android.database.sqlite.SQLiteDatabase, int, int)
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
	/**
	 * Each map supplies id, name, mobile and pinyin; all rows are written in one transaction, and
	 * because of the unique id index a stored contact with the same id is replaced.
	 */
	public void saveContactList(List<Map<String, String>> dataList) {
		MyLog.d("Save-Time:" + System.currentTimeMillis());
		// 联系人数据库列名
		String[] dataColumn = { 
				"id",
				"name",
				"mobile",
				"pinyin",
		};
		MyLog.d("GGG==开始事务:" + System.currentTimeMillis());
		mSQLiteDatabase.beginTransaction();
		try {
			Map<String, String> contactMap;
			ContentValues contactValue;
			for (int i = 0; i < dataList.size(); i++) {// 写入数据库
				contactMap = dataList.get(i);
				contactValue = new ContentValues();
				for (String mapKey : dataColumn) {
					contactValue.put(mapKey, MapUtil.getString(contactMap, mapKey));
				}
				mSQLiteDatabase.replace("ContactList", null, contactValue);
			}
		} catch (Exception e) {
			e.printStackTrace();
			MyLog.d("GGG==事务出错:"+e);
		} finally {
			mSQLiteDatabase.setTransactionSuccessful();
			mSQLiteDatabase.endTransaction();
			MyLog.d("GGG==结束事务:" + System.currentTimeMillis());
		}
		MyLog.d("Save-Time:" + System.currentTimeMillis());
	}
	
	
	/**
	 * 删除人员信息
	 * 
	 * @param contactList
	 */
	public void deleteContactList(List<Map<String, String>> contactList) {
		// Each map's contactId value is matched against the id column, with one placeholder per
		// map. Example: three maps give "id in (?,?,?)" with the three ids bound in order; SQLite
		// ignores case in table names, so contactList names ContactList.
		String[] contactId = new String[contactList.size()];
		StringBuffer where = new StringBuffer();
		for (int i = 0; i < contactList.size(); i++) {
			contactId[i] = MapUtil.getString(contactList.get(i), "contactId");
			// 每个联系人一个占位符
			where.append(i == 0 ? "?" : ",?");
		}
		// 联系人数据库
		mSQLiteDatabase.delete("contactList",
				"id in (" + where + ")", contactId);
	}
	
	
	
	
	
	/**
	 * 取Contact表中的所有联系人
	 * 
	 * @return
	 */
	public List<Map<String, String>> getAllContact() {
		List<Map<String, String>> list = ObjectFactory.newArrayList();
		String sql = "SELECT id,name from ContactList order by pinyin asc";
		list = queryDataBySql(sql);
		return list;
	}
	
	/**
	 * 联系人列表
	 * 
	 * @return
	 */
	public List<Map<String, String>> getContacts() {
		List<Map<String, String>> list = ObjectFactory.newArrayList();
		String sql = "SELECT * from ContactList order by pinyin asc";
		list = queryDataBySql(sql);
		
		return list;
	}

	/**
	 * 联系人详情
	 * 
	 * @return
	 */
	public Map<String, String> getContact(String id) {
		Map<String, String> list = ObjectFactory.newHashMap();
		// sqlEscapeString wraps the id in single quotes and doubles any inner quote; a null id
		// becomes the text null. No matching row gives an empty map.
		String sql = "SELECT * from ContactList where id="+DatabaseUtils.sqlEscapeString(String.valueOf(id)) ;
		list = queryOneDataBySql(sql);
		
		return list;
	}
	
	
	/*** 查询联系人 */
	public Cursor selectContactByCursor(String val) {
		// This file holds ContactList (name, mobile, pinyin), so the text is matched against those.
		String like = DatabaseUtils.sqlEscapeString("%"+val+"%");
		// The % wildcards are added before escaping, so the text matches anywhere in name, mobile
		// or pinyin, and any % or _ typed by the user still acts as a wildcard. Example: li
		// becomes '%li%'.
		String sql = "select * from ContactList where name like "+like+" or mobile like "+like+" or pinyin like "+like+" order by pinyin asc";
		// The caller must close the returned cursor; it is null when the query throws.
		return contactRawQuery(sql);
	}
	
	/**
	 * 收藏列表
	 * @return
	 */
	public List<Map<String, String>> getCollectList() {
		
		List<Map<String, String>> list = ObjectFactory.newArrayList();
		
		//查询sql
		 StringBuffer querySql = new StringBuffer();
		 querySql.append("select * from ");
		 querySql.append("ContactList");
		 querySql.append(" where stared = 'Y' order by pinyin asc");
		 
		 list = queryDataBySql(querySql.toString());
		 return list;
	}
	
	
	/**更新联系人**/
	public void updateContact(Map<String,String> contentMap){
		// 联系人数据库列名
		String[] dataColumn = { 
				"id",
				"name",
				"mobile",
				"pinyin",
		};
				ContentValues contactValue = new ContentValues();
				for (String mapKey : dataColumn) {
					contactValue.put(mapKey, MapUtil.getString(contentMap, mapKey));
				}
				// Same upsert as one row of saveContactList, but outside a transaction.
				mSQLiteDatabase.replace("ContactList", null, contactValue);
				
	}
	public void saveDepartment(Map<String,String> deptdetail){
		String[] dataColumn = {
				"id",
				"deptlist",
				"contactlist"
		};
		ContentValues contactvalues=new ContentValues();
		for (String parm : dataColumn) {		
			contactvalues.put(parm, MapUtil.getString(deptdetail, parm));
		}
		// Upserts by the unique id index, storing the map's deptlist and contactlist strings as
		// they are.
		mSQLiteDatabase.replace("DepartmentList", null, contactvalues);
		
	}
	/**取部门信息**/
	public Map<String,String> getDeptdetail(String id){
		Map<String,String> mapdata=ObjectFactory.newHashMap();
		String deptsql="select *from DepartmentList where id="+DatabaseUtils.sqlEscapeString(String.valueOf(id));
		mapdata=queryOneDataBySql(deptsql);
		return mapdata;
		
		
	}
	/**
	 * sql查询单条数据
	 * @param querySql
	 * @return
	 */
	private Map<String,String> queryOneDataBySql(String querySql){
		
		Map<String,String> queryData = ObjectFactory.newHashMap();
		Cursor dataCursor = null;
		try {
			dataCursor = mSQLiteDatabase.rawQuery(querySql,null);
			// Only the first row is read, each column as a string; no row or an exception leaves
			// the map empty or partly filled.
			if((dataCursor != null) && dataCursor.moveToFirst()){
				String[] columns = dataCursor.getColumnNames();
				for (String columnName : columns) {
					queryData.put(columnName, dataCursor.getString(dataCursor.getColumnIndex(columnName)));
				}
			}
		} catch (Exception e) {
		} finally{
			if(dataCursor != null){
				dataCursor.close();
				dataCursor = null;
			}
		}
		return queryData;
	}
	
	/**
	 * sql查询数据
	 * @param querySql
	 * @return
	 */
	private List<Map<String,String>> queryDataBySql(String querySql){
		
		List<Map<String,String>> queryDataList = ObjectFactory.newArrayList();
		Cursor dataCursor = null;
		try {
			
			dataCursor = mSQLiteDatabase.rawQuery(querySql,null);
			// One map per row, keyed by column name; no rows or an exception gives an empty list,
			// or the rows read before the exception.
			if((dataCursor != null) && dataCursor.moveToFirst()){
				
				String[] columns = dataCursor.getColumnNames();
				do {
					Map<String,String> contactMap = new HashMap<>();
					for (String columnName : columns) {
						contactMap.put(columnName, dataCursor.getString(dataCursor.getColumnIndex(columnName)));
					}
					queryDataList.add(contactMap);
				} while (dataCursor.moveToNext());
			}
		} catch (Exception e) {
		} finally{
			if(dataCursor != null){
				dataCursor.close();
				dataCursor = null;
			}
		}
		return queryDataList;
	}
	
	
	/**
	 * Joins each key = quoted value with AND, and the keys go in unescaped as column names.
	 * Example: {id=7} gives SELECT count(*) FROM ContactList where id = '7'. An empty map counts
	 * the whole table.
	 */
	private long getDataCount(String table,Map<String,String> conditionMap){
		long count = 0;
		//查询sql
		String countSql = "SELECT count(*) FROM "+table;
		Set<String> keys = conditionMap.keySet();
		int mCount = 0;
		for(String mKey : keys){
			
			if(0 == mCount){
				countSql +=  " where " + mKey + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(conditionMap.get(mKey))) +" ";
			}else{
				countSql += " and " + mKey + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(conditionMap.get(mKey))) +" ";
			}
			
			mCount ++;
		}
		
		
		Cursor countCursor = mSQLiteDatabase.rawQuery(countSql, null);
		if (countCursor.moveToFirst()) {
			count = countCursor.getLong(0);
		}
		countCursor.close();
		
		return count;
		
	}
	
	/**
	 * contact 查询数据
	 * @param sql
	 * @return
	 */
	private Cursor contactRawQuery(String sql){
		
		Cursor dataCursor = null;
		
		try {
			// Errors are swallowed, so a failed query returns null instead of throwing.
			dataCursor = mSQLiteDatabase.rawQuery(sql,null);
		} catch (Exception e) {
		} 
		return dataCursor;
	}
	
	public void execContactSql(String sqls){
		try {
			// Any SQL error is ignored, so callers get no sign of failure.
			mSQLiteDatabase.execSQL(sqls);
		} catch (Exception e) {
		} 
	}

}

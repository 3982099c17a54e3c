/*
 * Statistics records are saved as JSON text in three tables (event, business and JsService) of one
 * shared SQLite database, and read back by parsing each row into its bean type. The constructor
 * copies the table names and the database handle from DataStatisticsDBManager, so that manager
 * must be able to supply the database before a dao is created. A read of the event table fails as
 * a whole on the first bad row. Reads of the other two tables skip rows that fail to parse.
 * removeAllData empties all three tables.
 */
package com.android.app.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alibaba.fastjson.JSON;
import com.android.app.db.DataStatisticsDBManager;
import com.android.statistics.BizDataBean;
import com.android.statistics.EventDataBean;
import com.android.statistics.JsServiceDataBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据统计Dao 数据库操作
 *
 */
public class DataStatisticsDao {
	
	
	private String eventTable;
	private String bizTable;
	private String jsServiceTable;
	private SQLiteDatabase database;
	
	/**
	 * The table names and the database handle are read only once, here; if the manager's static
	 * fields are changed later, this instance keeps the old values.
	 */
	public DataStatisticsDao() {
		eventTable = DataStatisticsDBManager.eventTable;
		bizTable = DataStatisticsDBManager.bizTable;
		jsServiceTable = DataStatisticsDBManager.jsServiceTable;
		database = DataStatisticsDBManager.getDatabase();
	}
	
	/**
	 * 插入一条事件
	 * @param bean
	 */
	public void addEvent(EventDataBean bean) {
		ContentValues values = new ContentValues();
		// Each bean becomes one row, and its jsonString column holds fastjson's serialization of
		// the whole bean; the three add methods differ only in the target table.
		String jsonString = JSON.toJSONString(bean);
		values.put("jsonString", jsonString);
		database.insert(eventTable, null, values);
	}
	
	
	/**
	 * 获取事件列表
	 */
	public List<EventDataBean> getEventList() {
		List<EventDataBean> list = new ArrayList<EventDataBean>();
		// With every argument null, the query returns every column of every row, in no specified
		// order.
		Cursor cursor = database.query(eventTable, null, null, null, null, null, null);
		
		if (cursor != null) {
			// The finally block closes the cursor even when parsing throws, but that exception
			// still leaves the method, so one malformed event row makes the whole read fail.
			try {
			while(cursor.moveToNext()) {
				String jsonString = cursor.getString(cursor.getColumnIndex("jsonString"));
				EventDataBean eventDataBean = JSON.parseObject(jsonString,EventDataBean.class);
				list.add(eventDataBean);
			}
			} finally {
				cursor.close();
			}
		}
		return list;
	}
	
	
	/**
	 * 插入一条业务
	 * @param bean
	 */
	public void addBiz(BizDataBean bean) {
		ContentValues values = new ContentValues();
		String jsonString = JSON.toJSONString(bean);
		values.put("jsonString", jsonString);
		database.insert(bizTable, null, values);
	}
	
	
	/**
	 * 获取业务列表
	 */
	public List<BizDataBean> getBizList() {
		List<BizDataBean> list = new ArrayList<BizDataBean>();
		Cursor cursor = database.query(bizTable, null, null, null, null, null, null);
		
		if (cursor != null) {
			while(cursor.moveToNext()) {
				String jsonString = cursor.getString(cursor.getColumnIndex("jsonString"));
				// A row whose JSON does not parse is skipped silently, so the returned list can be
				// shorter than the number of rows.
				try {
					BizDataBean bizDataBean = JSON.parseObject(jsonString, BizDataBean.class);
					list.add(bizDataBean);
				} catch (Exception e) {
					
				}
				
			}
			cursor.close();
		}
		return list;
	}
	
	
	
	/**
	 * 插入一条JsService统计数据
	 * @param bean
	 */
	public void addJsServiceData(JsServiceDataBean bean) {
		ContentValues values = new ContentValues();
		String jsonString = JSON.toJSONString(bean);
		values.put("jsonString", jsonString);
		database.insert(jsServiceTable, null, values);
	}
	
	/**
	 * 获取JsService统计数据列表
	 */
	public List<JsServiceDataBean> getJsServiceDataList() {
		List<JsServiceDataBean> list = new ArrayList<JsServiceDataBean>();
		Cursor cursor = database.query(jsServiceTable, null, null, null, null, null, null);
		
		if (cursor != null) {
			while(cursor.moveToNext()) {
				// Here the column lookup is inside the try as well, so a failure while reading the
				// column also just skips that row.
				try {
					String jsonString = cursor.getString(cursor.getColumnIndex("jsonString"));
					JsServiceDataBean jsServiceBean = JSON.parseObject(jsonString, JsServiceDataBean.class);
					list.add(jsServiceBean);
				} catch (Exception e) {
					
				}
			}
			cursor.close();
		}
		return list;
	}
	
	
	/**
	 * 删除所有数据
	 */
	public void removeAllData() {
		// A null where clause deletes every row; the three deletes run one after another, not as
		// one transaction.
		database.delete(eventTable, null, null);
		database.delete(bizTable, null, null);
		database.delete(jsServiceTable, null, null);
	}

}

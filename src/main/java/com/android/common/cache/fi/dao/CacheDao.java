/*
 * Data access for cached entries: each method builds a SQL WHERE clause string from its argument
 * and passes it to the BaseDao save, query or delete helpers. Single quotes in URLs are doubled,
 * so a'b becomes url='a''b'.
 */
package com.android.common.cache.fi.dao;

import com.android.common.cache.fi.bean.CacheBean;
import com.android.common.db.BaseDao;
import com.android.common.db.DatabaseUtil;

public class CacheDao extends BaseDao<CacheBean> {

	public CacheDao(DatabaseUtil dbUtil) {
		super(dbUtil, CacheBean.class);
	}

	// 转义单引号，用于 SQL 字符串字面量
	private static String escape(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	public boolean saveOrUpdateHttpCache(Object obj, String url) {
		String querySql = "url='" + escape(url) + "'";
		return saveOrUpdate(obj, querySql);
	}

	/**
	 * 删除指定缓存
	 * 
	 * @param url
	 * @return
	 */
	public boolean deleteHttpCache(String url) {
		boolean flag = false;
		// A null URL deletes nothing and returns false.
		if (url == null) {
			flag = false;
		} else {
			String querySql = "url='" + escape(url) + "'";
			flag = delete(querySql);
		}
		return flag;
	}

	public CacheBean queryHttpCache(String url) {
		String querySql = "url='" + escape(url) + "'";
		return query(querySql);
	}

	public boolean deleteOutTimeCache() {
		// 一周之前
		long time = System.currentTimeMillis() - 604800000L;
		String querySql = "cacheTime < '" + time + "'";
		return delete(querySql);
	}

	/**
	 * @Title: deleteCacheByType
	 * @Description: 删除缓存类型
	 * @param cacheType
	 * @return
	 */
	public boolean deleteCacheByType(int cacheType) {
		String querySql = "cacheType='" + cacheType + "'";
		return delete(querySql);
	}
}

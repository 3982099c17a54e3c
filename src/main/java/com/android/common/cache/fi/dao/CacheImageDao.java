/*
 * Data access for cached image records, matching rows by url, or by lastModified or cacheDate
 * against an epoch-millisecond cutoff. The upsert goes through the BaseDao helper. The delete,
 * expiry and lookup methods call the shared database utility directly with the bean class.
 */
package com.android.common.cache.fi.dao;

import com.android.common.cache.fi.bean.CacheImageBean;
import com.android.common.db.BaseDao;
import com.android.common.db.DatabaseUtil;

import java.util.List;

public class CacheImageDao extends BaseDao<CacheImageBean> {

	public CacheImageDao(DatabaseUtil dbUtil) {
		super(dbUtil, CacheImageBean.class);
	}

	// 转义单引号，用于 SQL 字符串字面量
	private static String escape(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	public boolean saveOrUpdate(CacheImageBean model) {
		String querySql = "url='" + escape(model.getUrl()) + "'";
		return this.saveOrUpdate(model, querySql);
	}

	/**
	 * 删除图片信息
	 * 
	 * @param path
	 * @return
	 */
	public boolean deleteImgInfo(String path) {
		// 将该路径的图片信息删除
		return dbUtil.delete(beanClazz, "url='" + escape(path) + "'");
	}

	/**
	 * 删除一周之前的缓存图片
	 * 
	 */
	public void deleteOutTimeCache() {
		// The cutoff is one week in milliseconds before now. The delete result is not passed back
		// to the caller.
		long time = System.currentTimeMillis() - 604800000L;
		dbUtil.delete(beanClazz, "lastModified < '" + time + "'");
	}

	/**
	 * 通过url 获取缓存img 信息
	 * 
	 * @param path
	 * @return
	 */
	public CacheImageBean queryImageInfoByPath(String path) {
		CacheImageBean info = dbUtil.query(beanClazz, "url='" + escape(path) + "'");
		return info;
	}

	/**
	 * 获取删除有效期之前的所有缓存
	 * 
	 * @param date
	 */
	public List<CacheImageBean> queryImageInfoBeforTime(long date) {
		// Selects all records whose cacheDate is below the given value.
		List<CacheImageBean> imageList = dbUtil.queryList(CacheImageBean.class,
				"cacheDate<'" + date + "'");
		return imageList;
	}
}

/*
 * Stores and reads cached results keyed by URL through one CacheDao, which the constructor obtains
 * from its own DaoManager. Each save or update builds a CacheBean holding the URL, the payload
 * bytes, the type and the current time, then upserts it on the URL, so each URL has one row.
 * Deletions by age or by type go straight to the DAO, and release frees the database that the
 * DaoManager holds.
 */
package com.android.common.cache.fi;

import android.content.Context;
import android.database.sqlite.SQLiteException;

import com.android.common.cache.fi.bean.CacheBean;
import com.android.common.cache.fi.dao.CacheDao;
import com.android.common.db.DaoManager;
import com.android.util.Utils;

public class CacheManager {

	private CacheDao dao;

	private DaoManager daoManager = null;

	public CacheManager(Context context) {
		daoManager = new DaoManager(context);
		dao = daoManager.getDao(CacheDao.class);
	}

	/**
	 * @Title: release
	 * @Description: 释放数据库资源
	 */
	public void release() {
		daoManager.release();
	}

	/**
	 * 保存缓存
	 * 
	 * @param url
	 * @param parseResult
	 */
	public boolean saveCache(String url, int cacheType, byte[] parseResult) {
		// The time is stored as a decimal string of epoch milliseconds, and the DAO's one-week
		// expiry compares against this value.
		long cacheLong = System.currentTimeMillis();
		String time = String.valueOf(cacheLong);
		CacheBean model = new CacheBean();
		model.setUrl(url);
		model.setParseResult(parseResult);
		model.setCacheTime(time);
		model.setCacheType(cacheType);
		return dao.saveOrUpdateHttpCache(model, url);
	}

	/**
	 * 查看有无缓存
	 * 
	 * @param url
	 * 
	 */
	public CacheBean checkCache(String url) throws SQLiteException {
		return dao.queryHttpCache(url);
	}

	/**
	 * 更新缓存
	 * 
	 * @param url
	 * @param parseResult
	 */
	public boolean updateCache(String url, int cacheType, byte[] parseResult) {
		long cacheLong = System.currentTimeMillis();
		String time = String.valueOf(cacheLong);
		CacheBean model = new CacheBean();
		model.setUrl(url);
		model.setParseResult(parseResult);
		model.setCacheTime(time);
		model.setCacheType(cacheType);
		return dao.saveOrUpdateHttpCache(model, url);
	}

	/**
	 * 更新缓存 将缓存内容进行序列化
	 * 
	 * @param url
	 * @param object
	 */
	public boolean updateCache(String url, int cacheType, Object object) {
		long cacheLong = System.currentTimeMillis();
		String time = String.valueOf(cacheLong);
		CacheBean model = new CacheBean();
		model.setUrl(url);
		// Converts the object to bytes with Utils.serialIn before storing it, so checkCache
		// returns these bytes rather than the object.
		model.setParseResult(Utils.serialIn(object));
		model.setCacheTime(time);
		model.setCacheType(cacheType);
		return dao.saveOrUpdateHttpCache(model, url);
	}

	public void deleteOutTimeCache() {
		dao.deleteOutTimeCache();
	}

	public void deleteCacheByType(int cacheType) {
		dao.deleteCacheByType(cacheType);
	}

}

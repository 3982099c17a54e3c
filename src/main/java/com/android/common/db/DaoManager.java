/*
 * Creates DAOs on demand over one shared DatabaseUtil and keeps one instance per DAO class in
 * daoMap, so repeated getDao calls return the same object.
 */
package com.android.common.db;

import android.content.Context;

import com.android.util.MyLog;
import com.android.util.ObjectFactory;

import java.lang.reflect.Constructor;
import java.util.Map;

/**
 * 
 * @ClassName: DaoManager
 * @Description: 管理所有Dao
 * 
 * 
 */
public class DaoManager {

	private DatabaseUtil mDatabaseUtil;

	public final Map<Class<?>, BaseDao<?>> daoMap = ObjectFactory
			.newHashMap();

	public DaoManager(Context context) {
		mDatabaseUtil = new DatabaseUtil(context);
	}

	/**
	 * @Title: getDao
	 * @Description: 获取Dao
	 * @param daoClazz
	 * @return
	 */
	public <T extends BaseDao<?>> T getDao(Class<T> daoClazz) {
		T dao = (T) daoMap.get(daoClazz);
		if (dao == null) {
			try {
				// Each DAO class needs a constructor that takes only a DatabaseUtil, and
				// setAccessible lets a non-public one be used. If construction fails, the error is
				// logged and null is stored and returned.
				Constructor<T> constructor = daoClazz
						.getDeclaredConstructor(DatabaseUtil.class);
				constructor.setAccessible(true);
				dao = constructor.newInstance(mDatabaseUtil);
			} catch (Exception e) {
				MyLog.e(e);
			}
			daoMap.put(daoClazz, dao);
		}
		return dao;
	}

	public void release() {
		if (mDatabaseUtil != null) {
			mDatabaseUtil.relese();
		}
	}

}

/*
 * Stores UserBean records through the inherited BaseDao, using the user's name as the lookup
 * condition for both saveOrUpdate and query.
 */
package com.android.app.db.dao;

import com.android.app.db.bean.UserBean;
import com.android.common.db.BaseDao;
import com.android.common.db.DatabaseUtil;

/**
 * 用户信息
 */
public class UserDao extends BaseDao<UserBean> {

	public UserDao(DatabaseUtil dbUtil) throws Exception {
		super(dbUtil, UserBean.class);
	}

	/**
	 * 保存或更新UserDao
	 */
	public boolean saveOrUpdateUserDao(UserBean userBean, String name) {
		// Single quotes are doubled, so O'Neil becomes name='O''Neil'; String.valueOf turns a null
		// name into the text "null".
		String querySql = "name='" + String.valueOf(name).replace("'", "''") + "'";
		return saveOrUpdate(userBean, querySql);
	}	

	public boolean save(UserBean userBean) {
		return saveOrUpdateUserDao(userBean, userBean.getName());
	}

	public UserBean queryByName(String name) {
		String querySql = "name='" + String.valueOf(name).replace("'", "''") + "'";
		return query(querySql);
	}

}

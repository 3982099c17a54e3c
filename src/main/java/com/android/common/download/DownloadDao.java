/*
 * Upserts and deletes download records matched by their key. Single quotes are doubled, so the key
 * a'b becomes key='a''b'.
 */
package com.android.common.download;

import com.android.common.db.BaseDao;
import com.android.common.db.DatabaseUtil;

public class DownloadDao extends BaseDao<DownloadBean> {

	public DownloadDao(DatabaseUtil dbUtil) {
		super(dbUtil, DownloadBean.class);
	}

	// 转义单引号，用于 SQL 字符串字面量
	private static String escape(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	public boolean saveOrUpdate(DownloadBean model) {
		String querySql = "key='" + escape(model.getKey()) + "'";
		return this.saveOrUpdate(model, querySql);
	}

	public boolean delete(DownloadBean model) {
		String querySql = "key='" + escape(model.getKey()) + "'";
		return this.delete(querySql);
	}

}

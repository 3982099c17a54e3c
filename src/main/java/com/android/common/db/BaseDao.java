package com.android.common.db;

import java.util.List;

/**
 * 单个 bean 类的 DAO：where 为原始 SQL 条件，由调用方拼好
 */
public class BaseDao<T> {

	protected DatabaseUtil dbUtil;
	protected Class<T> beanClazz;

	public BaseDao(DatabaseUtil dbUtil, Class<T> beanClazz) {
		this.dbUtil = dbUtil;
		this.beanClazz = beanClazz;
	}

	/**
	 * 先更新 where 匹配的行，没有匹配时插入
	 */
	public boolean saveOrUpdate(Object obj, String where) {
		int rows = dbUtil.update(obj, where);
		if (rows > 0) {
			return true;
		}
		return rows == 0 && dbUtil.insert(obj);
	}

	/**
	 * 没有键的 bean 直接插入新行
	 */
	public boolean saveOrUpdate(T model) {
		return dbUtil.insert(model);
	}

	public boolean delete(String where) {
		return dbUtil.delete(beanClazz, where);
	}

	/**
	 * 删除与 model 各非空字段都相同的行
	 */
	public boolean delete(T model) {
		try {
			StringBuilder where = new StringBuilder();
			List<String> args = new java.util.ArrayList<String>();
			for (java.lang.reflect.Field field : beanClazz.getDeclaredFields()) {
				field.setAccessible(true);
				Object value = field.get(model);
				if (!java.lang.reflect.Modifier.isStatic(field.getModifiers()) && value != null && !(value instanceof byte[])) {
					where.append(where.length() == 0 ? "" : " AND ").append('"').append(field.getName()).append("\"=?");
					args.add(value instanceof Boolean ? ((Boolean) value ? "1" : "0") : value.toString());
				}
			}
			return where.length() > 0 && dbUtil.delete(beanClazz, where.toString(), args.toArray(new String[0]));
		} catch (IllegalAccessException e) {
			return false;
		}
	}

	public T query(String where) {
		return dbUtil.query(beanClazz, where);
	}
}

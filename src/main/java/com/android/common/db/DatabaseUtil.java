package com.android.common.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.android.util.MyLog;
import com.android.util.ObjectFactory;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;

/**
 * SQLite 帮助类：DatabaseConfig.TABLE_LIST 中每个 bean 类一张表（表名为类名，列为非静态字段）
 */
public class DatabaseUtil {

	private static final String DB_NAME = "framework.db";

	private final SQLiteOpenHelper mHelper;

	public DatabaseUtil(Context context) {
		mHelper = new SQLiteOpenHelper(context, DB_NAME, null, DatabaseConfig.DB_VERSION) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				createTables(db);
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				for (Class<?> clazz : DatabaseConfig.TABLE_LIST) {
					db.execSQL("DROP TABLE IF EXISTS " + clazz.getSimpleName());
				}
				createTables(db);
			}

			@Override
			public void onOpen(SQLiteDatabase db) {
				// 打开后注册的表也要建出来
				createTables(db);
			}
		};
	}

	private static void createTables(SQLiteDatabase db) {
		for (Class<?> clazz : DatabaseConfig.TABLE_LIST) {
			StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(clazz.getSimpleName())
					.append(" (_id INTEGER PRIMARY KEY AUTOINCREMENT");
			for (Field field : fields(clazz)) {
				sql.append(", \"").append(field.getName()).append("\" ").append(columnType(field.getType()));
			}
			db.execSQL(sql.append(")").toString());
		}
	}

	private static List<Field> fields(Class<?> clazz) {
		List<Field> list = ObjectFactory.newArrayList();
		for (Field field : clazz.getDeclaredFields()) {
			int mod = field.getModifiers();
			if (!Modifier.isStatic(mod) && !Modifier.isTransient(mod) && !field.isSynthetic()) {
				field.setAccessible(true);
				list.add(field);
			}
		}
		return list;
	}

	private static String columnType(Class<?> type) {
		if (type == int.class || type == long.class || type == short.class || type == boolean.class
				|| type == Integer.class || type == Long.class || type == Short.class || type == Boolean.class) {
			return "INTEGER";
		}
		if (type == float.class || type == double.class || type == Float.class || type == Double.class) {
			return "REAL";
		}
		return type == byte[].class ? "BLOB" : "TEXT";
	}

	private static ContentValues toValues(Object bean) throws IllegalAccessException {
		ContentValues values = new ContentValues();
		for (Field field : fields(bean.getClass())) {
			Object value = field.get(bean);
			String name = field.getName();
			if (value == null) {
				values.putNull(name);
			} else if (value instanceof byte[]) {
				values.put(name, (byte[]) value);
			} else if (value instanceof Boolean) {
				values.put(name, (Boolean) value ? 1 : 0);
			} else if (value instanceof Double || value instanceof Float) {
				values.put(name, ((Number) value).doubleValue());
			} else if (value instanceof Number) {
				values.put(name, ((Number) value).longValue());
			} else {
				values.put(name, value.toString());
			}
		}
		return values;
	}

	private static <T> T fromCursor(Cursor cursor, Class<T> clazz) throws Exception {
		T bean = clazz.getDeclaredConstructor().newInstance();
		for (Field field : fields(clazz)) {
			int index = cursor.getColumnIndex(field.getName());
			if (index < 0 || cursor.isNull(index)) {
				continue;
			}
			Class<?> type = field.getType();
			if (type == int.class || type == Integer.class) {
				field.set(bean, cursor.getInt(index));
			} else if (type == long.class || type == Long.class) {
				field.set(bean, cursor.getLong(index));
			} else if (type == short.class || type == Short.class) {
				field.set(bean, cursor.getShort(index));
			} else if (type == boolean.class || type == Boolean.class) {
				field.set(bean, cursor.getInt(index) != 0);
			} else if (type == float.class || type == Float.class) {
				field.set(bean, cursor.getFloat(index));
			} else if (type == double.class || type == Double.class) {
				field.set(bean, cursor.getDouble(index));
			} else if (type == byte[].class) {
				field.set(bean, cursor.getBlob(index));
			} else if (type == String.class) {
				field.set(bean, cursor.getString(index));
			}
		}
		return bean;
	}

	public boolean insert(Object bean) {
		try {
			return mHelper.getWritableDatabase().insert(bean.getClass().getSimpleName(), null, toValues(bean)) != -1;
		} catch (Exception e) {
			MyLog.e(e);
			return false;
		}
	}

	/**
	 * @return 更新的行数，出错为 -1
	 */
	public int update(Object bean, String where) {
		try {
			return mHelper.getWritableDatabase().update(bean.getClass().getSimpleName(), toValues(bean), where, null);
		} catch (Exception e) {
			MyLog.e(e);
			return -1;
		}
	}

	public boolean delete(Class<?> clazz, String where) {
		return delete(clazz, where, null);
	}

	public boolean delete(Class<?> clazz, String where, String[] whereArgs) {
		try {
			mHelper.getWritableDatabase().delete(clazz.getSimpleName(), where, whereArgs);
			return true;
		} catch (Exception e) {
			MyLog.e(e);
			return false;
		}
	}

	public <T> T query(Class<T> clazz, String where) {
		List<T> list = queryList(clazz, where);
		return list.isEmpty() ? null : list.get(0);
	}

	public <T> List<T> queryList(Class<T> clazz, String where) {
		List<T> list = ObjectFactory.newArrayList();
		Cursor cursor = null;
		try {
			cursor = mHelper.getReadableDatabase().query(clazz.getSimpleName(), null, where, null, null, null, "_id");
			while (cursor.moveToNext()) {
				list.add(fromCursor(cursor, clazz));
			}
		} catch (Exception e) {
			MyLog.e(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	public void relese() {
		mHelper.close();
	}
}

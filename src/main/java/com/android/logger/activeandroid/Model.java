package com.android.logger.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;

import java.lang.reflect.Field;
import java.util.List;

/**
 * 实体基类：save() 新增或按 Id 更新一行；子类须有无参构造供查询时创建。
 */
public abstract class Model {
    private Long mId;

    public final Long getId() {
        return mId;
    }

    public final Long save() {
        Class<? extends Model> type = getClass();
        String table = ActiveAndroid.getTableName(type);
        ContentValues values = new ContentValues();
        try {
            for (Field field : ActiveAndroid.getColumns(type)) {
                Object value = field.get(this);
                String name = field.getName();
                if (value == null) {
                    values.putNull(name);
                } else if (value instanceof Boolean) {
                    values.put(name, (Boolean) value ? 1 : 0);
                } else if (value instanceof Double) {
                    values.put(name, (Double) value);
                } else if (value instanceof Number) {
                    values.put(name, ((Number) value).longValue());
                } else {
                    values.put(name, value.toString());
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        if (mId == null) {
            mId = ActiveAndroid.getDatabase(type).insert(table, null, values);
        } else {
            ActiveAndroid.getDatabase(type).update(table, values, "Id=?", new String[]{String.valueOf(mId)});
        }
        return mId;
    }

    public final void loadFromCursor(Cursor cursor) {
        mId = cursor.getLong(cursor.getColumnIndex("Id"));
        List<Field> columns = ActiveAndroid.getColumns(getClass());
        try {
            for (Field field : columns) {
                int index = cursor.getColumnIndex(field.getName());
                if (index < 0 || cursor.isNull(index)) {
                    continue;
                }
                Class<?> type = field.getType();
                if (type == int.class || type == Integer.class) {
                    field.set(this, cursor.getInt(index));
                } else if (type == long.class || type == Long.class) {
                    field.set(this, cursor.getLong(index));
                } else if (type == boolean.class || type == Boolean.class) {
                    field.set(this, cursor.getInt(index) != 0);
                } else if (type == double.class || type == Double.class) {
                    field.set(this, cursor.getDouble(index));
                } else {
                    field.set(this, cursor.getString(index));
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}

package com.android.logger.activeandroid.query;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.android.logger.activeandroid.ActiveAndroid;
import com.android.logger.activeandroid.Model;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

/**
 * FROM 子句：Select 的 execute 返回表中所有行，Delete 的 execute 删除所有行并返回 null。
 */
public final class From {
    private final Class<? extends Model> mType;
    private final boolean mSelect;

    From(Class<? extends Model> type, boolean select) {
        mType = type;
        mSelect = select;
    }

    @SuppressWarnings("unchecked")
    public <T extends Model> List<T> execute() {
        SQLiteDatabase db = ActiveAndroid.getDatabase(mType);
        String table = ActiveAndroid.getTableName(mType);
        if (!mSelect) {
            db.execSQL("DELETE FROM " + table);
            return null;
        }
        List<T> list = new ArrayList<>();
        Cursor cursor = db.rawQuery("SELECT * FROM " + table + " ORDER BY Id", null);
        try {
            Constructor<? extends Model> constructor = mType.getDeclaredConstructor();
            constructor.setAccessible(true);
            while (cursor.moveToNext()) {
                Model model = constructor.newInstance();
                model.loadFromCursor(cursor);
                list.add((T) model);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        } finally {
            cursor.close();
        }
        return list;
    }
}

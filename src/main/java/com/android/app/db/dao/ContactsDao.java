/*
 * Wraps the contacts database for two lists: frequent contacts stamped with a last-contact time,
 * and starred contacts with a mobile number. The constructor takes one writable database from the
 * shared ContactsDBManager, and every method runs on it. The table names are repeated here as
 * strings and must stay equal to those in ContactsDBManager. Neither table has a unique constraint
 * on contactsId, so duplicates are only avoided by calling an exist method before inserting.
 */
package com.android.app.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.android.app.db.ContactsDBManager;
import com.android.app.db.bean.FrequentContactsBean;
import com.android.app.db.bean.StarContactsBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 通讯录数据库操作
 *
 */
public class ContactsDao {
    public final String frequentContacts = "tb_frequent_contacts";                  //常用联系人表名
    public final String starContacts = "tb_star_contacts";                  //星标联系人表名

    private SQLiteDatabase database;

    public ContactsDao(Context context) {
        ContactsDBManager dbManager = ContactsDBManager.getInstance(context);
        // getWritableDatabase may create the file and tables on this first call; the handle is
        // then held for the life of this object.
        database = dbManager.getWritableDatabase();
    }

    /**
     * 往数据库中写入一条联系人信息
     *
     * @param entity 通讯录实体对象
     * @return 是否保存成功
     */
    public boolean addFrequentContact(FrequentContactsBean entity) {
        if (null == entity) {
            return false;
        }

        ContentValues values = new ContentValues();
        values.put("contactsId", entity.getContactsId());
        values.put("name", entity.getName());
        values.put("time", entity.getTime());
        // insert returns the new rowid, or -1 on error, so false only means the insert failed, not
        // that the contact already existed; a second add with the same contactsId succeeds and
        // leaves two rows.
        long ret = database.insert(frequentContacts, null, values);
        return ret != -1;
    }

    /**
     * 更新表（用于更新通讯录联系人的点击时间）
     *
     * @param contactsId 更新条件
     * @param newtime    要更新的时间
     */
    public void updateFrequentContact(String contactsId, long newtime) {
        String where = "contactsId = ?";
        String[] whereVal = {contactsId};
        ContentValues values = new ContentValues();
        values.put("time", newtime);
        // Updates every row with this contactsId; if none match, nothing changes and no error is
        // reported, so a missing contact has to be added first.
        database.update(frequentContacts, values, where, whereVal);
    }

    /**
     * 判断某个联系人是否在表中存在
     *
     * @param contactsId 联系人的id
     * @return 是否存在
     */
    public boolean isFrequentContactExist(String contactsId) {
        boolean isExist = false;
        Cursor cursor = database.query(frequentContacts,
                null, "contactsId = ?",
                new String[]{contactsId}, null, null, null);
        if (null != cursor) {
            try {
                // moveToNext is true when the query returned at least one row, so any match,
                // including duplicates, counts as existing.
                isExist = cursor.moveToNext();
            } finally {
                cursor.close();
            }
        }
        return isExist;
    }


    /**
     * 查询最近联系人列表
     *
     * @return 最近联系列表
     */
    public List<FrequentContactsBean> getFrequentContactsList() {
        List<FrequentContactsBean> list = new ArrayList<>();
        Cursor cursor = database.query(frequentContacts, null, null,
                null, null, null, "time desc");
        if (null != cursor) {
            try {
                while (cursor.moveToNext()) {
                    String contactsId = cursor.getString(cursor.getColumnIndex("contactsId"));
                    String name = cursor.getString(cursor.getColumnIndex("name"));
                    long time = cursor.getLong(cursor.getColumnIndex("time"));

                    FrequentContactsBean bean = new FrequentContactsBean(contactsId, name, time);
                    list.add(bean);
                }

            } finally {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * 查询星标联系人列表
     *
     * @return 星标联系人列表
     */
    public List<StarContactsBean> getStarContactsList() {
        List<StarContactsBean> list = new ArrayList<>();
        Cursor cursor = database.query(starContacts, null, null,
                null, null, null, "name asc");
        if (null != cursor) {
            try {
                while (cursor.moveToNext()) {
                    String contactsId = cursor.getString(cursor.getColumnIndex("contactsId"));
                    String name = cursor.getString(cursor.getColumnIndex("name"));
                    String mobile = cursor.getString(cursor.getColumnIndex("mobile"));
                    StarContactsBean bean = new StarContactsBean(contactsId, name, mobile);
                    list.add(bean);
                }

            } finally {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * 添加一个星标联系人
     *
     * @param bean 星标联系人
     * @return 是否保存成功
     */
    public boolean addStarContact(StarContactsBean bean) {
        if (null == bean) {
            return false;
        }

        ContentValues cv = new ContentValues();
        cv.put("contactsId", bean.getContactsId());
        cv.put("name", bean.getName());
        cv.put("mobile", bean.getMobile());

        long ret = database.insert(starContacts, null, cv);
        return ret != -1;
    }

    /**
     * 删除集合中的某个星标联系人
     *
     * @param contactsId 联系人ID
     * @return 是否删除成功
     */
    public boolean deleteStarContact(String contactsId) {
        // Deletes all rows with this id, so duplicates are removed together; returns true when at
        // least one row was removed.
        int delRow = database.delete(starContacts, "contactsId = ?", new String[]{contactsId});
        return delRow != 0;
    }


    /**
     * 判断某个星标联系人是否存在
     *
     * @param contactsId 星标联系人ID
     * @return 是否存在
     */
    public boolean isExistStarContact(String contactsId) {
        boolean flag = false;
        Cursor cursor = database.query(starContacts, null, "contactsId = ?",
                new String[]{contactsId}, null, null, null);
        if (null != cursor) {
            try {
                // Same row-found test as isFrequentContactExist, run on the starred table.
                flag = cursor.moveToNext();
            } finally {
                cursor.close();
            }
        }
        return flag;
    }

}

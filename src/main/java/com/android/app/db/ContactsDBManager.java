/*
 * Opens contacts.db through SQLiteOpenHelper and, when the database is first created, builds two
 * tables: frequent contacts with a time column and starred contacts with a mobile column.
 * getInstance hands out one shared helper, and ContactsDao reads and writes through it.
 */
package com.android.app.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * 通讯录数据库控制类，数据库中包括两张表‘星标联系人’表和‘常用联系人’表
 * 单例模式
 */

public class ContactsDBManager extends SQLiteOpenHelper{
    private static final String TAG = "ContactsDBManager";
    private static final String DB_NAME="contacts.db";      //常量，数据库名称

    public static final String frequentContacts="tb_frequent_contacts";      //常量，表示数据库中‘常用联系人’表名称
    public static final String starContacts="tb_star_contacts";       //常量，表示数据库中‘星标联系人’表名称

    /**
     * While this stays at 1, onUpgrade is not called for an existing version 1 database, so edits
     * to the create statements reach only new installs.
     */
    private static final int DB_VERSION=1;	//数据库版本号

    private static ContactsDBManager instance;

    private ContactsDBManager(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * Double-checked locking builds the helper once; the Context from the first call is the one
     * kept, and the contexts passed by later callers are ignored.
     */
    public static ContactsDBManager getInstance(Context context){
        if(null==instance){
            synchronized(ContactsDBManager.class){
                if(null==instance){
                    instance=new ContactsDBManager(context);
                }
            }
        }
        return instance;
    }
    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d(TAG, "onCreate: ");
        //id为自增长的id，contactsId儿维系人的id，name联系人姓名，time最近联系该联系人的时间点
        String frequentContactsSql="create table if not exists "+frequentContacts+"( " +
                "id integer primary key , " +
                "contactsId text , " +
                "name text , " +
                "time integer )";

        //id为自增长的id，contactsId儿维系人的id，name联系人姓名，mobile联系人手机号
        String starContactsSql=" create table if not exists "+starContacts+"( " +
                "id integer primary key autoincrement," +
                "contactsId text," +
                "name text," +
                "mobile text )";

        // The frequent table's id is integer primary key without autoincrement, so SQLite assigns
        // it from the current largest rowid and can reuse a deleted top id; the starred table's
        // autoincrement id never reuses one.
        db.execSQL(frequentContactsSql);    //创建存储‘常用联系人’的表
        db.execSQL(starContactsSql);    //创建存储‘星标联系人’的表
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion,
                          int newVersion) {
        Log.d(TAG, "onUpgrade: ");

    }
}

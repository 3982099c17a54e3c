/*
 * Keeps a statistics database of three tables, tb_event, tb_biz and tb_js_service, each holding a
 * numeric id plus a jsonString column. One helper and one writable database are cached in static
 * fields, and getDatabase opens the database lazily through getInstance.
 */
package com.android.app.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.android.custom.MainApp;
import com.android.util.Utils;

public class DataStatisticsDBManager extends SQLiteOpenHelper {
    private static final String DB_NAME = "statistics.db";
    public static String eventTable = "tb_event";
    public static String bizTable = "tb_biz";
    public static String jsServiceTable = "tb_js_service";

    private String eventSql = "create table if not exists " + eventTable + "( " +
            "id integer primary key , " +
            "jsonString text )";
    private String bizSql = "create table if not exists " + bizTable + "( " +
            "id integer primary key , " +
            "jsonString text )";
    private String jsServiceSql = "create table if not exists " + jsServiceTable + "( " +
            "id integer primary key , " +
            "jsonString text )";

    private static DataStatisticsDBManager instance;
    private static SQLiteDatabase database = null;

    private DataStatisticsDBManager(Context context) {
        // The schema version is the app's version code parsed as an int. A release with a higher
        // code triggers onUpgrade, a non-numeric code throws NumberFormatException, and a lower
        // code falls into SQLiteOpenHelper's default onDowngrade, which throws.
        super(context, DB_NAME, null, Integer.parseInt(Utils.getVersionCode(context)));
    }

    public static DataStatisticsDBManager getInstance() {
        if (null == instance) {
            synchronized (DataStatisticsDBManager.class) {
                if (null == instance) {
                    instance = new DataStatisticsDBManager(MainApp.getContext());
                }
            }
        }
        return instance;
    }

    public static SQLiteDatabase getDatabase() {
        if (null == database) {
            database = getInstance().getWritableDatabase();
        }
        return database;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(eventSql);
        db.execSQL(bizSql);
        db.execSQL(jsServiceSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrade only repeats the create-if-not-exists statements: existing tables and their rows
        // stay as they are, and any missing table is added.
        db.execSQL(eventSql);
        db.execSQL(bizSql);
        db.execSQL(jsServiceSql);
    }
}

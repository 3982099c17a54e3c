/*
 * Lazily builds one shared instance whose DBUtils opens the database at construction.
 * closeDataBase closes it and clears the shared reference, so the next getInstance opens a fresh
 * one.
 */
package com.android.app.db.dao;

import android.content.Context;

public class DatabaseImpl implements IDataBase {
	private DBUtils db = null;
	private static IDataBase database;

	public DatabaseImpl(Context app) {
		db = new DBUtils(app);
		db.open();
	}

	public static IDataBase getInstance(Context app) {
		if (database == null) {
			database = new DatabaseImpl(app);

		}
		return database;
	}

	@Override
	public void closeDataBase() {
		if (db != null) {
			synchronized (db) {
				db.close();
			}
		}
		database = null;
	}

}

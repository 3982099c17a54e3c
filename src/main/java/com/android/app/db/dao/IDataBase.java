package com.android.app.db.dao;

public interface IDataBase {

	void closeDataBase();
}

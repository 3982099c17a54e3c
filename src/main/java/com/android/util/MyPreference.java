package com.android.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用的键值设置，存于 SharedPreferences
 */
public class MyPreference {

	private static final String NAME = "my_preference";

	private final SharedPreferences mPreferences;

	public MyPreference(Context context) {
		mPreferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public String read(String key, String def) {
		return mPreferences.getString(key, def);
	}

	public boolean read(String key, boolean def) {
		return mPreferences.getBoolean(key, def);
	}

	public float read(String key, float def) {
		return mPreferences.getFloat(key, def);
	}

	public int read(String key, int def) {
		return mPreferences.getInt(key, def);
	}

	public void write(String key, String value) {
		mPreferences.edit().putString(key, value).commit();
	}

	public void write(String key, boolean value) {
		mPreferences.edit().putBoolean(key, value).commit();
	}

	public void write(String key, float value) {
		mPreferences.edit().putFloat(key, value).commit();
	}

	public void write(String key, int value) {
		mPreferences.edit().putInt(key, value).commit();
	}
}

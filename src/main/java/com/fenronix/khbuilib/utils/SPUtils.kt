package com.fenronix.khbuilib.utils

import android.content.Context
import android.content.SharedPreferences

/**
 * The meeting module's saved settings (subtitle and language choices), one preferences file.
 */
object SPUtils {
    private const val FILE_NAME = "khb_settings"

    private fun prefs(context: Context): SharedPreferences =
        context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)

    fun getBoolean(context: Context, key: String, defValue: Boolean): Boolean = prefs(context).getBoolean(key, defValue)

    fun getInt(context: Context, key: String, defValue: Int): Int = prefs(context).getInt(key, defValue)

    fun getString(context: Context, key: String, defValue: String?): String? = prefs(context).getString(key, defValue)

    fun putBoolean(context: Context, key: String, value: Boolean) = prefs(context).edit().putBoolean(key, value).apply()

    fun putInt(context: Context, key: String, value: Int) = prefs(context).edit().putInt(key, value).apply()

    fun putString(context: Context, key: String, value: String?) = prefs(context).edit().putString(key, value).apply()
}

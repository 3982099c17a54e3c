/*
 * Keeps a nullable String in the shared preferences under the delegated property's name, and reads
 * fall back to defaultValue. Writes use apply(), so they reach disk asynchronously.
 */
package com.android.meeting.utils

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class SharedPreferenceDelegatesString(private val defaultValue: String) : ReadWriteProperty<MeetingSharedPreferences, String?> {

    /**
     * 从SharedPreferences中读取以属性名为键的值
     * @param thisRef 委托属性所属的对象
     * @param property 被委托的属性，其名称作为键
     */
    override fun getValue(thisRef: MeetingSharedPreferences, property: KProperty<*>): String? {
        return thisRef.preferences.getString(property.name, defaultValue)
    }

    /**
     * Writing null deletes the entry rather than storing null, so a later read gives defaultValue.
     */
    override fun setValue(thisRef: MeetingSharedPreferences, property: KProperty<*>, value: String?) {
        thisRef.preferences.edit().putString(property.name, value).apply()
    }

}

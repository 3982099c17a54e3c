/*
 * Property delegate for a set of strings in MeetingSharedPreferences.preferences. The key is the
 * property's name, and a missing key returns defaultValue.
 */
package com.android.meeting.utils

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class SharedPreferenceDelegatesSetString(private val defaultValue: Set<String>) : ReadWriteProperty<MeetingSharedPreferences, Set<String>?> {

    /**
     * 从SharedPreferences中读取以属性名为键的值
     * @param thisRef 委托属性所属的对象
     * @param property 被委托的属性，其名称作为键
     */
    override fun getValue(thisRef: MeetingSharedPreferences, property: KProperty<*>): Set<String>? {
        // The returned set comes from SharedPreferences, so callers should copy it before changing
        // it rather than editing it in place.
        return thisRef.preferences.getStringSet(property.name, defaultValue)
    }

    /**
     * Assigning null removes the key, so the next read returns defaultValue again.
     */
    override fun setValue(thisRef: MeetingSharedPreferences, property: KProperty<*>, value: Set<String>?) {
        thisRef.preferences.edit().putStringSet(property.name, value).apply()
    }

}

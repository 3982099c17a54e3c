/*
 * Property delegate that keeps a Boolean in MeetingSharedPreferences.preferences, using the
 * property's name as the key. Reads return defaultValue when the key is absent. Writes use
 * apply(), so memory updates at once and the disk write runs later.
 */
package com.android.meeting.utils

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class SharedPreferenceDelegatesBoolean(private val defaultValue: Boolean) :
    ReadWriteProperty<MeetingSharedPreferences, Boolean> {
    override fun getValue(thisRef: MeetingSharedPreferences, property: KProperty<*>): Boolean {
        return thisRef.preferences.getBoolean(property.name, defaultValue)
    }

    override fun setValue(thisRef: MeetingSharedPreferences, property: KProperty<*>, value: Boolean) {
        thisRef.preferences.edit().putBoolean(property.name, value).apply()
    }

}

/*
 * Keeps an Int in the shared preferences, keyed by the delegated property's name. A missing key
 * yields defaultValue. Each assignment is saved with apply(), without waiting for the disk write.
 */
package com.android.meeting.utils

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class SharedPreferenceDelegatesInt(private val defaultValue: Int) : ReadWriteProperty<MeetingSharedPreferences, Int> {
    override fun getValue(thisRef: MeetingSharedPreferences, property: KProperty<*>): Int {
        return thisRef.preferences.getInt(property.name, defaultValue)
    }

    override fun setValue(thisRef: MeetingSharedPreferences, property: KProperty<*>, value: Int) {
        thisRef.preferences.edit().putInt(property.name, value).apply()
    }

}

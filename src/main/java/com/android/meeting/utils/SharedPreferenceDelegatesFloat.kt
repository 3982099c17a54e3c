/*
 * Stores a Float under the delegated property's name. Renaming the property changes the key, so
 * the old value is no longer read. getFloat throws ClassCastException if that key holds another
 * type.
 */
package com.android.meeting.utils

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class SharedPreferenceDelegatesFloat(private val defaultValue: Float) :
    ReadWriteProperty<MeetingSharedPreferences, Float> {
    override fun getValue(thisRef: MeetingSharedPreferences, property: KProperty<*>): Float {
        return thisRef.preferences.getFloat(property.name, defaultValue)
    }

    override fun setValue(thisRef: MeetingSharedPreferences, property: KProperty<*>, value: Float) {
        thisRef.preferences.edit().putFloat(property.name, value).apply()
    }

}

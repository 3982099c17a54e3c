/*
 * Long-valued version of the preference delegates: the property name is the key, absent keys read
 * as defaultValue, and writes go through apply().
 */
package com.android.meeting.utils

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class SharedPreferenceDelegatesLong(private val defaultValue: Long): ReadWriteProperty<MeetingSharedPreferences,Long>{
        override fun getValue(thisRef: MeetingSharedPreferences, property: KProperty<*>): Long {
            return  thisRef.preferences.getLong(property.name,defaultValue)
        }
        override fun setValue(thisRef: MeetingSharedPreferences, property: KProperty<*>, value:Long) {
           thisRef.preferences.edit().putLong(property.name,value).apply()
        }

    }

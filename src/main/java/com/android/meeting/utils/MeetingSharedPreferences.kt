package com.android.meeting.utils

import android.content.Context
import android.content.SharedPreferences

/**
 * 会议模块的设置：每个属性以属性名为键存在 SharedPreferences "meeting" 中
 */
class MeetingSharedPreferences(context: Context) {

    val preferences: SharedPreferences = context.getSharedPreferences("meeting", Context.MODE_PRIVATE)

    /** 会议服务登录后得到的 token */
    var token: String? by SharedPreferenceDelegatesString("")
}

/*
 * Shared meeting helpers: the three status texts, a check of the current time against a start and
 * an end, a readable length text, and copying an invitation to the system clipboard.
 */
package com.android.meeting.utils

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.Toast

import com.android.meeting.beans.MeetListBean.DataBean.ListBean

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object MeetingStatus {

    /**
     * These values are the displayed Chinese status words themselves and also serve as the
     * goingtype values that MeetingAdapter compares against.
     */
    val TYPE_NOT_START = "未开始" //未开始
    val TYPE_START = "已开始未结束" //开始
    val TYPE_END = "已结束" //已结束


    /**
     * Both times must use the pattern yyyy-MM-dd HH:mm:ss. The checks run in order: a start after
     * now gives TYPE_NOT_START, a now after the end gives TYPE_END, and anything else, including
     * now equal to start or end, gives TYPE_START. Only ParseException is caught, and it returns
     * an empty string.
     */
    fun getNowDataStatus(starTime:String?,endTime:String?):String{
        var type = ""
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
        //获取当前系统时间
        try {
            val start = sdf.parse(starTime).time
            val end = sdf.parse(endTime).time
            val nowTime = Date().time
            type = if (start > nowTime) TYPE_NOT_START else if (nowTime > end) TYPE_END else TYPE_START

        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return type
    }

    /**
     * Example: if hour is 1 and min is 30 the result is "1小时30分钟". With hour 0 and min 45 it is
     * "45分钟", and with hour 2 and min 0 it is "2小时". When both are 0 the result is "0分钟".
     */
    fun getTimeDistance(starTime:String?,endTime:String?):String{
        val hour = DateUtils.getTimeHourDistance(starTime, endTime)
        val min = DateUtils.getTimeMinDistance(starTime, endTime)
        return if (hour == 0) {
            "${min}分钟"
        } else if (min == 0) {
            "${hour}小时"
        } else {
            "${hour}小时${min}分钟"
        }
    }

    /**
     * context and meeting must be non-null, or !! throws. A null dau or normalPassword is written
     * into the text as the word null.
     */
    fun copyMeetingInfo(context: Context?,dau: String?,meeting: ListBean?,normalPassword:String?){
        val cm = context!!.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val shareText = ("会议主题：" + meeting!!.name + '\n'.toString()
                + "会议编号：" + meeting.cid + '\n'.toString()
                + "开始时间：" + meeting.startTime + '\n'.toString()
                + "会议时长：" + dau + '\n'.toString()
                + "入会密码：" + normalPassword + '\n'.toString()
                + "请您准时参加会议")


        // "meeting" is only the clip's description label; the pasted content is shareText.
        val mClipData = ClipData.newPlainText("meeting", shareText)
        // 将ClipData内容放到系统剪贴板里。
        cm.setPrimaryClip(mClipData)

        Toast.makeText(context, "邀请信息复制成功!", Toast.LENGTH_SHORT).show()
    }
}

/*
 * Shows the details of one meeting, passed in as JSON in the "meeting_json" extra, and lets the
 * user copy them. initData decodes the extra with Gson into a ListBean, fills the name, id, start
 * time, duration and password views, and wires the back and copy buttons. initView only sets the
 * translucent status bar and the window color. The duration shown on screen and the one copied
 * both come from MeetingStatus.getTimeDistance applied to the start and stop times.
 */
package com.android.meeting.activity

import android.os.Bundle
import android.text.TextUtils
import android.view.View

import com.alibaba.fastjson.JSONObject
import com.android.app.manager.UserInfoManager
import com.android.app.ui.activity.MyBaseActivity
import com.android.custom.util.TitleNavigationColorUtil
import com.android.meeting.beans.MeetListBean
import com.android.meeting.utils.MeetingStatus
import com.jalravel.umsapp.aphone.appid213.R
import com.google.gson.Gson
import android.widget.TextView

class InviteMeetingActivity : MyBaseActivity() {

    private var userInfo: JSONObject? = null

    private var meeting: MeetListBean.DataBean.ListBean? = null
    private val tv_meeting_Name by lazy { findViewById<TextView>(R.id.tv_meeting_Name) }
    private val tv_meeting_id by lazy { findViewById<TextView>(R.id.tv_meeting_id) }
    private val tv_meeting_start_time by lazy { findViewById<TextView>(R.id.tv_meeting_start_time) }
    private val tv_meeting_duration by lazy { findViewById<TextView>(R.id.tv_meeting_duration) }
    private val tv_meeting_pwd by lazy { findViewById<TextView>(R.id.tv_meeting_pwd) }
    private val meeting_details_back by lazy { findViewById<View>(R.id.meeting_details_back) }
    private val tv_copy_info by lazy { findViewById<View>(R.id.tv_copy_info) }

    override fun getRootViewId(): Int = R.layout.activity_meeting_invite

    override fun initData(savedInstanceState: Bundle?) {
        userInfo = JSONObject(UserInfoManager.getInstance().userInfo as Map<String, Any>)
        // The caller must put meeting_json in the intent; the !! reads below assume it decodes to
        // a non-null bean.
        meeting = Gson().fromJson(intent.getStringExtra("meeting_json"), MeetListBean.DataBean.ListBean::class.java)
        tv_meeting_Name!!.text = meeting!!.name
        tv_meeting_id?.text = meeting?.cid
        tv_meeting_start_time?.text = meeting!!.startTime
        tv_meeting_duration?.text = MeetingStatus.getTimeDistance(meeting!!.startTime, meeting!!.stopTime)
        // pwd stays empty when normalPassword is null or empty, so the password view keeps its
        // layout text and the copied info gets an empty password.
        var pwd = ""
        if (!TextUtils.isEmpty(meeting!!.normalPassword)) {
            pwd = meeting!!.normalPassword
            tv_meeting_pwd.text = meeting!!.normalPassword
        }
        meeting_details_back.setOnClickListener { finish() }

        // The click recomputes the duration rather than reading the view, and it passes the pwd
        // captured when initData ran.
        tv_copy_info.setOnClickListener {
            MeetingStatus.copyMeetingInfo(this@InviteMeetingActivity, MeetingStatus.getTimeDistance(meeting!!.startTime, meeting!!.stopTime), meeting, pwd)
        }


    }


    override fun initView(rootView: View, savedInstanceState: Bundle?) {
        TitleNavigationColorUtil.Translucent(mContext)
        TitleNavigationColorUtil.initWindow(mContext, R.color.color_ed4040)

    }

}

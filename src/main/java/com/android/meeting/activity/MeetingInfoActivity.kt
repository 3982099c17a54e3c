/*
 * Shows one meeting's details and its participant list. The meeting arrives as Gson-parsed JSON
 * under the "meeting_json" extra. initView builds the list adapter and its header, and initData
 * then fills that header's text views, so initView must run first. The meeting's going type sets
 * the status label, its color and which bottom buttons show. initData then requests the
 * participants; the HTTP callback parses them into userList and posts one of three codes to
 * mHandler, which dismisses the progress dialog and updates the count and the list.
 */
package com.android.meeting.activity

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.android.app.manager.UserInfoManager
import com.android.app.ui.activity.MyBaseActivity
import com.android.common.http.HttpHandler
import com.android.common.http.okhttp.OkHttpAnsy
import com.android.custom.util.TitleNavigationColorUtil
import com.android.meeting.adapter.UsersAdapter
import com.android.meeting.beans.MeetListBean
import com.android.meeting.beans.MeetingInfo
import com.android.meeting.utils.KhbManager
import com.android.meeting.utils.MeetingHost
import com.android.meeting.utils.MeetingSharedPreferences
import com.android.meeting.utils.MeetingStatus
import com.jalravel.umsapp.aphone.appid213.R
import com.google.gson.Gson

import java.util.ArrayList
import java.util.HashMap

class MeetingInfoActivity : MyBaseActivity() {

    /**
     * Created on first access; its token is used both when entering the conference and for the
     * participant request.
     */
    private val preferences: MeetingSharedPreferences by lazy {
        MeetingSharedPreferences(this)
    }

    /**
     * Current user's info, set in initView; its "name" entry is passed as the display name when
     * entering the meeting.
     */
    private var userInfo: JSONObject? = null
    /**
     * Parsed in initData and later dereferenced with !!, so a missing or unparsable extra makes
     * initData throw.
     */
    private var meeting: MeetListBean.DataBean.ListBean? = null
    private var usersAdapter: UsersAdapter? = null
    private var progressDialog: ProgressDialog? = null

    /**
     * Header text views; they stay null until initHeaderView inflates the header.
     */
    private var tv_meeting_Name: TextView? = null
    private var tv_meeting_id: TextView? = null
    private var tv_meeting_start_time: TextView? = null
    private var tv_meeting_duration: TextView? = null
    private var tv_meeting_status: TextView? = null
    private var tv_meeting_count: TextView? = null

    /**
     * Backing list given to the adapter; the network callback replaces its contents before posting
     * 100003.
     */
    private var userList: MutableList<MeetingInfo.ZxlistBean> = ArrayList()

    override fun getRootViewId(): Int {
        return R.layout.activity_meeting_info
    }

    override fun initData(savedInstanceState: Bundle?) {
        val key = intent.getStringExtra("meeting_json")

        val gson = Gson()
        meeting = gson.fromJson<MeetListBean.DataBean.ListBean>(key, MeetListBean.DataBean.ListBean::class.java)

        tv_meeting_Name!!.text = meeting!!.name
        tv_meeting_id?.text = meeting?.cid
        tv_meeting_start_time?.text = meeting!!.startTime
        // Duration text is derived from the start and stop time strings.
        tv_meeting_duration?.text = MeetingStatus.getTimeDistance(meeting!!.startTime,meeting!!.stopTime)

        // Not started shows the start button and hides ll_stats_not_start; in progress shows that
        // layout and hides the start button; ended hides the whole bottom bar. Any other value
        // leaves the layout's default visibility.
        val nowDataStatus = meeting!!.getGoingtype()
        if (nowDataStatus == MeetingStatus.TYPE_NOT_START) {
            //未开始
            tv_meeting_status?.text = "未开始"
            tv_meeting_status?.setTextColor(mContext.resources.getColor(R.color.color_F67A17))
            findViewById<RelativeLayout>(R.id.rl_bottom).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_stats_not_start).visibility = View.GONE
            findViewById<TextView>(R.id.tv_state_start).visibility = View.VISIBLE


        } else if (nowDataStatus == MeetingStatus.TYPE_START) {
            //进行中
            tv_meeting_status?.text = "进行中"
            tv_meeting_status!!.setTextColor(mContext.resources.getColor(R.color.color_41BAAD))
            findViewById<RelativeLayout>(R.id.rl_bottom).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_stats_not_start).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_state_start).visibility = View.GONE
        } else if (nowDataStatus == MeetingStatus.TYPE_END) {
            //已结束
            tv_meeting_status?.text = "已结束"
            tv_meeting_status!!.setTextColor(mContext.resources.getColor(R.color.color_C0C4CC))
            findViewById<RelativeLayout>(R.id.rl_bottom).visibility = View.GONE
        }


        // This button and the invite button both reserialize the meeting with fastjson and pass it
        // under the same extra key this screen reads.
        findViewById<TextView>(R.id.tv_state_start).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val key = JSON.toJSONString(meeting)
                val state = Intent(mContext, InviteMeetingActivity::class.java)
                state.putExtra("meeting_json", key)
                startActivity(state)
            }
        })

        findViewById<TextView>(R.id.tv_meeting_invite).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val key = JSON.toJSONString(meeting)
                val state = Intent(mContext, InviteMeetingActivity::class.java)
                state.putExtra("meeting_json", key)
                startActivity(state)
            }
        })

        findViewById<TextView>(R.id.tv_meeting_enter).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Enters the conference with the stored token and the meeting cid; the display
                // name is null if userInfo has no "name" entry.
                var initConfig = KhbManager.getInstance().initConfig(this@MeetingInfoActivity)
                initConfig.startConf(
                    preferences.token,
                    "",
                    meeting!!.cid,
                    true,
                    true,
                    true,
                    userInfo?.getString("name"),
                    false,
                    true
                )
            }
        })

        // Results come back through getJoinUserList.
        getJoinUser(meeting!!.cid)
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        // Set here because initData and the click handlers use mContext for resources and intents.
        mContext = this
        TitleNavigationColorUtil.Translucent(mContext)
        TitleNavigationColorUtil.initWindow(mContext, R.color.color_ed4040)
        progressDialog = ProgressDialog(mContext)
        progressDialog?.setProgressStyle(ProgressDialog.STYLE_SPINNER)
        progressDialog?.setMessage("加载中...")
        progressDialog?.setCancelable(false)
        this.findViewById<View>(R.id.meeting_details_back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                finish()
            }
        })
        var userInfo = UserInfoManager.getInstance().userInfo
        // The cast assumes the user info is a string-keyed map.
        this.userInfo = JSONObject(userInfo as Map<String, Any>)
        // The adapter must exist before initHeaderView, which adds the header to it with !!.
        initAdapter()
        initHeaderView()
    }

    private fun initHeaderView() {
        val view = View.inflate(this, R.layout.layout_meeting_info_header, null)
        // These views are looked up in the inflated header, not the activity layout, so activity
        // findViewById would not find them.
        tv_meeting_Name = view.findViewById<View>(R.id.tv_meeting_Name) as TextView
        tv_meeting_id = view.findViewById<View>(R.id.tv_meeting_id) as TextView
        tv_meeting_start_time = view.findViewById<View>(R.id.tv_meeting_start_time) as TextView
        tv_meeting_duration = view.findViewById<View>(R.id.tv_meeting_duration) as TextView
        tv_meeting_status = view.findViewById<View>(R.id.tv_meeting_status) as TextView
        tv_meeting_count = view.findViewById<View>(R.id.tv_meeting_count) as TextView
        usersAdapter!!.addHeaderView(view)
    }

    private fun initAdapter() {
        usersAdapter = UsersAdapter(R.layout.activity_meeting_info_item, userList)
        // Pull-to-refresh is disabled; the list loads once, from initData.
        findViewById<SwipeRefreshLayout>(R.id.detailsSwipe).setEnabled(false)
        usersAdapter?.loadMoreEnd(false)

        findViewById<RecyclerView>(R.id.detailsListLayout).layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        findViewById<RecyclerView>(R.id.detailsListLayout).adapter = usersAdapter
    }

    /**
     * Created on the constructing thread's looper, so these UI updates run there. 100001 means the
     * request failed, 100002 means no participants, and 100003 means userList is ready.
     */
    private val mHandler = Handler(object : Handler.Callback {
        override fun handleMessage(msg: Message): Boolean {
            if (msg.what == 100001) {
                tv_meeting_count!!.text = "总计：0人"
                progressDialog?.dismiss()
                Toast.makeText(this@MeetingInfoActivity, "网络错误!", Toast.LENGTH_SHORT).show()
            }
            if (msg.what == 100002) {
                progressDialog?.dismiss()
                tv_meeting_count!!.text = "总计：0人"
                Toast.makeText(this@MeetingInfoActivity, "当前会议暂无参会人员!", Toast.LENGTH_SHORT).show()
            }
            if (msg.what == 100003) {
                progressDialog?.dismiss()
                usersAdapter?.setNewData(userList)
                findViewById<TextView>(R.id.memberCount)?.text = "参会人员"
                // For example, three participants give "总计：3人".
                tv_meeting_count!!.text = "总计：" + userList.size + "人"
            }
            return false
        }
    }
    )
    /**
     * Converts the response map to JSON text and reparses it with Gson into MeetingInfo; code 1
     * means success. A successful response with an empty zx_list posts 100002, and any other code
     * posts 100001. userList is filled before 100003 is posted, so the handler shows the new
     * contents.
     */
    private val getJoinUserList = object : HttpHandler() {
        override fun handleMessage(msg: Message) {
            val resultMap = msg.obj as Map<String, Any>
            val resultJSON = JSON.toJSONString(resultMap)
            val gson = Gson()
            var ced = gson.fromJson(resultJSON, MeetingInfo::class.java)
            if (ced.code == 1) {
                val dataBean = ced.data
                var meetingList = dataBean.zx_list
                if (meetingList.size > 0) {
                    userList.clear()
                    userList.addAll(meetingList)
                    mHandler.sendEmptyMessage(100003)
                } else {
                    mHandler.sendEmptyMessage(100002)
                }
            } else {
                mHandler.sendEmptyMessage(100001)
            }
        }
    }

    private fun getJoinUser(cid: String) {

        val params = HashMap<String, Any>()
        params["cid"] = cid
        // A null stored token throws here.
        params["token"] = preferences.token!!
        // The token is sent both as a query parameter and as the call's token argument.
        OkHttpAnsy.getInstance(this).doGet(MeetingHost.url("https://meeting.example/api/conference/info"), getJoinUserList, params, preferences.token)
    }
}

/*
 * Collects a name, a meeting code and a password from a form and starts joining a conference
 * through KhbManager with the device switches the user chose. initData prefills the name from the
 * logged-in user's info, and initView wires the join and back buttons. A join click hides the
 * keyboard, reads the fields, checks that the name and id are not empty, and passes them with the
 * saved token to startConf. mHandle maps numeric result codes to toasts, dismissing progressDialog
 * each time and closing the screen on success. onDestroy asks KhbManager to dismiss its progress
 * indicator.
 */
package com.android.meeting.activity

import android.app.ProgressDialog
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast

import com.alibaba.fastjson.JSONObject
import com.android.app.manager.UserInfoManager
import com.android.app.ui.activity.MyBaseActivity
import com.android.custom.util.TitleNavigationColorUtil
import com.android.meeting.utils.KhbManager
import com.android.meeting.utils.MeetingSharedPreferences
import com.jalravel.umsapp.aphone.appid213.R
import android.widget.CompoundButton
import android.widget.TextView

class JoinMeetingActivity : MyBaseActivity() {

    private var userInfo: JSONObject? = null
    /**
     * Lazy, so the preferences are only built on first use; that happens when a join click reads
     * the token.
     */
    private val preferences: MeetingSharedPreferences by lazy { MeetingSharedPreferences(this) }
    private var TAG = "JoinMeeting："
    private var meetingId = ""
    private var meetingPwd = ""
    private var name = ""
    private var messageToastStr = ""
    // 会议最大成员人数
    private var maxCount = ""
    private var timeDiff: Long = 0
    private var progressDialog: ProgressDialog? = null
    private val et_name by lazy { findViewById<TextView>(R.id.et_name) }
    private val editMeetingCode by lazy { findViewById<TextView>(R.id.editMeetingCode) }
    private val meetingPassword by lazy { findViewById<TextView>(R.id.meetingPassword) }
    private val joinMeeting by lazy { findViewById<View>(R.id.joinMeeting) }
    private val meeting_init_join_back by lazy { findViewById<View>(R.id.meeting_init_join_back) }
    private val sb_cameraVideo by lazy { findViewById<CompoundButton>(R.id.sb_cameraVideo) }
    private val sb_mic by lazy { findViewById<CompoundButton>(R.id.sb_mic) }
    private val sb_loudspeaker by lazy { findViewById<CompoundButton>(R.id.sb_loudspeaker) }

    /**
     * Each code is checked on its own and unknown codes do nothing. Returning false lets the
     * Handler's own handleMessage run as well. The ?. calls keep working when progressDialog is
     * null.
     */
    private val mHandle = Handler { msg ->
        if (msg.what == 100000) {
            progressDialog?.dismiss()
            Toast.makeText(this, "会议口令不存在!", Toast.LENGTH_SHORT).show()
        }
        if (msg.what == 1000003) {
            progressDialog?.dismiss()
            Toast.makeText(this, "会议已失效!", Toast.LENGTH_SHORT).show()
        }
        // 加入成功
        if (msg.what == 1000002) {
            progressDialog?.dismiss()
            Toast.makeText(this, "加入成功!", Toast.LENGTH_SHORT).show()
            // Only the success code closes this screen; every other code leaves the form open so
            // the user can retry.
            finish()
        }
        // 网络问题
        if (msg.what == 1000001) {
            progressDialog?.dismiss()
            Toast.makeText(this, "网络错误!", Toast.LENGTH_SHORT).show()
        }
        // 入会失败请重试
        if (msg.what == 1000006) {
            progressDialog?.dismiss()
            Toast.makeText(this, "入会失败请重试!", Toast.LENGTH_SHORT).show()
        }

        // 入会时当前人数已满
        if (msg.what == 1000004) {
            progressDialog?.dismiss()
            Toast.makeText(this, "入会人数已满!", Toast.LENGTH_SHORT).show()
        }
        // 会议密码错误
        if (msg.what == 1000005) {
            progressDialog?.dismiss()
            Toast.makeText(this, "会议密码错误!", Toast.LENGTH_SHORT).show()
        }
        false
    }

    override fun getRootViewId(): Int = R.layout.activity_join_meeting

    override fun initData(savedInstanceState: Bundle?) {
        userInfo = JSONObject(UserInfoManager.getInstance().userInfo as Map<String, Any>)
        // userInfo was just set on the previous line, so the !! holds here; the prefilled name can
        // still be edited before joining.
        et_name.setText(userInfo!!.getString("name"))

    }

    override fun initView(rootView: View, savedInstanceState: Bundle?) {
        mContext = this
        TitleNavigationColorUtil.Translucent(mContext)
        TitleNavigationColorUtil.initWindow(mContext, R.color.color_ed4040)

        joinMeeting.setOnClickListener {
            closePan()
            // The id and name are trimmed, so whitespace-only input counts as empty below. The
            // password is kept as typed, spaces included.
            meetingId = editMeetingCode.text.toString().trim()
            meetingPwd = meetingPassword.text.toString()
            name = et_name.text.toString().trim()
            // The name is checked before the id; an empty password is allowed and is passed on as
            // is.
            if (TextUtils.isEmpty(name)) {
                Toast.makeText(this, "姓名不能为空!", Toast.LENGTH_SHORT).show()
            } else if (TextUtils.isEmpty(meetingId)) {
                Toast.makeText(this, "会议ID不能为空!", Toast.LENGTH_SHORT).show()
            } else {
                // The camera, mic and loudspeaker switches are read at click time. The other flags
                // are fixed literals.
                KhbManager.getInstance().initConfig(this).startConf(preferences.token,
                    meetingPwd,
                    meetingId,
                    sb_cameraVideo.isChecked,
                    sb_mic.isChecked,
                    false,
                    name,
                    true,
                    sb_loudspeaker.isChecked)
            }
        }

        meeting_init_join_back.setOnClickListener { finish() }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs on every destroy, whether or not a join was started.
        KhbManager.getInstance().dismissPg()
    }

    /**
     * Hides the soft keyboard before validation toasts or joining. peekDecorView returns null if
     * the window's decor has not been created yet, and then nothing is done.
     */
    private fun closePan() {
        val view = window.peekDecorView()
        if (null != view) {
            val inputmanger =
                getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            inputmanger.hideSoftInputFromWindow(
                view.windowToken,
                0
            )
        }
    }


}

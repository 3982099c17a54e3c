/*
 * Builds a screen for scheduling a meeting and posts its details as JSON to a create-meeting URL.
 * initData reads the signed-in user, pre-fills the creator name, sets the start time to the
 * current minute with a one-hour length, and fills the lists behind the pickers. initView wires
 * two pickers that change beginTime, meetingLongTime and stopTime, then post UI refresh codes to
 * mHandler. The create button checks the inputs, shows a spinner and calls createMeeting. The
 * response handler sends a success or failure code back to mHandler, which hides the spinner and
 * closes the screen on success.
 */
package com.android.meeting.activity

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.android.app.global.UrlData
import com.android.app.manager.UserInfoManager
import com.android.app.ui.activity.MyBaseActivity
import com.android.common.http.HttpHandler
import com.android.common.http.okhttp.OkHttpAnsy
import com.android.custom.BaseApp
import com.android.custom.util.AssetsConfigHelper
import com.android.custom.util.TitleNavigationColorUtil
import com.android.logger.activeandroid.util.Log
import com.android.meeting.entity.DateEntity
import com.android.meeting.utils.DateUtils
import com.android.meeting.utils.MeetingSharedPreferences
import com.android.util.MapUtil
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.jalravel.umsapp.aphone.appid213.R

import java.util.Calendar
import java.util.Date

/**
 * Every picker and the create button share beginTime and stopTime, so stopTime must be recomputed
 * from beginTime plus meetingLongTime whenever either one changes.
 */
class CreateMeetingActivity : MyBaseActivity() {
    /**
     * Lazy because the preferences need this activity as a Context; only its token is read, in
     * createMeeting.
     */
    private val preferences: MeetingSharedPreferences by lazy {
        MeetingSharedPreferences(this)
    }
    private val TAG = "CreateMeeting："
    /**
     * Text from DateUtils.formatTime or picker output, parsed back with DateUtils.formatToLongTime
     * to compare and to add the meeting length.
     */
    var beginTime: String = ""
    var stopTime: String = ""
    private var maxCount = 0
    private var useCount = 0
    private var startCalendar: Calendar? = null
    private var stopCalendar: Calendar? = null
    private var startSelectCalendar: Calendar? = null
    private var endSelectCalendar: Calendar? = null
    private var progressDialog: ProgressDialog? = null
    private var UTCFlag = false
    private var userInfo: JSONObject? = null
    private var userCountList: MutableList<String> = mutableListOf("10", "20", "30", "50", "100")
    /**
     * Meeting length choices in whole hours; meetingLongIndex holds the selected position so the
     * picker reopens on it.
     */
    var meetingLongOption: MutableList<String> = mutableListOf("1", "2", "3", "4", "5", "6", "7", "8")
    var startTimeOption: MutableList<String> = mutableListOf()
    var startTimeValueOption: MutableList<DateEntity> = mutableListOf()
    var hourTimeOption: MutableList<String> = mutableListOf()
    var minuteTimeOption: MutableList<String> = mutableListOf()
    var userIndex: Int = 0
    /**
     * Current positions in the three start-time wheels, written back after each accepted pick and
     * restored when the picker opens again.
     */
    var ymdIndex: Int = 0
    var hourIndex: Int = 0
    var minuteIndex: Int = 0
    var meetingLongIndex: Int = 0
    private var user: Map<String, String>? = null
    /**
     * Meeting length in hours, converted to milliseconds wherever stopTime is derived.
     */
    var meetingLongTime = 1//持续时间
    private var memberCount = ""
    override fun getRootViewId(): Int {
        return R.layout.activity_create_meeting
    }


    /**
     * Runs the setup that the pickers and the create button depend on, including beginTime,
     * stopTime and the wheel option lists.
     */
    override fun initData(savedInstanceState: Bundle?) {
        user = UserInfoManager.getInstance().userInfo
        // userInfo only supplies the default creator name; createMeeting reads spId and memberId
        // from the raw user map.
        userInfo = JSONObject(user)
        val et_name = findViewById<EditText>(R.id.et_name)
        et_name.setText(userInfo!!.getString("name"))


        // 进度条
        progressDialog = ProgressDialog(mContext)
        progressDialog?.setProgressStyle(ProgressDialog.STYLE_SPINNER)
        // Not cancelable, so the user cannot dismiss the spinner while a request is running; only
        // mHandler hides it.
        progressDialog?.setCancelable(false)
        progressDialog?.setMessage("创建中……")
        startSelectCalendar = Calendar.getInstance()
        endSelectCalendar = Calendar.getInstance()
        startCalendar = Calendar.getInstance()
        stopCalendar = Calendar.getInstance()
        var date = Date()
        val calendar = Calendar.getInstance()
        calendar.setTime(date)
        val year = calendar.get(Calendar.YEAR)
        val month = calendar.get(Calendar.MONTH)
        val day = calendar.get(Calendar.DAY_OF_MONTH)
        val hour = calendar.get(Calendar.HOUR_OF_DAY)
        val minute = calendar.get(Calendar.MINUTE)
        calendar.set(year, month, day, hour, minute)
        ymdIndex = if(hour > 23) 1 else 0
        hourIndex = if(hour > 23) 0 else hour
        minuteIndex = if(minute <= 0) 0 else 1
        beginTime = DateUtils.formatTime(calendar.time)
        // Example: with the default length of 1 hour, 1 × 60 × 60 × 1000 = 3,600,000 ms is added,
        // so a 09:30 start gives a 10:30 stop.
        stopTime = DateUtils.LongToFormatTime(DateUtils.formatToLongTime(beginTime) + meetingLongTime * 60 * 60 * 1000)
        startSelectCalendar?.time = DateUtils.getNowDate(60)
        startCalendar?.time = DateUtils.getNowDate(65)
        stopCalendar?.time = DateUtils.getNowDate(5)

        findViewById<TextView>(R.id.startTime).text = beginTime
        findViewById<TextView>(R.id.meetingTimes).text = meetingLongTime.toString() + "小时"
        Log.d(TAG, beginTime)
        Log.d(TAG, stopTime)
        var tStr = "0"
        // Zero-pads single digits so the wheel shows 00 to 23, for example 5 becomes "05" and 12
        // stays "12".
        for (i in 0..23) {
            if(i >= 10) {
                hourTimeOption.add(i.toString())
            }else {
                hourTimeOption.add(tStr + i)
            }
        }
        for (i in 0..59) {
            if(i >= 10) {
                minuteTimeOption.add(i.toString())
            }else {
                minuteTimeOption.add(tStr + i)
            }
        }
        // The display list and the value list are read separately but used by the same wheel
        // index: the start picker shows startTimeOption and reads fmtDate from
        // startTimeValueOption at the same position.
        startTimeOption = DateUtils.getCalendars(12)["timeShow"] as MutableList<String>
        startTimeValueOption = DateUtils.getCalendars(12)["timeDefault"] as MutableList<DateEntity>
    }

    private var accountCode : String = ""
    private var orgId : String = ""

    /**
     * Reads accountCode and orgId from the launching intent; createMeeting forwards both
     * unchanged.
     */
    override fun initView(rootView: View?, savedInstanceState: Bundle?) {
        mContext = this
        val intent = this.intent
        accountCode = intent.getStringExtra("accountCode")
        orgId = intent.getStringExtra("orgId")
        TitleNavigationColorUtil.Translucent(mContext)
        TitleNavigationColorUtil.initWindow(mContext, R.color.color_ed4040)
        findViewById<View>(R.id.title_back).setOnClickListener { finish() }
        val openDialogView = findViewById<View>(R.id.rl_start_time)
        openDialogView.setOnClickListener {
            closePan()
            // Joins the three wheels into "<fmtDate> HH:mm", for example fmtDate plus "09" and
            // "30" gives "<fmtDate> 09:30", and rejects any value earlier than the present moment.
            val startPick = OptionsPickerBuilder(this, OnOptionsSelectListener { op1, op2, op3, v ->
                val pick = startTimeValueOption[op1].fmtDate + " " + hourTimeOption[op2] + ":" + minuteTimeOption[op3]
                val formatTime = DateUtils.formatToLongTime(pick)
                val nowTime = DateUtils.DateToLongTime(DateUtils.getNowDate(0))
                if (formatTime - nowTime < 0) {
                    Toast.makeText(this, "开始时间必须晚于当前时间!", Toast.LENGTH_SHORT).show()
                    return@OnOptionsSelectListener
                }
                // beginTime, stopTime and the wheel indices change only after the check above
                // passes, so a rejected pick leaves the earlier choice in place.
                beginTime = pick
                stopTime = DateUtils.LongToFormatTime(DateUtils.formatToLongTime(beginTime) + meetingLongTime * 60 * 60 * 1000)
                ymdIndex = op1
                hourIndex = op2
                minuteIndex = op3
                // Code 1000007 makes mHandler copy the new beginTime into the start time label.
                mHandler!!.sendEmptyMessage(1000007)
            }).setItemVisibleCount(6).setLabels("", "时", "分").setSelectOptions(userIndex).build<String>()
            startPick.setNPicker(startTimeOption, hourTimeOption, minuteTimeOption)
            startPick.setSelectOptions(ymdIndex, hourIndex, minuteIndex)
            startPick.show()
        }
        findViewById<View>(R.id.rl_meeting_time).setOnClickListener {
            closePan()
            val timePicker: OptionsPickerView<String> = OptionsPickerBuilder(this@CreateMeetingActivity, OnOptionsSelectListener { options1, option2, options3, v ->
                //返回的分别是三个级别的选中位置
                meetingLongTime = meetingLongOption[options1].toInt()
                meetingLongIndex = options1
                // Recomputes stopTime from the unchanged beginTime so the two stay consistent;
                // code 100009 refreshes the length label.
                if(!TextUtils.isEmpty(beginTime)) {
                    stopTime = DateUtils.LongToFormatTime(DateUtils.formatToLongTime(beginTime) + meetingLongTime * 60 * 60 * 1000)
                }
                mHandler.sendEmptyMessage(100009)
            }).setItemVisibleCount(5).setSelectOptions(meetingLongIndex).setLabels("小时", "", "").build()
            timePicker.setPicker(meetingLongOption)
            timePicker.show()
        }

        findViewById<Button>(R.id.createMeeting).setOnClickListener {
            // Checks run in a fixed order and each failure shows a toast and returns before the
            // spinner appears: creator name, meeting name, a non-empty non-zero count, a start
            // time, and a stop time that is not before the start.
            etName = findViewById<EditText>(R.id.et_name).text.toString().trim()
            if (TextUtils.isEmpty(etName)) {
                Toast.makeText(this, "创建人不能为空!", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            editMeetingName = findViewById<EditText>(R.id.et_meeting_Name).text.toString().trim()
            if (TextUtils.isEmpty(editMeetingName)) {
                Toast.makeText(this, "会议名称不能为空!", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            var etCount = findViewById<EditText>(R.id.et_meeting_count).text.toString().trim()
            if (TextUtils.isEmpty(etCount) || Integer.parseInt(etCount) == 0) {
                Toast.makeText(this, "请设置会议人数!", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            if(TextUtils.isEmpty(beginTime)) {
                Toast.makeText(this, "请选择会议开始时间", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            var end = DateUtils.formatToLongTime(stopTime)
            var start = DateUtils.formatToLongTime(beginTime)
            if (end - start < 0) {
                Toast.makeText(this, "结束时间不能早于开始时间!", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // The entered password is sent as normalPassword; mainPassword and detail are sent as
            // empty strings.
            var userPwd = findViewById<EditText>(R.id.et_meeting_pwd).text.toString().trim()
            progressDialog?.show()
            createMeeting(editMeetingName, etName, beginTime, stopTime, etCount, "", userPwd, "")
        }
    }

    /**
     * Hides the soft keyboard before a picker opens; it does nothing if the window has no decor
     * view yet.
     */
    fun closePan() {
        val app = window.peekDecorView()
        if (app != null) {
            val inputmanger = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputmanger.hideSoftInputFromWindow(app.windowToken, 0)
        }
    }

    /**
     * Created with the activity, so callbacks run on the looper of the thread that constructed it.
     * Each code that ends a request dismisses the spinner, and only 1000001 finishes the screen.
     */
    val mHandler = Handler(Handler.Callback {
        if (it.what == 1000000) { // 网络错误
            progressDialog?.dismiss()
            Toast.makeText(this, "网络错误!", Toast.LENGTH_SHORT).show()
        }
        if (it.what == 1000001) { // 创建成功
            progressDialog?.dismiss()
            Toast.makeText(this, "会议创建成功!", Toast.LENGTH_SHORT).show()
            finish()
        }
        if (it.what == 1000002) { // 创建失败
            progressDialog?.dismiss()
            Toast.makeText(this, "创建会议失败!", Toast.LENGTH_SHORT).show()
        }
        if (it.what == 1000003) { // 加入会议失败
            progressDialog?.dismiss()
            Toast.makeText(this, "加入会议失败!", Toast.LENGTH_SHORT).show()
        }
        if (it.what == 1000005) { // 同步会议失败
            progressDialog?.dismiss()
            Toast.makeText(this, "会议同步失败!", Toast.LENGTH_SHORT).show()
        }
        if (it.what == 1000006) {
            progressDialog?.dismiss()
        }
        if (it.what == 1000007) { // 设置开始时间
            findViewById<TextView>(R.id.startTime).text = beginTime
        }
        // it.what is a non-null Int, so the safe call makes no difference here.
        when (it?.what) {
            100009 -> { // 持续时长
                findViewById<TextView>(R.id.meetingTimes).text = meetingLongTime.toString() + "小时"
            }
            else -> {

            }
        }
        // Returning false also passes the message to the Handler's own handleMessage, which a
        // plain Handler leaves empty.
        return@Callback false
    })

    private var editMeetingName = ""
    private var etName = ""
    /**创建会议
     * @parms name 会议标签
     * @parms admin_name 创建人
     * @parms startTime 开始时间
     * @parms stopTime 结束时间
     * @parms entermax:用户数量
     * @parms mainPassword:会主密码
     * @parms normalPassword:参会密码（普通成员口令）
     * @parms detail:会议纪要
     */
    private fun createMeeting(name: String, admin_name: String, startTime: String, stopTime: String, entermax: String, mainPassword: String, normalPassword: String, detail: String) {
        // The map keeps insertion order, and the token comes from the meeting preferences while
        // spId and memberId come from the signed-in user map.
        val instance = AssetsConfigHelper.getInstance(BaseApp.getApp() as Context)
        val isolationId = instance.isolationId
        val map = LinkedHashMap<String, String>()
        map.put("token", preferences.token.toString())
        map.put("name", name)
        map.put("admin_name", admin_name)
        map.put("startTime", startTime)
        map.put("stopTime", stopTime)
        map.put("entermax", entermax)
        map.put("mainPassword", mainPassword)
        map.put("normalPassword", normalPassword)
        map.put("detail", detail)
        map.put("spId", user!!.get("spId").toString())
        map.put("businessType", isolationId)
        map.put("groupId", orgId)
        map.put("memberId", user!!.get("memberId").toString())
        map.put("accountCode", accountCode)
        // The request is asynchronous; the result arrives in creatMeeting, and the spinner stays
        // up until that handler posts a code.
        OkHttpAnsy.getInstance(mContext).doPostJson(UrlData.getUrlData().get("create_meeting_url").toString(), JSON.toJSONString(map), creatMeeting)
    }

    /**
     * Expects msg.obj to be a map with an "errcode" entry. Only the string "200" counts as
     * success; anything else, including a missing code, sends 1000002.
     */
    private val creatMeeting: HttpHandler = object : HttpHandler() {
        override fun handleMessage(msg: Message) {
            val `map` = msg.obj as Map<String, Any>
            val errCode = MapUtil.getString(map, "errcode")
            if ("200" == errCode) {
                mHandler.sendEmptyMessage(1000001)
                // Result code 5001 with an empty intent is set before the activity finishes
                // through the 1000001 branch, so the caller receives it.
                this@CreateMeetingActivity.setResult(5001, Intent())
            } else {
                mHandler.sendEmptyMessage(1000002)
            }
        }
    }
}

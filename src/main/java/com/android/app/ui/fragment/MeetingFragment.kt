/*
 * Shows the signed-in user's meetings in a paged, pull-to-refresh list, and lets the user create,
 * join, invite to and delete meetings. On data load it first resolves the user's meeting account
 * id (nid): it looks it up, creates and syncs an account when none exists, and stores it in
 * MeetingSharedPreferences, because every list request needs that id. All network calls run
 * asynchronously through OkHttp and report back by posting numeric codes to mHandler, which makes
 * the UI changes on its own looper. Paging state (PAGE, meetingList, TOTAL_COUNTER) is shared by
 * those callbacks, onResume, onRefresh and onLoadMoreRequested, and a refresh always resets it to
 * page 1 with a new list.
 */
package com.android.app.ui.fragment

import android.app.ProgressDialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import cn.sh.ideal.cloudmeeting.support.MeetingUISDKManager

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.android.app.manager.UserInfoManager
import com.android.custom.util.TitleNavigationColorUtil
import com.android.meeting.activity.CreateMeetingActivity
import com.android.meeting.activity.JoinMeetingActivity
import com.android.meeting.activity.MeetingInfoActivity
import com.android.meeting.adapter.MeetingAdapter
import com.android.meeting.entity.Meeting
import com.android.meeting.utils.MeetingSharedPreferences
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jalravel.umsapp.aphone.appid108.R
import com.google.gson.Gson

import java.io.IOException

import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor

import org.json.JSONException

/**
 * The fragment is its own swipe-refresh and load-more listener, so pulling the list calls
 * onRefresh and reaching its end calls onLoadMoreRequested.
 */
class MeetingFragment : MyBaseFragment(), SwipeRefreshLayout.OnRefreshListener ,
    BaseQuickAdapter.RequestLoadMoreListener{
    /**
     * Lazy so the preferences are only built once mActivity is available; the stored
     * meetingUserNid decides whether onResume and onRefresh can fetch the list directly or must
     * resolve the account first.
     */
    private val preferences by lazy { MeetingSharedPreferences(mActivity) }
    private val TAG  = "MeetingMain :"
    /**
     * Parsed in initData from UserInfoManager; its "name" and "user_count" fields feed the account
     * payload and the invite text.
     */
    private var userInfo: JSONObject? = null
    private var userId:String? = ""
    /**
     * Drives onLoadMoreRequested: while false, the next load-more request reports a failure and
     * sets it; once true, requests fetch the next page. Only ever set to true in this class.
     */
    private var isErr: Boolean = false
    /**
     * Replaced with a new list rather than cleared on refresh, so the adapter only shows the new
     * rows after the handler calls setNewData.
     */
    private var meetingList: MutableList<Meeting> = mutableListOf()
    private var progressDialog: ProgressDialog? = null
    private var meetingAdapter: MeetingAdapter? = null
    private val delayMillis = 1000
    private var mCurrentCounter = 0
    /**
     * PAGE is the 1-based page sent to the server; TOTAL_COUNTER is PAGE * PAGE_SIZE, the row
     * count a full set of loaded pages would hold, e.g. page 2 with 20 per page gives 40.
     */
    private var PAGE = 1
    private var PAGE_SIZE = 20
    private var TOTAL_COUNTER = 20
    private var mLoadMoreEndGone = false
    /**
     * Shared by the create, join and item-click handlers: a click less than 1000 ms after the last
     * accepted one is dropped, e.g. a tap at 1500 ms after one accepted at 1000 ms is ignored.
     */
    private val MIN_CLICK_DELAY_TIME = 1000
    private var lastClickTime: Long = 0
    override fun getRootViewId() : Int = R.layout.activity_meeting_main

    /**
     * The view exists by this point, so the view!! lookups succeed; buttons are wired first, then
     * the list.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        view!!.findViewById<View>(R.id.meeting_list_main_back).visibility = View.GONE
        setBackColor(mActivity,view!!.findViewById<RelativeLayout>(R.id.top_layout))

        view!!.findViewById<Button>(R.id.createMeeting).setOnClickListener {
            val curClickTime = System.currentTimeMillis()
            if (curClickTime - lastClickTime >= MIN_CLICK_DELAY_TIME) {
                lastClickTime = curClickTime
                var intent = Intent(mActivity,CreateMeetingActivity::class.java)
                startActivity(intent)
            }

        }

        // The join screen is opened with an empty meeting id and password so the user fills both
        // in.
        view!!.findViewById<Button>(R.id.addMeeting).setOnClickListener {
            var intent = Intent(
                mActivity,
                JoinMeetingActivity::class.java
            ).apply {
                putExtra("MEETING_ID", "")
                putExtra("MEETING_PASSWORD", "")
            }
            val curClickTime = System.currentTimeMillis()
            if (curClickTime - lastClickTime >= MIN_CLICK_DELAY_TIME) {
                lastClickTime = curClickTime
                startActivity(intent)
            }
        }


        view!!.findViewById<View>(R.id.meeting_list_main_back).setOnClickListener {
        }
        // Must run after the view exists because initAdapter looks up the RecyclerView and
        // SwipeRefreshLayout.
        initAdapter()

    }

    override fun initView(rootView: View, savedInstanceState: Bundle?) {
        TitleNavigationColorUtil.Translucent(mActivity)
        TitleNavigationColorUtil.initWindow(mActivity, R.color.color_ed4040)

        // Non-cancelable spinner shown during the account lookup and list fetch; only the handler
        // codes dismiss it.
        progressDialog = ProgressDialog(mActivity).apply {
            setProgressStyle(ProgressDialog.STYLE_SPINNER)
            setMessage("加载中...")
            setCancelable(false)
        }
    }

    /**
     * Clears the stored nid on every call, so the account chain getMeetingUser, then createUser
     * and syncUser when needed, then getMeetingList, always runs again before the list loads.
     */
    override fun initData(savedInstanceState: Bundle?) {
        preferences.meetingUserNid = ""
        val instance = UserInfoManager.getInstance()
        val users = instance.userInfo
        userInfo = JSONObject(users)
        println("$TAG$userInfo")
        userId = userInfo?.getString("userId")

        progressDialog?.show()
        println("$TAG${preferences.meetingUserNid}")
        println("$TAG$userId")
        // The same account payload is rebuilt in onRefresh; email and mobile are both derived from
        // the user's "user_count" field.
        val json = JSONObject().apply {
            put("name",userInfo?.getString("name"))
            put("password","MEETING_PASSWORD_PLACEHOLDER")
            put("email","${userInfo?.getString("user_count")}@163.com")
            put("mobile",userInfo?.getString("user_count"))
        }
        val userStr = json.toJSONString()
        getMeetingUser(userStr)
    }

    override fun onResume() {
        super.onResume()
        // An empty nid means the account chain has not finished, so nothing is fetched here;
        // otherwise the list reloads from page 1.
        if (!TextUtils.isEmpty(preferences.meetingUserNid)){
            progressDialog?.show()
            meetingList = mutableListOf()
            PAGE = 1
            getMeetingList("refresh")
        }

    }
    /**
     * Binds MeetingAdapter to meetingList, connects refresh and load-more, and routes row and
     * child-view clicks to detail, invite, delete and join actions.
     */
    private fun initAdapter() {
        meetingAdapter = MeetingAdapter(R.layout.meeting_list_item, meetingList).apply {
            // Load-more is attached to the RecyclerView, so scrolling to its last row calls
            // onLoadMoreRequested.
            setOnLoadMoreListener(this@MeetingFragment, this@MeetingFragment.view!!.findViewById(R.id.refreshLayout))
        }
        view!!.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).apply { setOnRefreshListener(this@MeetingFragment) }

        view!!.findViewById<RecyclerView>(R.id.refreshLayout).apply {
            layoutManager = LinearLayoutManager(mActivity, RecyclerView.VERTICAL, false)
            adapter = meetingAdapter
        }

        mCurrentCounter = PAGE_SIZE
        meetingAdapter?.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener{
            override fun onItemClick(
                adapter: BaseQuickAdapter<Any, BaseViewHolder>?,
                view: View?,
                position: Int
            ) {
                val curClickTime = System.currentTimeMillis()
                if (curClickTime - lastClickTime >= MIN_CLICK_DELAY_TIME) {
                    lastClickTime = curClickTime
                    // The clicked row is serialized to JSON with fastjson and handed to the detail
                    // screen as a string extra.
                    val meeting = adapter?.getItem(position) as Meeting
                    val meetingJson = JSON.toJSONString(meeting)
                    var intent = Intent(mActivity,MeetingInfoActivity::class.java)
                    intent.putExtra("meeting_json",meetingJson)
                    startActivity(intent)
                }
            }
        })
        meetingAdapter?.setOnItemChildClickListener(object : BaseQuickAdapter.OnItemChildClickListener{
            override fun onItemChildClick(
                adapter: BaseQuickAdapter<Any, BaseViewHolder>?,
                view: View?,
                position: Int
            ) {
                // Each branch handles one child view id and returns, so only one action runs per
                // click.
                val meeting = adapter?.getItem(position) as Meeting
                if (view?.id == R.id.inviteMeeting) {
                    val cm: ClipboardManager = mActivity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager

                    // Builds the invite from the user's name, the meeting name, its cid and its
                    // password, and puts it on the clipboard as plain text.
                    val textContents = userInfo?.getString("name") + "邀请您加入会议：" + meeting.meetingName + "\n" + "会议口令：" + meeting.cid + "\n" + "入会密码：" + meeting.password
                    val clipData = ClipData.newPlainText("meeting", textContents)
                    cm.setPrimaryClip(clipData)

                    Toast.makeText(mActivity,"邀请信息复制成功!",Toast.LENGTH_SHORT).show()
                    return
                }
                if (view?.id == R.id.deleteMeeting) {
                    val msg = "会议名称："+meeting.meetingName
                    // Deletion only starts after the positive button; the neutral button just
                    // closes the dialog.
                    AlertDialog.Builder(mActivity).setMessage(msg).setTitle("是否确认删除此会议?")
                        .setPositiveButton("确定", object : DialogInterface.OnClickListener{
                            override fun onClick(dialogInterface: DialogInterface?, i: Int) {
                                val cid = meeting.cid
                                deleteOldKidsMeeting(cid)
                            }
                        })
                        .setNeutralButton("取消", null).create().show()
                    return
                }
                // Joining needs a login key, so getLoginKey fetches it and then calls joinMeeting
                // with the row's cid and password.
                if (view?.id == com.jalravel.umsapp.aphone.appid213.R.id.joinMeeting) {
                    getLoginKey(meeting.cid,meeting.password)
                    return
                }


            }

        })

    }
    /**
     * Assembles token, meetingConfig, meetingUIConfig and joinMeetingConfig into one JSON object
     * and passes it as a string to MeetingUISDKManager.joinMeeting; if a put throws, the exception
     * is only printed and the fields added so far are still sent.
     */
    private fun joinMeeting(meetingId: String, meetingPassword: String, token: String, nickName: String) {
        val mJson = JSONObject()
        val meeting = JSONObject()
        val meetingUIConfig = JSONObject()
        val joinMeetingConfig = JSONObject()
        try {
            meeting.put(
                "meetingId",
                meetingId
            )
            meeting.put(
                "meetingPassword",
                meetingPassword
            )
            meeting.put("nickName", nickName)
            meetingUIConfig.put(
                "style",
                "default"
            )
            // The join request asks for the camera on and the microphone muted.
            joinMeetingConfig.put("openCamera", true)
            joinMeetingConfig.put("muteMic", true)
            mJson.put("token", token)
            mJson.put("meetingConfig", meeting)
            mJson.put("meetingUIConfig", meetingUIConfig)
            mJson.put(
                "joinMeetingConfig",
                joinMeetingConfig
            )
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val params = mJson.toString()
        MeetingUISDKManager.joinMeeting(mActivity, params)
    }

    //获取key
    fun getLoginKey(meetingId: String, meetingPwd: String) {
        //创建OkHttpClient对象
        val mOkHttpClient = OkHttpClient()
        //创建Json
        val json = JSONObject()
        // The stored nid is sent as the userName, so this must only run after the account chain
        // has stored it.
        json.put("userName",preferences.meetingUserNid)
        json.put("passWord","MEETING_PASSWORD_PLACEHOLDER")
        json.put("clienttype","mobile")
        //构建请求体
        val body = RequestBody.create(
            MediaType.parse("application/json;charset=UTF-8"),
            json.toJSONString()
        )
        //构建请求request
        val request = Request.Builder()
            .method("POST", body)
            .url("http://203.0.113.10:3000/user/getLoginKey")
            .build()

        //发送请求获取响应
        mOkHttpClient.newCall(request).enqueue(object : Callback{
            override fun onFailure(call: Call, e: IOException) {
                mHandler.sendEmptyMessage(10000)
            }

            override fun onResponse(call: Call, response: Response) {
                //根据响应判断结果，执行相应的方法
                try {
                    // Only an HTTP success whose body has code 200 goes on; data.loginKey becomes
                    // the join token with a fixed nickname. Any other result, or a transport
                    // failure, posts 10000.
                    if (response.isSuccessful) {
                        val res = response.body()?.string()
                        val jsonObject = JSONObject.parse(res) as JSONObject
                        println("$TAG${jsonObject.getInteger("code")}")
                        val code = jsonObject.getInteger("code")
                        if (code != 200) {
                            mHandler.sendEmptyMessage(10000)
                        } else {
                            progressDialog?.dismiss()
                            val data = jsonObject.getJSONObject("data")
                            val loginKey = data.getString("loginKey")
                            joinMeeting(meetingId,meetingPwd, loginKey,"观众")
                        }
                    } else {
                        mHandler.sendEmptyMessage(10000)
                    }
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        })
    }

    /**
     * POSTs an empty form with userId in the path. A "data" string of exactly four characters
     * leads to createUser; any other length is parsed as an object whose nid is stored before the
     * list is fetched.
     */
    private fun getMeetingUser(userStr:String){
        // 创建OkHttpClient对象
        val logging = HttpLoggingInterceptor(HttpLoggingInterceptor.Logger { message ->
            Log.e("OkHttpMeeting", message)
        })
        logging.level = HttpLoggingInterceptor.Level.BODY
        val client = OkHttpClient.Builder().addInterceptor(logging).build()
        //创建FormBody.Builder
        val builder = FormBody.Builder()
        //构建请求体
        val formBody = builder.build()
        //构建请求request
        val request = Request.Builder()
            .method("POST", formBody)
            .url("http://portal.example/Api/getmember/$userId")
            .build()
        //发送请求获取响应
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                // 请求失败的回调
                mHandler.sendEmptyMessage(10000)
            }

            override fun onResponse(call: Call, response: Response) {
                // 请求成功的回调
                try {
                    if (response.isSuccessful) {
                        val res = response.body()?.string()
                        val data = org.json.JSONObject(res).getString("data") ?: ""
                        println("$TAG$data")
                        if (data.length != 4) {
                            val userJson = JSON.parseObject(data)
                            preferences.meetingUserNid = userJson.getString("nid")
                            getMeetingList("refresh")
                        } else {
                            createUser(userStr)
                        }
                    } else {
                        mHandler.sendEmptyMessage(10000)
                    }
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        })
    }

    /**
     * Sends the account payload as JSON; on code 200 it stores the returned data.nid and then
     * passes the same payload to syncUser. Other codes and HTTP or transport failures post 10000.
     */
    private fun createUser(userStr: String) {
        val logging = HttpLoggingInterceptor(HttpLoggingInterceptor.Logger { message ->
            Log.e("OkHttpMeeting", message)
        })
        logging.level = HttpLoggingInterceptor.Level.HEADERS
        val client = OkHttpClient.Builder().addInterceptor(logging).build()

        //构建请求体
        val body = RequestBody.create(
            MediaType.parse("application/json;charset=UTF-8"),
            userStr
        )
        //构建请求
        val request = Request.Builder().url("http://203.0.113.10:3000/user/create").post(body).build()

        client.newCall(request).enqueue(object : Callback{
            override fun onFailure(call: Call, e: IOException) {
                mHandler.sendEmptyMessage(10000)
            }

            override fun onResponse(call: Call, response: Response) {
                try {
                    if (response.isSuccessful) {
                        val res = response.body()?.string()
                        val jsonObject = org.json.JSONObject(res)
                        println(TAG + jsonObject.toString())
                        if (jsonObject.getInt("code") == 200) {
                            // Re-serialized so that syncUser can read name, email and mobile from
                            // it.
                            val user = JSON.parseObject(userStr)
                            preferences.meetingUserNid = jsonObject.getJSONObject("data")
                                .getString("nid")
                            syncUser(user.toJSONString())
                        }else {
                            mHandler.sendEmptyMessage(10000)
                        }
                    } else {
                        mHandler.sendEmptyMessage(10000)
                    }
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        })
    }

    /**
     * Built when the fragment is constructed, so it runs on that thread's looper; the network
     * callbacks post codes here instead of touching views themselves. If the view is gone, it only
     * dismisses the spinner. It returns false on every path.
     */
    private val mHandler = Handler(Handler.Callback {
        if (view == null) { progressDialog?.dismiss(); return@Callback false }
        // Network or server failure: stops the spinner and refresh indicator and shows a toast.
        if (it.what == 10000) {
            progressDialog?.dismiss()
            val swipeRefresh = view!!.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)
            swipeRefresh.isRefreshing = false
            var toast = Toast.makeText(mActivity, "网络错误!", Toast.LENGTH_SHORT)
            toast.show()
        }
        // The list request returned a non-success HTTP status.
        if (it.what == 100001) {
            progressDialog?.dismiss()
            var toast = Toast.makeText(mActivity, "会议列表获取失败!", Toast.LENGTH_SHORT)
            toast.show()
        }
        // Either delete step failed on the server side.
        if (it.what == 100003) {
            var toast = Toast.makeText(mActivity, "删除会议失败!", Toast.LENGTH_SHORT)
            toast.show()
        }

        // Both delete steps succeeded, so the list is reloaded from page 1; getMeetingList resets
        // PAGE and the list as well.
        if (it.what == 100007) {
            var toast = Toast.makeText(mActivity, "会议删除成功!", Toast.LENGTH_SHORT)
            toast.show()
            PAGE = 1
            getMeetingList("refresh")
        }

        // A full page arrived during load-more. On page 1 the adapter is rebound to the new list
        // object; later pages were appended to the list the adapter was already given, so a notify
        // is enough.
        if (it.what == 100002) {
            progressDialog?.dismiss()
            val swipeRefresh = view!!.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)
            swipeRefresh.isRefreshing = false
            if (PAGE == 1) {
                meetingAdapter?.apply { setNewData(meetingList) }
            }
            meetingAdapter?.setEnableLoadMore(true)
            meetingAdapter?.notifyDataSetChanged()

        }
        // A refresh returned rows: hides the empty text, shows the list and rebinds the adapter to
        // the new meetingList.
        if (it.what == 100005) {
            progressDialog?.dismiss()
            view!!.findViewById<TextView>(R.id.empty_meeting)?.visibility = View.GONE
            view!!.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)?.visibility = View.VISIBLE
            val swipeRefresh = view!!.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)
            swipeRefresh.isRefreshing = false
            meetingAdapter?.apply { setNewData(meetingList) }
            meetingAdapter?.setEnableLoadMore(true)

        }

        // No rows at all: shows the empty text, hides the list and ends load-more with its footer
        // hidden.
        if (it.what == 100004) {
            progressDialog?.dismiss()
            view!!.findViewById<TextView>(R.id.empty_meeting)?.visibility = View.VISIBLE
            view!!.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)?.visibility = View.GONE
            val swipeRefresh = view!!.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)
            swipeRefresh.isRefreshing = false
            meetingAdapter?.loadMoreEnd(true)
        }
        return@Callback when (it.what) {
            else -> false
        }
    }

    )

    /**
     * Copies the new account to the portal: the nid from createUser, userId, and name, email and
     * mobile from the payload. A "msg" of "ok" loads the list; anything else posts 10000.
     */
    private fun syncUser(json: String) {
        val logging = HttpLoggingInterceptor(HttpLoggingInterceptor.Logger { message ->
            Log.e("OkHttpMeeting", message)
        })
        logging.level = HttpLoggingInterceptor.Level.HEADERS
        val params = JSON.parseObject(json)
        val client = OkHttpClient.Builder().addInterceptor(logging).build()
        val formBody = FormBody.Builder()
            .add("_key", "API_KEY_PLACEHOLDER")
            .add("nid", preferences.meetingUserNid)
            .add("userId", userId)
            .add("name", params.getString("name"))
            .add("password","MEETING_PASSWORD_PLACEHOLDER")
            .add("email",params.getString("email"))
            .add("mobile",params.getString("mobile"))
            .build()
        val request = Request.Builder()
            .method("POST", formBody)
            .url("http://portal.example/Api/createmember")
            .build()
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                // 请求失败的回调
                mHandler.sendEmptyMessage(10000)
            }

            override fun onResponse(call: Call, response: Response) {
                // 请求成功的回调
                try {
                    if (response.isSuccessful) {
                        val res = response.body()?.string()
                        val jsonObject = org.json.JSONObject(res)
                        println(TAG + jsonObject)
                        if (jsonObject.getString("msg") == "ok") {
                            getMeetingList("refresh")
                        } else {
                            mHandler.sendEmptyMessage(10000)
                        }
                    } else {
                        mHandler.sendEmptyMessage(10000)
                    }
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        })

    }

    /**
     * For "refresh", resets to page 1 with a new list; any other type appends to the current list.
     * Outcomes for a non-empty page: the merged list is still empty gives 100004, refresh gives
     * 100005, fewer than PAGE_SIZE rows gives 100006, otherwise 100002. An empty page gives 100004
     * on page 1, else 100006.
     */
    private fun getMeetingList(type:String) {
        if (type == "refresh") {
            PAGE = 1
            meetingList = mutableListOf()
        }

        // Computed before the request, e.g. PAGE 3 gives 60, which onLoadMoreRequested compares
        // with meetingList.size.
        TOTAL_COUNTER = PAGE * PAGE_SIZE
        // 创建OkHttpClient对象
        val logging = HttpLoggingInterceptor(HttpLoggingInterceptor.Logger { message ->
            Log.e("OkHttpMeeting", message)
        })
        logging.level = HttpLoggingInterceptor.Level.BODY
        val client = OkHttpClient.Builder().addInterceptor(logging).build()
        //创建FormBody.Builder
        val builder = FormBody.Builder()
        //构建请求体
        val formBody = builder
            .add("userId", userId)
            .add("page", "$PAGE")
            .add("page_size", "$PAGE_SIZE")
            .build()
        //构建请求request
        val request = Request.Builder()
            .method("POST", formBody)
            .url("http://portal.example/Api/mylists/${preferences.meetingUserNid}")
            .build()

        //发送请求获取响应
        client.newCall(request).enqueue(object : Callback{
            override fun onFailure(call: Call, e: IOException) {
                // 请求失败的回调
                mHandler.sendEmptyMessage(10000)
            }

            override fun onResponse(call: Call, response: Response) {
                // 请求成功的回调
                try {
                    if (response.isSuccessful) {
                        val res = response.body()?.string()
                        val jsonObject = JSONObject.parseObject(res)
                        println(TAG + jsonObject.toJSONString())
                        val lists = jsonObject.getJSONArray("lists")
                        if (lists.size > 0) {
                            // Null elements are skipped; each other element is turned back into a
                            // JSON string and parsed by Gson into a Meeting.
                            lists.forEach {
                                if (it != null) {
                                    val meeting = Gson().fromJson(it.toString(), Meeting::class.java)
                                    meetingList.add(meeting)
                                }
                            }
                            // Reached when every element was null and no earlier rows exist, e.g.
                            // a refresh returning only nulls shows the empty state.
                            if (meetingList.size < 1) {
                                mHandler.sendEmptyMessage(100004)
                                return
                            }
                            if (type == "refresh") {
                                mHandler.sendEmptyMessage(100005)
                                return
                            }

                            // Example with PAGE_SIZE 20: a load returning 20 rows posts 100002,
                            // and one returning 5 rows posts 100006.
                            if (lists.size < PAGE_SIZE) {
                                mHandler.sendEmptyMessage(100006)
                                return
                            }
                            mHandler.sendEmptyMessage(100002)
                        } else {
                            if (PAGE == 1) {
                                mHandler.sendEmptyMessage(100004)
                                return
                            }
                            mHandler.sendEmptyMessage(100006)
                        }
                    } else {
                        mHandler.sendEmptyMessage(100001)
                    }
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        })
    }

    //删除会议
    fun deleteOldKidsMeeting(cid: String) {
        //创建OkHttpClient对象
        val mOkHttpClient = OkHttpClient()
        //构建请求体
        val formBody = FormBody.Builder().add("_key", "API_KEY_PLACEHOLDER")
            .add("cid", "$cid")
            .build()
        //构建请求
        val request = Request.Builder()
            .url("http://portal.example/Api/delete")
            .post(formBody)
            .build()
        //发送请求获取响应
        mOkHttpClient.newCall(request).enqueue(object : Callback{
            override fun onFailure(call: Call, e: IOException) {
                mHandler.sendEmptyMessage(10000)
            }

            override fun onResponse(call: Call, response: Response) {
                //根据响应判断结果，执行相应的方法
                try {
                    println("删除服务器会议!")
                    if (response.isSuccessful) {
                        val res = response.body()?.string()
                        val jsonObject = JSONObject.parse(res) as JSONObject
                        println(TAG + jsonObject.toJSONString())
                        if (jsonObject.getString("msg") == "ok") {
                            deleteMeeting(cid)
                        } else {
                            mHandler.sendEmptyMessage(100003)
                        }
                    } else {
                        mHandler.sendEmptyMessage(10000)
                    }
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        })
    }

    /**
     * Second delete step: sends {"cid": cid} as JSON, and codes 200 and 1066 both count as success
     * and post 100007; other codes post 100003.
     */
    private fun deleteMeeting(cid: String) {
        val logging = HttpLoggingInterceptor(HttpLoggingInterceptor.Logger { message ->
            Log.e("OkHttpMeeting", message)
        })
        logging.level = HttpLoggingInterceptor.Level.BODY
        val json = JSONObject().apply {
            put("cid",cid)
        }
        val client = OkHttpClient.Builder().addInterceptor(logging).build()
        val body = RequestBody.create(
            MediaType.parse("application/json;charset=UTF-8"),
            json.toJSONString()
        )

        val request = Request.Builder()
            .url("http://203.0.113.10:3000/meeting/delete")
            .post(body)
            .build()

        client.newCall(request).enqueue(object : Callback{
            override fun onFailure(call: Call, e: IOException) {
                //请求失败的回调
                mHandler.sendEmptyMessage(10000)
            }

            override fun onResponse(call: Call, response: Response) {
                try {
                    //请求成功的回调
                    if (response.isSuccessful) {
                        val res = response.body()?.string()
                        val backJson = JSONObject.parseObject(res)
                        println(TAG + backJson.toJSONString())
                        val code = backJson.getInteger("code")
                        if (code == 200 || backJson.getInteger("code") == 1066) {
                            mHandler.sendEmptyMessage(100007)
                        } else {
                            mHandler.sendEmptyMessage(100003)
                        }
                    } else {
                        mHandler.sendEmptyMessage(10000)
                    }
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        })
    }

    /**
     * Load-more is turned off while the list restarts from page 1. Without a stored nid the
     * account chain reruns with the same payload as initData; otherwise only the list is
     * refreshed.
     */
    override fun onRefresh() {
        meetingAdapter?.setEnableLoadMore(false)
         meetingList = mutableListOf()
        PAGE = 1
        if (TextUtils.isEmpty(preferences.meetingUserNid)) {
            val json = JSONObject().apply {
                put("name",userInfo?.getString("name"))
                put("password","MEETING_PASSWORD_PLACEHOLDER")
                put("email","${userInfo?.getString("user_count")}@163.com")
                put("mobile",userInfo?.getString("user_count"))
            }
            val userStr = json.toJSONString()

            getMeetingUser(userStr)
        } else {
            getMeetingList("refresh")
        }
    }

    /**
     * Swipe-refresh is disabled while the decision is made. An adapter holding fewer than
     * PAGE_SIZE rows ends load-more. A list shorter than TOTAL_COUNTER, meaning the last page was
     * short, ends it with the footer kept. Otherwise, e.g. after a refresh of 20 rows, the first
     * request shows an error and loadMoreFail, and later ones fetch page PAGE+1.
     */
    override fun onLoadMoreRequested() {
        view!!.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isEnabled = false
        if (meetingAdapter!!.data.size < PAGE_SIZE) {
            meetingAdapter?.loadMoreEnd(true)
            view!!.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isEnabled = true
        } else {
            if (meetingList.size < TOTAL_COUNTER) {
                meetingAdapter?.loadMoreEnd(mLoadMoreEndGone)

            } else {
                if (isErr) {
                    PAGE++
                    getMeetingList("load")
                    // Called right after the asynchronous fetch starts, before its rows arrive;
                    // the handler later refreshes the adapter.
                    meetingAdapter?.loadMoreComplete()
                } else {
                    isErr = true
                    mHandler.sendEmptyMessage(10000)
                    meetingAdapter?.loadMoreFail()
                }
            }
            view!!.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isEnabled = true
        }


    }


}

/**
 * Network failure code, kept distinct from the 1000xx meeting codes below so handlers can tell
 * them apart.
 */
private const val NET_ERROR_CODE = 10000

/**
 * Meeting result codes are consecutive values 100001 to 100007; each must stay unique.
 */
private const val MEETING_LIST_ERROR_CODE = 100001
/**
 * Value the handler uses for a full page loaded by load-more.
 */
private const val MEETING_LOAD_SUCCESS = 100002
private const val MEETING_DELETE_ERROR = 100003
/**
 * Value the handler uses for the empty state, posted when there are no rows to show.
 */
private const val MEETING_EMPTY_CODE = 100004
/**
 * Value the handler uses for a refresh that returned rows.
 */
private const val MEETING_REFRESH_CODE = 100005
/**
 * Posted by getMeetingList when a later page is short or empty.
 */
private const val MEETING_LOAD_END_CODE = 100006
/**
 * Value the handler uses after both delete steps succeed, which reloads the list.
 */
private const val MEETING_DELETE_SUCCESS = 100007

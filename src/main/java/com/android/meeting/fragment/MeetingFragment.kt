/*
 * Shows the signed-in user's meetings for one organization, and lets the user create, join, invite
 * to or delete a meeting, or switch organization. The calls run as a chain: initData asks for the
 * organizations, getMeetingOrganization picks the first one and calls meetingLogin, and
 * loginMeetingByOrganization stores the meeting token and requests page one. meetingHomeAll fills
 * meetingList and posts a code to mHandler, which updates the adapter, the empty view and PAGE.
 * The list, refresh, delete and join calls all depend on preferences.token, which is set only
 * after a login reply succeeds. meetingList, PAGE, mType and TOTAL_COUNTER are shared by the
 * request methods, the reply handlers and the refresh and load-more callbacks.
 */
package com.android.meeting.fragment

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.android.app.global.UrlData
import com.android.app.manager.UserInfoManager
import com.android.app.ui.activity.MyBaseActivity
import com.android.app.ui.fragment.MyBaseFragment
import com.android.app.ui.popwindow.CommonPopupWindow
import com.android.common.http.HttpHandler
import com.android.common.http.okhttp.OkHttpAnsy
import com.android.custom.BaseApp
import com.android.custom.MyManager
import com.android.custom.http.BaseHttpHandler
import com.android.custom.util.AssetsConfigHelper
import com.android.custom.util.TitleNavigationColorUtil
import com.android.meeting.activity.CreateMeetingActivity
import com.android.meeting.activity.InviteMeetingActivity
import com.android.meeting.activity.JoinMeetingActivity
import com.android.meeting.activity.MeetingInfoActivity
import com.android.meeting.adapter.CheckOrganizationAdapter
import com.android.meeting.adapter.MeetingAdapter
import com.android.meeting.beans.MeetListBean
import com.android.meeting.utils.KhbManager
import com.android.meeting.utils.MeetingHost
import com.android.meeting.utils.MeetingSharedPreferences
import com.android.meeting.utils.UidUtil
import com.android.util.MapUtil
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jalravel.umsapp.aphone.appid213.R
import com.google.gson.Gson

import java.util.HashMap

/**
 * Fragment that acts as the listener for pull-to-refresh and for load-more on the meeting list;
 * its onItemClick serves the organization picker, while meeting rows get their own listener in
 * initAdapter.
 */
class MeetingFragment :
    MyBaseFragment(),
    SwipeRefreshLayout.OnRefreshListener,
    BaseQuickAdapter.RequestLoadMoreListener,
    BaseQuickAdapter.OnItemClickListener {
    /**
     * Built in initView, shown before a login or a post-create refresh, and dismissed by the reply
     * handlers and mHandler.
     */
    private var progressDialog: ProgressDialog? = null
    /**
     * One timestamp is shared by the create button, the join button and meeting row taps, so a tap
     * on one blocks the others too; with a create tap at 0 ms, a join tap at 600 ms is ignored and
     * one at 1000 ms goes through.
     */
    private var lastClickTime: Long = 0
    /**
     * Lazy because mActivity is only needed once the fragment is in use; holds the meeting token
     * that the later requests read.
     */
    val preferences by lazy { MeetingSharedPreferences(mActivity) }
    /**
     * These user fields are copied from UserInfoManager in meetingLogin and sent by
     * getMeetingUser; organizationName comes from the chosen organization row.
     */
    private var name: String? = ""
    private var spId: String? = ""
    private var userId: String? = ""
    private var memberId: String? = ""
    private var organizationName: String? = ""
    /**
     * A new builder is made on each tap of tv_check_organization, and onItemClick closes the popup
     * through it.
     */
    private var builder: CommonPopupWindow.Builder? = null
    /**
     * A standalone list for the organization popup, not part of the fragment layout; the same
     * instance and adapter are handed to each new popup.
     */
    private lateinit var rv: RecyclerView
    /**
     * Organization rows from the server, in the same order as the popup adapter, so onItemClick
     * can index this list by adapter position.
     */
    private var searchGroupsList: List<Map<String, Any>>? = null
    private var checkOrganizationAdapter: CheckOrganizationAdapter? = null
    override fun getRootViewId(): Int {
        return R.layout.fragment_meeting_main
    }

    override fun initView(rootView: View, savedInstanceState: Bundle?) {
        TitleNavigationColorUtil.Translucent(mActivity)
        TitleNavigationColorUtil.initWindow(mActivity, R.color.color_ed4040)
        // Inflated with no parent because the view is passed to the popup builder rather than
        // added to this layout.
        rv = LayoutInflater.from(context).inflate(R.layout.layout_content, null) as RecyclerView
        rv.layoutManager = LinearLayoutManager(mActivity, RecyclerView.VERTICAL, false)
        checkOrganizationAdapter = CheckOrganizationAdapter(R.layout.layout_check_organization_item)
        rv.adapter = checkOrganizationAdapter
        // Row taps in the organization popup go to this fragment's onItemClick.
        checkOrganizationAdapter!!.onItemClickListener = this
        progressDialog = ProgressDialog(mActivity)
        progressDialog!!.setProgressStyle(ProgressDialog.STYLE_SPINNER)
        progressDialog!!.setMessage("加载中...")
        progressDialog!!.setCancelable(false)
    }

    /**
     * Starts the organization, login and list chain.
     */
    override fun initData(savedInstanceState: Bundle?) {
        getMeetingData()
    }

    /**
     * JSON copy of the user info made in meetingLogin; the join action reads the display name from
     * it.
     */
    private var userInfo: JSONObject? = null
    private var meetingAdapter: MeetingAdapter? = null
    /**
     * The adapter receives this same list instance, so the reply handler appends to it and
     * mHandler only has to refresh the adapter.
     */
    private val meetingList = arrayListOf<MeetListBean.DataBean.ListBean>()
    /**
     * Set by getMeetingList so that meetingHomeAll can tell a refresh reply from a load-more
     * reply.
     */
    private var mType = ""
    /**
     * onLoadMoreRequested fetches the next page only while this is true.
     */
    private var isErr = true
    /**
     * Next page to request: getMeetingList sets it to 1 on refresh, and mHandler increments it
     * after codes 100002 and 100005.
     */
    private var PAGE = 1 //第一页的页码
    private var PAGE_SIZE = 15 //一页的数量 15个
    /**
     * Recomputed in getMeetingList as PAGE * PAGE_SIZE, e.g. 2 * 15 = 30 when page 2 is requested;
     * onLoadMoreRequested compares the list size with it.
     */
    private var TOTAL_COUNTER = 5
    private var isShowBackBot = false
    /**
     * Passed to loadMoreEnd when the list has outgrown TOTAL_COUNTER.
     */
    private var mLoadMoreEndGone = false
    //每页的数量
    private var mCurrentCounter = 0
    private val MIN_CLICK_DELAY_TIME = 1000
    /**
     * Both values come from the selected organization row and are passed to CreateMeetingActivity;
     * accountCode is also sent in the login request.
     */
    private var accountCode: String? = ""
    private var orgId = ""
    /**
     * Wires the buttons and the adapter; it uses requireView, so the fragment view must already
     * exist at this point.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val extras = arguments
        if (extras != null) {
            // The argument decides whether the back arrow is shown.
            isShowBackBot = extras.getBoolean("is_show_back_bot") //返回箭头按钮
        }
        if (isShowBackBot) {
            requireView().findViewById<View>(R.id.meeting_list_main_back).visibility = View.VISIBLE
        } else {
            requireView().findViewById<View>(R.id.meeting_list_main_back).visibility = View.GONE

        }
        setBackColor(mActivity, requireView().findViewById(R.id.top_layout)) //修改状态栏背景颜色
        //预约按钮
        requireView().findViewById<RelativeLayout>(R.id.createMeeting)
            .setOnClickListener(object : View.OnClickListener {
                // hasAuthCreateVymeet starts true, so the button works before the organization
                // reply arrives. After that, the chosen organization's flag decides.
                override fun onClick(v: View) {
                    if (hasAuthCreateVymeet) {
                        val curClickTime = System.currentTimeMillis()
                        if (curClickTime - lastClickTime >= MIN_CLICK_DELAY_TIME) {
                            lastClickTime = curClickTime
                            val intent = Intent(mActivity, CreateMeetingActivity::class.java)
                            intent.putExtra("accountCode", accountCode)
                            intent.putExtra("orgId", orgId)
                            // onActivityResult reloads only if the started screen returns
                            // JOIN_ADD_FRAGMENT_REQUEST as its result code, not just as the
                            // request code.
                            startActivityForResult(
                                intent,
                                JOIN_ADD_FRAGMENT_REQUEST
                            )
                        }
                    } else {
                        Toast.makeText(mActivity, "对不起，您没有预约会议权限，" +
                                "如需使用预约功能，请联系区域管理员开通权限!", Toast.LENGTH_SHORT).show()
                    }
                }
            })
        //加入按钮
        requireView().findViewById<RelativeLayout>(R.id.addMeeting).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(arg0: View) {

                //跳转到加入会议界面
                val intent = Intent(mActivity, JoinMeetingActivity::class.java)
                // Empty id and password open the join screen with blank fields.
                intent.putExtra("MEETING_ID", "")
                intent.putExtra("MEETING_PASSWORD", "")
                // The intent is built on each tap, but it is started only when at least
                // MIN_CLICK_DELAY_TIME ms have passed since the last accepted tap.
                val curClickTime = System.currentTimeMillis()
                if (curClickTime - lastClickTime >= MIN_CLICK_DELAY_TIME) {
                    lastClickTime = curClickTime
                    startActivity(intent)
                }
            }
        })
        //返回
        requireView().findViewById<View>(R.id.meeting_list_main_back).setOnClickListener(
            object :
                View.OnClickListener {
                override fun onClick(v: View) {
                    // Closes the whole host activity, not only this fragment.
                    mActivity.finish()
                }
            })
        // Needs the view and the swipe layout, so it runs here rather than in the constructor.
        initAdapter()
        requireView().findViewById<TextView>(R.id.tv_check_organization).setOnClickListener {
            // Each tap builds a fresh popup around the same rv, so the organization rows stay
            // loaded between openings.
            builder = CommonPopupWindow.Builder(mActivity)
            builder!!.setView(rv)
            builder!!.setIconBg()
            builder!!.setAlpha(0.6f)
            builder!!.setOutsideTouchable(true)
            builder!!.setBackgroundDrawable(resources.getDrawable(R.drawable.dropdown_button_bg))
            builder!!.showAsDropDown(requireView().findViewById<TextView>(R.id.tv_check_organization), 0, 0)
            builder!!.build()
        }
    }

    /**
     * 账号下没有激活账号不能创建会议
     */
    private var hasAuthCreateVymeet = true
    /**
     * Read from the assets config in getMeetingData and sent with both the organization request
     * and the login request.
     */
    private var businessType = ""
    /**
     * Taken from the login reply and also stored in UidUtil.
     */
    private var uid: String = ""
    /**
     * Handles the reply to getMeetingData and selects the default organization.
     */
    private val getMeetingOrganization: BaseHttpHandler = object : BaseHttpHandler() {
        override fun onMessageHandle(msg: Message) {
            // The reply can arrive after the view is destroyed, and requireView would then throw.
            if (view == null) return
            val datas = msg.obj as Map<String, Any>
            val errorCode = MapUtil.getString(datas, "errcode")
            if ("200" == errorCode) {
                searchGroupsList = MapUtil.getList(datas, "data")
                // With zero rows, rl_no_open is shown and no login is attempted.
                if (searchGroupsList != null && searchGroupsList?.size!! > 0) {
                    // With a single organization the picker is hidden, since there is nothing to
                    // choose.
                    if (searchGroupsList?.size == 1) {
                        requireView().findViewById<TextView>(R.id.tv_check_organization).visibility =
                            View.GONE
                    } else {
                        requireView().findViewById<TextView>(R.id.tv_check_organization).visibility =
                            View.VISIBLE
                    }
                    checkOrganizationAdapter!!.setNewData(searchGroupsList)
                    // The first row is the default choice; onItemClick applies the same four
                    // fields when the user picks another row.
                    val lineMap: Map<String, Any> = searchGroupsList!![0]!!
                    organizationName = lineMap.get("name").toString()
                    accountCode = lineMap.get("accountCode").toString()
                    orgId = lineMap.get("orgId").toString()
                    // Kotlin toBoolean is true only for "true" in any case, so a missing key
                    // (which prints as "null") or any other value turns creation off.
                    hasAuthCreateVymeet =
                        lineMap.get("hasAuthCreateVymeet").toString().toBoolean()
                    // Logs in to the meeting service with the organization just chosen.
                    meetingLogin()
                } else {
                    requireView().findViewById<RelativeLayout>(R.id.rl_no_open).visibility =
                        View.VISIBLE
                }
            }
        }

        // Only the dialog is closed; a reply whose errcode is not "200" changes nothing on screen.
        override fun onExceptionHandle(msg: Message) {
            super.onExceptionHandle(msg)
            progressDialog?.dismiss()
        }
    }
    /**
     * Turns the numeric codes posted by the reply handlers into UI changes; it is created as the
     * fragment is constructed, so it runs on that thread's Looper.
     */
    private val mHandler = Handler(Handler.Callback { msg ->
        if (view == null) { progressDialog?.dismiss(); return@Callback false }
        // A network failure also stops the pull-to-refresh spinner.
        if (msg.what == 10000) {
            progressDialog?.dismiss()
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing =
                false
            Toast.makeText(mActivity, "网络错误!", Toast.LENGTH_SHORT).show()
        }
        if (msg.what == 100001) {
            progressDialog?.dismiss()
            Toast.makeText(mActivity, "会议列表获取失败!", Toast.LENGTH_SHORT).show()
        }
        if (msg.what == 100003) {
            Toast.makeText(mActivity, "删除会议失败!", Toast.LENGTH_SHORT).show()
        }
        // After a delete succeeds, page one is loaded again, so the removed meeting disappears.
        if (msg.what == 100007) {
            Toast.makeText(mActivity, "会议删除成功!", Toast.LENGTH_SHORT).show()
            PAGE = 1
            getMeetingList("refresh")
        }
        //如果获取到的条数不小于每页的条数
        if (msg.what == 100002) {
            progressDialog?.dismiss()
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing =
                false
            // On page one the adapter is pointed at meetingList; later pages are already appended
            // to that list, so notifyDataSetChanged is enough.
            if (PAGE == 1) {
                meetingAdapter?.setNewData(meetingList)
            }

            meetingAdapter?.setEnableLoadMore(true)
            meetingAdapter?.loadMoreComplete()
            meetingAdapter?.notifyDataSetChanged()
            PAGE++
        }
        //下拉刷新获取到数据
        if (msg.what == 100005) {
            progressDialog?.dismiss()
            requireView().findViewById<LinearLayout>(R.id.empty_meeting)?.visibility = View.GONE
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)?.visibility = View.VISIBLE
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing =
                false
            meetingAdapter?.setNewData(meetingList)
            meetingAdapter?.setEnableLoadMore(true)
            PAGE++
        }
        //如果获取不到数据就是空数据
        if (msg.what == 100004) {
            progressDialog?.dismiss()
            requireView().findViewById<LinearLayout>(R.id.empty_meeting)?.visibility = View.VISIBLE
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)?.visibility = View.GONE
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing =
                false
            meetingAdapter?.loadMoreEnd(true)
        }
        // 当没有更多数据的时候查看更多数据，显示“没有更多数据”
        if (msg.what == 100006) {
            meetingAdapter?.loadMoreEnd(true)
        }
        // Returning false leaves the message unhandled, and this Handler has no handleMessage
        // override of its own.
        false
    })
    /**
     * Handles the login reply, whose "data" is a JSON string holding "code" and a second JSON
     * string that carries "token" and "user_info.uid".
     */
    private val loginMeetingByOrganization: BaseHttpHandler = object : BaseHttpHandler() {
        override fun onMessageHandle(msg: Message) {
            // Closed first so the dialog goes away even when the view is already gone.
            progressDialog?.dismiss()
            if (view == null) return
            val datas = msg.obj as Map<String, Any>
            val errorCode = MapUtil.getString(datas, "errcode")
            if ("200" == errorCode) {
                val myJSON = MapUtil.getString(datas, "data")
                if (myJSON != null) {
                    val jsonObject = org.json.JSONObject(myJSON)
                    val code = jsonObject.getInt("code")
                    // Any code other than 1 is reported through mHandler as a network error.
                    if (code == 1) {
                        val token = jsonObject.getString("data")
                        try {
                            val json = org.json.JSONObject(token)
                            val res = json.getString("token")
                            uid = json.getJSONObject("user_info").getString("uid")
                            val uidUtil = UidUtil.getInstance()
                            uidUtil.setUid(uid)
                            // Saving the token makes onRefresh and onActivityResult start loading,
                            // and the list, delete and join calls send it.
                            preferences.token = res
                            // The menu tabs appear only after a successful login.
                            requireView().findViewById<View>(R.id.menu_tab).visibility =
                                View.VISIBLE
                            getMeetingList("refresh")
                        } catch (e: Exception) {
                            // If the inner string is not JSON, the raw string is shown as a toast.
                            Toast.makeText(mActivity, token, Toast.LENGTH_SHORT).show()
                        }
                    } else {
                        mHandler.sendEmptyMessage(10000)
                    }
                }
            }
        }

        override fun onExceptionHandle(msg: Message) {
            super.onExceptionHandle(msg)
            mHandler.sendEmptyMessage(10000)
            progressDialog?.dismiss()
        }
    }
    /**
     * Handles list replies: the map is turned into a JSON string with fastjson and parsed with
     * Gson into MeetListBean.
     */
    private val meetingHomeAll: HttpHandler = object : HttpHandler() {
        override fun handleMessage(msg: Message) {
            // Skipped once the view is gone, because the spinner lookup uses requireView.
            if (view == null) return
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing =
                false
            val map = msg.obj as Map<String, Any>
            val code = MapUtil.getInt(map, "code")
            if (code == 1) {
                val jsonString = JSON.toJSONString(map)
                val gson = Gson()
                val ced = gson.fromJson(jsonString, MeetListBean::class.java)
                val data = ced.data
                val list = data.list
                if (list != null) {
                    // A refresh clears the old rows first, so page one replaces rather than
                    // appends.
                    if (mType == "refresh") {
                        meetingList.clear()
                        if (list.size < 1) {
                            mHandler.sendEmptyMessage(100004)
                        } else {
                            meetingList.addAll(list)
                            mHandler.sendEmptyMessage(100005)
                        }
                    } else {
                        meetingList.addAll(list)
                        //如果获取到的条数小于每页的条数 显示没有更多数据
                        if (list.size < PAGE_SIZE) {
                            mHandler.sendEmptyMessage(100006)
                        } else {
                            mHandler.sendEmptyMessage(100002)
                        }

                        //todo 缺数据处理
                    }
                }
            } else {
                // A failure code closes the progress dialog and shows the list error toast.
                mHandler.sendEmptyMessage(100001)
            }
        }
    }
    /**
     * Handles delete replies by posting 100007 on code 1 and 100003 otherwise; the view check
     * happens in mHandler.
     */
    private val delMeetingAll: HttpHandler = object : HttpHandler() {
        override fun handleMessage(msg: Message) {
            val map = msg.obj as Map<String, Any>
            val code = MapUtil.getInt(map, "code")
            if (code == 1) {
                mHandler.sendEmptyMessage(100007)
            } else {
                mHandler.sendEmptyMessage(100003)
            }
        }
    }

    /**
     * Posts businessType to the "meetingGetOrganization" address; the reply goes to
     * getMeetingOrganization.
     */
    private fun getMeetingData() {
        val instance = AssetsConfigHelper.getInstance(BaseApp.getApp())
        this.businessType = instance.isolationId
        val url = MapUtil.getString(UrlData.getUrlData(), "meetingGetOrganization")
        val paramsJSON = HashMap<String, Any?>()
        paramsJSON["businessType"] = this.businessType
        OkHttpAnsy
            .getInstance(mActivity)
            .doPostJson(url, JSON.toJSONString(paramsJSON), getMeetingOrganization)
    }

    /**
     * Clears the token first, so refresh and activity results skip list requests until this login
     * returns a new one.
     */
    private fun meetingLogin() {
        preferences.token = ""
        val userInfoManager = UserInfoManager.getInstance()
        // Assumes the stored user info is a HashMap of strings; the fields read here feed
        // getMeetingUser.
        val userInfo = userInfoManager.userInfo as HashMap<String, String>
        this.userInfo = JSONObject(userInfo as Map<String, Any>)
        spId = this.userInfo!!.getString("spId")
        userId = userInfo["userId"]
        memberId = userInfo["memberId"]
        name = userInfo["name"]
        // Dismissed by loginMeetingByOrganization when the reply arrives or fails.
        progressDialog?.show()
        val mobile = MyManager.getMyPreference().read("mobile", "")
        getMeetingUser(mobile)
        this.userInfo!!.getString("userId")
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * 初始化Adapter
     */
    private fun initAdapter() {
        // The adapter is given meetingList by reference, so later appends show up after a notify.
        meetingAdapter = MeetingAdapter(R.layout.meeting_list_item, meetingList)
        // Load-more is tied to the refreshLayout list and calls onLoadMoreRequested.
        meetingAdapter?.setOnLoadMoreListener(
            this,
            requireView().findViewById<View>(R.id.refreshLayout) as RecyclerView
        )
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).setOnRefreshListener(
            this
        )
        requireView().findViewById<RecyclerView>(R.id.refreshLayout).layoutManager = LinearLayoutManager(mActivity, RecyclerView.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.refreshLayout).adapter = meetingAdapter
        mCurrentCounter = PAGE_SIZE
        meetingAdapter?.onItemClickListener =
            object : BaseQuickAdapter.OnItemClickListener {
                override fun onItemClick(
                    adapter: BaseQuickAdapter<*, *>?,
                    view: View?,
                    position: Int
                ) {
                    // Uses the same shared delay as the buttons, so quick repeat taps open only
                    // one detail screen.
                    val curClickTime = System.currentTimeMillis()
                    if (curClickTime - lastClickTime >= MIN_CLICK_DELAY_TIME) {
                        lastClickTime = curClickTime
                        val meetListBean =
                            adapter?.getItem(position) as MeetListBean.DataBean.ListBean
                        val meet_json: String =
                            JSON.toJSONString(meetListBean)
                        val intent = Intent(
                            mActivity,
                            MeetingInfoActivity::class.java
                        )
                        intent.putExtra("meeting_json", meet_json)
                        startActivity(intent)
                    }
                }
            }
        meetingAdapter?.onItemChildClickListener =
            object : BaseQuickAdapter.OnItemChildClickListener {

                // Child views of a row are told apart by id: invite opens the invite screen,
                // delete asks for confirmation, and join starts the conference.
                override fun onItemChildClick(
                    adapter: BaseQuickAdapter<Any, BaseViewHolder>?,
                    view: View?,
                    position: Int
                ) {
                    val meetListBean =
                        adapter?.getItem(position) as MeetListBean.DataBean.ListBean
                    //邀请会议
                    if (view?.id == R.id.inviteMeeting) {
                        val meet_json =
                            JSON.toJSONString(adapter?.getItem(position) as MeetListBean.DataBean.ListBean)
                        val intent = Intent(mActivity, InviteMeetingActivity::class.java)
                        intent.putExtra("meeting_json", meet_json)
                        startActivity(intent)
                        return
                    } else if (view?.id == R.id.deleteMeeting) {
                        // Deletion happens only after the dialog's confirm button; deleteMeeting
                        // sends the row's cid.
                        val message = "会议名称：" + meetListBean.name
                        val builder: AlertDialog.Builder =
                            AlertDialog.Builder(mActivity)
                                .setMessage(message)
                                .setTitle("是否确认删除此会议?")
                                .setPositiveButton(
                                    "确定"
                                ) { dialogInterface, i ->
                                    // 确定按钮的信息
                                    deleteMeeting(meetListBean.cid)
                                }
                                .setNeutralButton("取消", null) // 取消按钮的信息
                        builder.create().show()
                    } else if (view?.id == R.id.joinMeeting) {
                        // Joins the row's conference with the stored token and the display name
                        // from userInfo.
                        KhbManager.getInstance()
                            .initConfig(mActivity as MyBaseActivity)
                            .startConf(
                                preferences.token,
                                "",
                                meetListBean.cid,
                                true,
                                true,
                                true,
                                userInfo?.getString("name"),
                                false,
                                true
                            )
                    }
                }

            }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Closes the progress indicator held by KhbManager when the view goes away.
        KhbManager.getInstance().dismissPg()
    }

    //请求用户，判断用户是否注册过
    private fun getMeetingUser(phoneNumber: String) {
        // Each !! below needs its field to be non-null here; a user info map without userId,
        // memberId or spId makes this call throw.
        val url = MapUtil.getString(UrlData.getUrlData(), "login_meeting")
        val paramsJSON = HashMap<String, Any?>()
        paramsJSON["spId"] = spId!!
        paramsJSON["businessType"] = businessType
        paramsJSON["accountCode"] = accountCode!!
        paramsJSON["accountName"] = organizationName!!
        paramsJSON["mobile"] = phoneNumber
        paramsJSON["memberId"] = memberId!!
        paramsJSON["userId"] = userId!!
        OkHttpAnsy
            .getInstance(mActivity)
            .doPostJson(url, JSON.toJSONString(paramsJSON), loginMeetingByOrganization)
    }

    //获取会议列表
    private fun getMeetingList(type: String) {
        // Must be set before the request so that meetingHomeAll reads the right mode when the
        // reply comes back.
        mType = type
        if (type == "refresh") {
            PAGE = 1
        }
        // Example: a refresh gives PAGE 1 and TOTAL_COUNTER 15; the next load-more sends page 2
        // and sets it to 30.
        TOTAL_COUNTER = PAGE * PAGE_SIZE
        val paramsJSON = HashMap<String, Any?>()
        paramsJSON["size"] = PAGE_SIZE
        paramsJSON["page"] = PAGE
        // Throws if the token is null; callers check for an empty token before calling.
        paramsJSON["token"] = preferences.token!!
        val everymeetingUrl = MeetingHost.url("https://conference.example/api/conference/entered_all")
        OkHttpAnsy
            .getInstance(mActivity)
            .doGet(everymeetingUrl, meetingHomeAll, paramsJSON, preferences.token)
    }

    /**
     * Posts the cid with the token; the reply goes to delMeetingAll.
     */
    internal fun deleteMeeting(cid: String) {
        val paramsion = HashMap<String, Any?>()
        paramsion["cid"] = cid
        OkHttpAnsy.getInstance(mActivity)
            .doPost(
                MeetingHost.url("https://conference.example/api/conference/del "),
                preferences.token,
                paramsion,
                delMeetingAll
            )
    }

    /**
     * 下拉刷新
     */
    override fun onRefresh() {
        // Load-more stays off until mHandler turns it back on after the first page arrives.
        meetingAdapter?.setEnableLoadMore(false)
        PAGE = 1 //当前下拉刷新，默认不是第一页的话，下拉刷新的时候再次回到第一页再次请求数据

        // Does nothing while no token is stored, which is the case before or during a login.
        if (!TextUtils.isEmpty(preferences.token)) {
            getMeetingList("refresh")
        }
    }

    /**
     * 上拉加载更多
     */
    override fun onLoadMoreRequested() {
        // Pull-to-refresh is turned off while this decides, and it is turned on again in both
        // branches.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isEnabled = false //防止多次触发
        val currentDatas = meetingAdapter?.data
        // If the adapter holds fewer than one page, e.g. 9 rows, there is nothing more to load.
        if (currentDatas!!.size < PAGE_SIZE) { //如果获取到的条数小于每页的条数 显示没有更多数据
            meetingAdapter?.loadMoreEnd(true)
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isEnabled = true //下拉刷新可用
        } else {
            //此处是写数据是否大于总的数据条数 大于总的数据条数 也显示没有更多数据
            if (meetingList.size > TOTAL_COUNTER) {
                meetingAdapter?.loadMoreEnd(mLoadMoreEndGone)
            } else {
                if (isErr) {
                    getMeetingList("load")
                } else { //数据错误 显示没有网络
                    isErr = false
                    mHandler.sendEmptyMessage(10000)
                    meetingAdapter?.loadMoreFail()
                }
            }
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isEnabled = true //下拉刷新可用
        }
    }

    /**
     * Handles a pick in the organization popup; position indexes searchGroupsList.
     */
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        if (searchGroupsList != null && searchGroupsList!!.size > 0) {
            val lineMap = searchGroupsList!![position]
            organizationName = lineMap!!["name"].toString()
            accountCode = lineMap["accountCode"].toString()
            // Picking an organization switches name, accountCode, orgId and the create
            // permission to it before logging in again.
            orgId = lineMap["orgId"].toString()
            hasAuthCreateVymeet = lineMap["hasAuthCreateVymeet"].toString().toBoolean()
            meetingLogin()
            // The popup is closed through the builder made when it was opened.
            builder!!.setDismiss()
        }
    }

    /**
     * Only resultCode is checked, against the same constant used as the request code, and nothing
     * is reloaded without a token.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        if (resultCode == JOIN_ADD_FRAGMENT_REQUEST && !TextUtils.isEmpty(preferences.token)) {
            progressDialog?.show()
            getMeetingList("refresh")
        }
    }

    companion object {
        /**
         * Used both as the request code for CreateMeetingActivity and as the result code that
         * triggers a reload.
         */
        private const val JOIN_ADD_FRAGMENT_REQUEST = 5001
    }

}

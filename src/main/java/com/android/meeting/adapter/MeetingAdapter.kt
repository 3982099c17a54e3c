/*
 * Fills one meeting row per list entry: the name, the start time and a length built by
 * MeetingStatus.getTimeDistance. The entry's goingtype then picks the status text, its colour and
 * which action buttons show. Rows are reused by the RecyclerView, so a goingtype that matches none
 * of the three MeetingStatus constants leaves the row showing the status and buttons of whatever
 * entry it held before.
 */
package com.android.meeting.adapter

import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import com.android.meeting.beans.MeetListBean.DataBean.ListBean
import com.android.meeting.utils.MeetingSharedPreferences
import com.android.meeting.utils.MeetingStatus
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jalravel.umsapp.aphone.appid213.R

/**
 * The list passed in must be an ArrayList or null, because the cast throws ClassCastException for
 * any other List type.
 */
class MeetingAdapter(layoutResId: Int, data: List<ListBean>?) :
    BaseQuickAdapter<ListBean, BaseViewHolder>(layoutResId, data as ArrayList<ListBean>?) {

    //创建一个用于获取全局数据的SharedPreferences
    private val preferences by lazy { MeetingSharedPreferences(mContext) }

    /**
     * Called by BaseQuickAdapter for every row being bound. Every view is looked up again through
     * the holder, which caches views by id.
     */
    override fun convert(holder: BaseViewHolder, item: ListBean) {
        val tv_meeting_Name: TextView = holder.getView(R.id.tv_meeting_Name)
        val tv_meeting_status: TextView = holder.getView(R.id.tv_meeting_status)
        val tv_start_time: TextView = holder.getView(R.id.tv_start_time)
        val tv_meeting_time: TextView = holder.getView(R.id.tv_meeting_time)
        val ll_meeting_list_bottom: LinearLayout = holder.getView(R.id.ll_meeting_list_bottom)
        val inviteMeeting: Button = holder.getView(R.id.inviteMeeting)
        val deleteMeeting: Button = holder.getView(R.id.deleteMeeting)
        val joinMeeting: Button = holder.getView(R.id.joinMeeting)
        val view: View = holder.getView(R.id.view_line_10)

        // 获取此对象在数据源集里的下标
        val parentPosition = getParentPosition(item)
        // The adapter's data must not be null here, since !! throws.
        val size = getData()!!.size
        if (size > 2) {
            if (getData()!!.size - 1 == parentPosition) {
                view.visibility = View.VISIBLE
            } else {
                view.visibility = View.VISIBLE
            }
        } else {
            view.visibility = View.VISIBLE
        }

        // 设置item中部分view的点击事件
        helper@ holder.setNestView(R.id.inviteMeeting, R.id.deleteMeeting, R.id.joinMeeting)
        tv_meeting_Name.text = item.name
        tv_start_time.text = "开始时间：" + item.startTime
        tv_meeting_time.text = "会议时长：" + MeetingStatus.getTimeDistance(item.startTime, item.stopTime)

        // 会议在列表中的状态：未开始、已开始未结束、已结束
        val nowDataStatus = item.goingtype

        // goingtype is compared by text with the MeetingStatus constants, so the server must send
        // exactly these strings. It is not worked out again from the start and stop times.
        if (nowDataStatus == MeetingStatus.TYPE_NOT_START) {//未开始
            setMeetingStatus(tv_meeting_status, "未开始", R.color.color_F67A17)
            ll_meeting_list_bottom.visibility = View.VISIBLE
            inviteMeeting.visibility = View.VISIBLE
            deleteMeeting.visibility = View.VISIBLE
            // A meeting that has not started can be shared or deleted but not joined.
            joinMeeting.visibility = View.GONE
        } else if (nowDataStatus == MeetingStatus.TYPE_START) {//进行中
            setMeetingStatus(tv_meeting_status, "进行中", R.color.color_41BAAD)
            ll_meeting_list_bottom.visibility = View.VISIBLE
            inviteMeeting.visibility = View.VISIBLE
            deleteMeeting.visibility = View.GONE
            // A running meeting can be shared or joined but no longer deleted.
            joinMeeting.visibility = View.VISIBLE
        } else if (nowDataStatus == MeetingStatus.TYPE_END) {//已结束
            setMeetingStatus(tv_meeting_status, "已结束", R.color.color_C0C4CC)
            // The whole bottom bar is hidden for ended meetings, so the visibility of each button
            // no longer matters.
            ll_meeting_list_bottom.visibility = View.GONE
        }

    }

    /**
     * color is a colour resource id, not an ARGB value. It is turned into a colour through the
     * context's resources before it is applied.
     */
    private fun setMeetingStatus(tv_meeting_status: TextView, text: String, color: Int) {
        tv_meeting_status.text = text
        tv_meeting_status.setTextColor(mContext.resources.getColor(color))
    }

}

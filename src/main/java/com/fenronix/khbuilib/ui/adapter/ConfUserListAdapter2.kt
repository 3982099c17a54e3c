/*
 * Binds each conference participant (IUser) into a list row, showing an avatar letter, the
 * nickname with a role suffix, mic and camera icons, hand-raise and share indicators, and a
 * background highlight. For remote peers with several cameras it also adds one sub-row per extra
 * device. Each bind of convert reads the conference mode, focus and selection from the ConfRoom
 * singleton. dealwithViewStatus turns a content's kind and paused or broadcast flags into an icon.
 * Sub-rows from dealWithMoreDev report clicks to the listener given to setOnUserItemClickListener
 * and then rebind their row, while whole-row clicks go through the base adapter's child-click
 * mechanism.
 */
package com.fenronix.khbuilib.ui.adapter

import android.content.Context
import com.fenronix.media.createLogger
import android.graphics.Color
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.fenronix.khbuilib.R
import com.fenronix.khbuilib.ui.ConfRoom
import com.fenronix.khbuilib.utils.FirstLetterUtils
import com.fenronix.media.IContent
import com.fenronix.media.IUser
import com.fenronix.media.ItemPeerDevice
import com.fenronix.media.LPeer
import com.fenronix.media.Logger
import com.fenronix.media.Peer
import com.fenronix.media.PeerDevice
import java.util.regex.Matcher
import java.util.regex.Pattern

/**
 * 会议用户列表适配器
 */
class ConfUserListAdapter2(datas: List<IUser>) : BaseQuickAdapter<IUser, BaseViewHolder>(R.layout.item_user_list_conf_user, datas) {

    /**
     * Set by setOnUserItemClickListener and read only by device sub-rows; if it is unset, a device
     * click still rebinds the row but notifies nobody.
     */
    private var userItemClickListener: OnUserItemClickListener? = null
    /**
     * Created on first use, so binding rows that never log costs nothing.
     */
    private val logger: Logger by lazy {
        this.createLogger()
    }

    /**
     * View lookups tolerate a null helper, but item is force-unwrapped at the isHost check, so a
     * null item throws there.
     */
    override fun convert(helper: BaseViewHolder?, item: IUser?) {
        val head = helper?.getView<TextView>(R.id.iv_head)
        val nickname = helper?.getView<TextView>(R.id.tv_nickname)

        val mVideo = helper?.getView<ImageView>(R.id.iv_video)

        val mSound = helper?.getView<ImageView>(R.id.iv_sound)

        //举手状态
        val handState = helper?.getView<ImageView>(R.id.ivHandState)

        ///多设备
        val llExtrasDevs = helper?.getView<LinearLayout>(R.id.ll_extras_devs)

        //共享
        val shareView = helper?.getView<ImageView>(R.id.iv_share)

        val linearLayout = helper?.getView<View>(R.id.linearLayout)

        // Either content may be null when the user has none; null always falls into the
        // disabled-icon branches below.
        val audioContent = item?.defaultAudioContent
        val videoContent = item?.defaultVideoContent
        head?.text = getFirstLabel(item?.iNickname)
        nickname?.text = item?.iNickname
        logger.debug("audio paused = ${audioContent?.paused()}   video paused = ${videoContent?.paused()}")

        // The free-mode and centralized-mode branches apply the same rule: the state icon from
        // dealwithViewStatus only when content exists and is not remotely paused, otherwise the
        // disabled icon.
        if (ConfRoom.getInstance().confIsFreeMode()) { //-- 自由模式
            if (audioContent != null && !audioContent.remotePaused()) {//远程开启
                dealwithViewStatus(mSound, audioContent)
            } else {//远程关闭
                mSound?.setImageResource(R.mipmap.user_list_item_menu_mic_disable)
            }
            if (videoContent != null && !videoContent.remotePaused()) {//远程开启
                dealwithViewStatus(mVideo, videoContent)
            } else {//远程关闭
                mVideo?.setImageResource(R.mipmap.user_list_item_menu_video_disable)
            }
        } else {//--集中模式
            if (audioContent != null && !audioContent.remotePaused()) {//开启
                dealwithViewStatus(mSound, audioContent)
            } else {//关闭
                mSound?.setImageResource(R.mipmap.user_list_item_menu_mic_disable)
            }

            if (videoContent != null && !videoContent.remotePaused()) {//开启
                dealwithViewStatus(mVideo, videoContent)
            } else {//关闭
                mVideo?.setImageResource(R.mipmap.user_list_item_menu_video_disable)
            }
        }

        // Focus takes precedence over selection, and any other row gets white; the color must be
        // set every bind because recycled rows would otherwise keep an old highlight.
        if (item is LPeer) {
            //-- 设置聚焦颜色
            val focusInfo = ConfRoom.getInstance().focusVideoInfo
            if (focusInfo?.peerId == item.id) {
                linearLayout?.setBackgroundColor(mContext.resources.getColor(R.color.focus_video_color))
            } else {//选中的视频
                val slected = ConfRoom.getInstance().selectVideoInfo
                if (slected?.peerId == item.id) {
                    linearLayout?.setBackgroundColor(mContext.resources.getColor(R.color.dialog_title_color))
                } else {
                    linearLayout?.setBackgroundColor(Color.WHITE)
                }
            }

        }

        //-- 举手状态
        handState?.visibility = View.GONE



        // Only remote Peer items can show the hand icon and device sub-rows; other users have both
        // cleared.
        if (item is Peer) {//远程用户
            //多设备
            val devList = mutableListOf<PeerDevice>()
            // A single-entry video list yields no sub-rows, and longer lists drop entries named
            // "Main Device". Example: [Main Device, Cam2, Cam3] gives two sub-rows, while [Cam2]
            // gives none, so dealWithMoreDev hides the container.
            if (item.peerAppData?.videoList != null && item.peerAppData?.videoList?.isNotEmpty() == true) {
                if (item.peerAppData?.videoList?.size != 1) {//解决默认设备Main Device多展示一份的问题
                    val vlist: Collection<PeerDevice> = item.peerAppData?.videoList!!.filter {
                        it.deviceName != "Main Device"
                    }
                    devList.addAll(vlist)
                }
            }
            dealWithMoreDev(devList, item, llExtrasDevs, helper)

            //-- 举手状态
            val appData = item.appData
            // The hand icon is hidden only when appData exists and raiseHandState is false; a null
            // appData shows it.
            if (appData != null && !appData.raiseHandState){
                handState?.visibility = View.GONE
            }else {
                handState?.visibility = View.VISIBLE
            }

            //-- 设置聚焦颜色
            val focusVideoInfo = ConfRoom.getInstance().focusVideoInfo
            if (focusVideoInfo?.peerId == item.id) {
                linearLayout?.setBackgroundColor(mContext.resources.getColor(R.color.focus_video_color))
            } else {//选中的视频
                val slected = ConfRoom.getInstance().selectVideoInfo
                if (slected?.peerId == item.id) {
                    linearLayout?.setBackgroundColor(mContext.resources.getColor(R.color.dialog_title_color))
                } else {
                    linearLayout?.setBackgroundColor(Color.WHITE)
                }
            }
        } else {
            // Cleared and hidden so a recycled row does not keep another peer's device sub-rows.
            llExtrasDevs?.removeAllViews()
            llExtrasDevs?.visibility = View.GONE
        }

        //优先级：主持人 > 共同主持人
        var titleStr: String = ""

        titleStr = buildString {
            append(titleStr)
            // A null item falls back to the id "userList" for the self check.
            append(if (ConfRoom.getInstance().isSelf(item?.getID() ?: "userList")) "(${mContext.resources.getString(R.string.local)} " else "")

        }
        titleStr = buildString {
            append(titleStr)
            append(when {
                item?.isOwner ?: false -> {
                    // The opening parenthesis is added here only when the local label has not
                    // already opened it.
                    if (titleStr.isEmpty())
                        "(${mContext.resources.getString(R.string.ow)} "
                    else
                        "${mContext.resources.getString(R.string.ow)} "
                }
                else -> ""
            })

        }
        if (titleStr.isEmpty()) {
            titleStr += "("
        }

        Log.v("khbactivity88888", "${item?.isJointHost}***${item?.isHost}***${item?.iNickname}")
        // Host wins over joint host; only one of the two labels is ever appended.
        if (item?.isHost!!) {
            titleStr += "${mContext.resources.getString(R.string.host)})"
        } else if (item.isJointHost) {//大会有共同主持人
            titleStr += "${mContext.resources.getString(R.string.joint_host)})"
        } else {
            titleStr += ")"
        }

        when {//没有任何身份时不显示括号
            // Only a user with no label at all produces "()", because every other path puts text
            // after "(", so the suffix is dropped entirely.
            titleStr.contains("()") ->
                titleStr = ""
        }
        head?.text = getFirstLabel(item?.iNickname)
        nickname?.text = "${item?.iNickname}$titleStr"

        if (item?.isShare == true) {
            shareView?.visibility = View.VISIBLE
        } else {
            shareView?.visibility = View.GONE
        }

        // Registers the row's linearLayout for the base adapter's child-click callback; device
        // sub-rows use their own listener instead.
        helper?.addOnClickListener(R.id.linearLayout)

    }

    /**
     * Uses matches(), so the whole string must be digits. "123" is true and "12a" is false, and an
     * empty string is true because "*" allows zero digits.
     */
    fun isNumeric(str: String): Boolean {
        val pattern: Pattern = Pattern.compile("[0-9]*")
        val isNum: Matcher = pattern.matcher(str)
        if (!isNum.matches()) {
            return false
        }
        return true
    }

    /**
     * Rebuilds every sub-row from scratch on each bind. With a non-empty list it also calls
     * uiIsOpened(true) on the user; an empty or null list clears and hides the container.
     */
    private fun dealWithMoreDev(videoList: MutableList<PeerDevice>?, item: IUser?, llExtrasDevs: LinearLayout?, helper: BaseViewHolder?) {
        if (videoList != null && videoList.isNotEmpty()) {
            item?.uiIsOpened(true)
            llExtrasDevs?.visibility = View.VISIBLE
            llExtrasDevs?.removeAllViews()
            for (pd in videoList) {
                // Pairs the device with the user's content whose app data deviceId matches; null
                // when no content carries that device.
                val content: IContent? = item?.contents?.firstOrNull { it ->
                    it.contentAppData?.deviceId == pd.deviceId
                }
                val mViewItem = ImageView(mContext)
                //video status
                if (ConfRoom.getInstance().confIsFreeMode()) {//-- 自由模式
                    if (content == null || content.remotePaused()) {//远程关闭
                        mViewItem.setImageResource(R.mipmap.user_list_item_menu_video_disable)
                    }
                } else {//--集中模式
                    if (content == null || content.remotePaused()) {//关闭
                        mViewItem.setImageResource(R.mipmap.user_list_item_menu_video_disable)
                    }
                }

                //一行展示
                val itemLL = RelativeLayout(mContext)
                // The row stretches to the container width, which lets the icon align right and
                // the name align left within it.
                val con = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)

                val lpIv = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
                lpIv.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                lpIv.topMargin = dip2px(mContext, 2.0f)
                lpIv.bottomMargin = dip2px(mContext, 2.0f)
                mViewItem.setBackgroundColor(0x00FF0099)//高位alpha为00，背景透明
                mViewItem.setPadding(dip2px(mContext, 10.0f), dip2px(mContext, 5.0f), dip2px(mContext, 10.0f), dip2px(mContext, 5.0f))

                //添加名称
                val lpTv = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
                lpTv.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
                lpTv.addRule(RelativeLayout.CENTER_VERTICAL)

                val tview = TextView(mContext)
                tview.setText(pd.deviceName)
                tview.setTextColor(Color.parseColor("#000000"))

                itemLL.addView(tview, lpTv)

                itemLL.addView(mViewItem, lpIv)
                llExtrasDevs?.addView(itemLL, con)

                //-- setTag
                val itemPeerDevice = ItemPeerDevice(pd, item!!)
                itemLL.tag = itemPeerDevice
                itemLL.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(cview: View) {
                        val tag = cview.tag
                        if (tag is ItemPeerDevice) {
                            userItemClickListener?.onClick(tag, "")
                            // Rebinds this row at its current adapter position so the icons
                            // reflect whatever the listener changed.
                            notifyItemChanged(helper!!.adapterPosition)
                        }
                    }
                })

                if (content != null && !content.remotePaused()) {
                    dealwithViewStatus(mViewItem, content)
                }

            }
        } else {
            llExtrasDevs?.removeAllViews()
            llExtrasDevs?.visibility = View.GONE
        }
    }

    /**
     * A null content leaves the view untouched, as does any kind other than "video" or "audio".
     */
    fun dealwithViewStatus(view: ImageView?, content: IContent?) {
        if (content == null) return

        // For video, broadcast outranks the local pause state, and the two pause arms together
        // cover every remaining case; audio has no broadcast icon.
        if (content.getIKind() == "video") {
            when {
                content.broadcast() -> {
                    view?.setImageResource(R.mipmap.user_list_item_menu_broadcast)//广播
                }
                content.localPaused() -> {
                    view?.setImageResource(R.mipmap.user_list_item_menu_video_closed)//关闭
                }
                !content.localPaused() -> {
                    view?.setImageResource(R.mipmap.user_list_item_menu_video_opened)//开启
                }
            }
        } else if (content.getIKind() == "audio") {//音频同理
            when {
                content.localPaused() -> {
                    view?.setImageResource(R.mipmap.user_list_item_menu_mic_closed)//关闭
                }
                !content.localPaused() -> {
                    view?.setImageResource(R.mipmap.user_list_item_menu_mic_opened)//开启
                }
            }
        }
    }

    /**
     * 获取NickName第一个字，作为用户头像名称
     */
    private fun getFirstLabel(str: String?): String {
        // Null or empty input returns an empty label. Otherwise the result is the uppercased
        // letter FirstLetterUtils gives for the first character, or "#" when it gives none.
        var label = ""
        if (str.isNullOrEmpty())
            return label
        else {
            label = "#"
            val temp: Char? = FirstLetterUtils.getFirstLetter(str[0])
            if (temp != null) label = temp.toString().uppercase()
        }
        return label
    }

    fun dip2px(context: Context, dipValue: Float): Int {
        val scale: Float = context.resources.displayMetrics.density
        // Adding 0.5 before truncation rounds to the nearest pixel. Example: 10dp at density 2.75
        // gives 27.5 + 0.5 = 28.
        return (dipValue * scale + 0.5f).toInt()
    }

    /**
     * Replaces any earlier listener, so only one receives device clicks.
     */
    fun setOnUserItemClickListener(userItemClickListener: OnUserItemClickListener) {
        this.userItemClickListener = userItemClickListener
    }
}

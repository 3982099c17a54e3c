/*
 * Binds a list of conference users to rows that each show a first-letter badge, the nickname with
 * a role suffix, mic and camera icons, a share icon, and one extra row per additional device.
 * BaseQuickAdapter calls convert for each bound row. convert reads the user's default audio and
 * video content and picks icons by remote and then local pause state; dealWithMoreDev does the
 * same for each extra content. Taps on extra-device rows go to the listener set through
 * setOnUserItemClickListener, and then the row is redrawn.
 */
package com.fenronix.khbuilib.ui.adapter

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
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
import com.fenronix.media.Logger

/**
 * Each row is inflated from item_user_list_conf_user; the user list is handed straight to the base
 * adapter.
 */
class ConfUserListAdapter(datas: List<IUser>) : BaseQuickAdapter<IUser, BaseViewHolder>(R.layout.item_user_list_conf_user, datas) {

    /**
     * Stays null until setOnUserItemClickListener is called; it is only invoked from the
     * extra-device rows built in dealWithMoreDev.
     */
    private var userItemClickListener: OnUserItemClickListener? = null

    private val logger: Logger by lazy { Logger("ConfUserListAdapter") }

    /**
     * Rebinds every view in the row, so a recycled holder never keeps the icons or the
     * extra-device rows of an earlier user.
     */
    override fun convert(helper: BaseViewHolder?, item: IUser?) {
        val mIvHeadPhoto = helper?.getView<TextView>(R.id.iv_head)
        val mTvNickName = helper?.getView<TextView>(R.id.tv_nickname)
        val mIvVideo = helper?.getView<ImageView>(R.id.iv_video)
        val mIvmic = helper?.getView<ImageView>(R.id.iv_sound)

        val mLlExtrasVices = helper?.getView<LinearLayout>(R.id.ll_extras_devs)

        val mImgShare = helper?.getView<ImageView>(R.id.iv_share)

        val linearLayout = helper?.getView<View>(R.id.linearLayout)


        val audio = item?.defaultAudioContent
        val video = item?.defaultVideoContent

        //在昵称前加上首字母索引
        mIvHeadPhoto?.text = getFirstLabel(item?.iNickname)
        mTvNickName?.text = item?.iNickname

        logger.debug("audio paused = ${audio?.paused()}   video paused = ${video?.paused()}")
        // In free mode and otherwise, the same rule applies: remotely paused or missing content
        // shows the disabled icon, and anything else shows its local state.
        if (ConfRoom.instance.confIsFreeMode()) {
            //自由模式



            if (audio != null && !audio.remotePaused()) {

                //设置本地mute之后的状态
                dealwithViewStatus(mIvmic, audio)
            } else {
                mIvmic?.setImageResource(R.mipmap.user_list_item_menu_mic_disable)
            }

            if (video != null && !video.remotePaused()) {
                //设置本地mute之后的状态
                dealwithViewStatus(mIvVideo, video)
            } else {
                mIvVideo?.setImageResource(R.mipmap.user_list_item_menu_video_disable)
            }
        } else {
            if (audio != null && !audio.remotePaused()) {

                //设置本地mute之后的状态
                dealwithViewStatus(mIvmic, audio)
            } else {
                mIvmic?.setImageResource(R.mipmap.user_list_item_menu_mic_disable)
            }

            if (video != null && !video.remotePaused()) {
                //设置本地mute之后的状态
                dealwithViewStatus(mIvVideo, video)
            } else {
                mIvVideo?.setImageResource(R.mipmap.user_list_item_menu_video_disable)
            }
        }

        //处理多设备
        val videoList = item?.extrasContents

        dealWithMoreDev(videoList, item, mLlExtrasVices,helper)

        // Builds a suffix such as "(<local> <owner> <host>)" from the resource strings; each part
        // that applies adds its word, and only the first part adds the opening bracket.
        var finalStr = ""
        finalStr += if (ConfRoom.instance.isSelf(item?.id ?: "userList")) {
            "(${mContext.resources.getString(R.string.local)} "
        } else {
            ""
        }
        finalStr += if (item?.isOwner ?: false) {
            if (finalStr.isEmpty()) {
                "(${mContext.resources.getString(R.string.ow)} "
            } else {
                "${mContext.resources.getString(R.string.ow)} "
            }
        } else {
            ""
        }
        // No local or owner part was added, so the bracket has to open here before the host part
        // closes it.
        if (finalStr.isEmpty()) {
            finalStr += "("
        }

        finalStr += if (item?.isHost!!) {
            "${mContext.resources.getString(R.string.host)})"
        } else if (item?.isJointHost!!) {
            "${mContext.resources.getString(R.string.joint_host)})"
        } else {
            ")"
        }



        // When the user is not local, not owner, not host and not joint host, the suffix is just
        // "()" and is dropped; for example, a plain remote user shows only the nickname.
        if (finalStr.contains("()")) finalStr = ""

        mIvHeadPhoto?.text = getFirstLabel(item?.iNickname)
        mTvNickName?.text = "${item?.iNickname}" + finalStr

        // The share icon shows only while the user's isShare flag is set; GONE keeps a recycled
        // row from holding the space.
        if (item!!.isShare) {
            mImgShare?.visibility = View.VISIBLE
        } else {
            mImgShare?.visibility = View.GONE
        }

        //添加item点击事件
        helper?.addOnClickListener(R.id.linearLayout)
    }



    //处理多设备
    private fun dealWithMoreDev(videoList: List<IContent>?, item: IUser?, mLlExtrasVices: LinearLayout?, helper: BaseViewHolder?) {
        // A null or empty list hides the container and clears it; otherwise the user is marked
        // opened and the container is rebuilt from scratch.
        if (videoList != null && !videoList.isEmpty()) {
            item?.uiIsOpened(true)
            mLlExtrasVices?.visibility = View.VISIBLE
            // Old child rows are removed first, because the holder may be reused and would
            // otherwise pile up rows.
            mLlExtrasVices?.removeAllViews()
            for (peerDevice in videoList) {
                val mIvVideo1 = ImageView(mContext)
                if (ConfRoom.instance.confIsFreeMode()) {
                    // The disabled icon is set only for remotely paused content; for other
                    // content, dealwithViewStatus sets the icon after the row is attached.
                    if (peerDevice == null || peerDevice.remotePaused()) {
                        mIvVideo1.setImageResource(R.mipmap.user_list_item_menu_video_disable)
                    }
                } else {
                    if (peerDevice == null ||peerDevice.remotePaused()) {
                        mIvVideo1.setImageResource(R.mipmap.user_list_item_menu_video_disable)
                    }
                }

                val itemLL = RelativeLayout(mContext)
                val itemLP = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                val iconLP = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                iconLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                iconLP.topMargin = dip2px(mContext,2f)
                iconLP.bottomMargin = dip2px(mContext,2f)

                var colorInt : Int = 0xFF0099;
                mIvVideo1.setBackgroundColor(colorInt)
                mIvVideo1.setPadding(dip2px(mContext,10f), dip2px(mContext,5f), dip2px(mContext,10f), dip2px(mContext,5f))
                val tvLP = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                tvLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
                tvLP.addRule(RelativeLayout.CENTER_VERTICAL)
                val textView = TextView(mContext)
                // A missing app data or device name shows an empty label.
                val str = peerDevice.contentAppData?.deviceName
                textView.text = if (str !=null) str else ""
                textView.setTextColor(Color.parseColor("#000000"))

                itemLL.addView(textView, tvLP)
                itemLL.addView(mIvVideo1, iconLP)
                mLlExtrasVices?.addView(itemLL, itemLP)
                // The content is stored as the row's tag, so the click handler reads it back from
                // the clicked view.
                itemLL.setTag(peerDevice)
                itemLL.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(cview: View) {
                        val tag = cview.getTag()
                        if (tag is IContent) {
                            userItemClickListener?.onClick(tag, "")

                            // The row is rebound after the listener runs, so the icons pick up any
                            // state the listener changed.
                            notifyItemChanged(helper!!.adapterPosition)
                        }
                    }
                })
                if (peerDevice != null && !peerDevice.remotePaused()) {
                    dealwithViewStatus(mIvVideo1, peerDevice)
                }
            }
        } else {
            mLlExtrasVices?.removeAllViews()
            mLlExtrasVices?.visibility = View.GONE


        }
    }

    /**
     * For video, broadcast wins over local pause; for audio, only local pause counts. Content of
     * any other kind, or null content, leaves the icon unchanged.
     */
    fun dealwithViewStatus(view: ImageView?,content: IContent?) {
        if (content?.iKind == "video" ) {
            if( content!!.broadcast()) {
                view?.setImageResource(R.mipmap.user_list_item_menu_broadcast)
            } else if (content!!.localPaused()) {
                view?.setImageResource(R.mipmap.user_list_item_menu_video_closed)
            } else if(content!!.localPaused() == false){
                view?.setImageResource(R.mipmap.user_list_item_menu_video_opened)
            }
        } else if (content?.iKind == "audio") {
            if( content!!.localPaused()) {
                view?.setImageResource(R.mipmap.user_list_item_menu_mic_closed)
            } else if(content!!.localPaused() ==false){
                view?.setImageResource(R.mipmap.user_list_item_menu_mic_opened)
            }
        }
    }

    /**
     * Returns "" for an empty name. Otherwise it returns the uppercased letter FirstLetterUtils
     * gives for the first character, or "#" when it gives null.
     */
    private fun getFirstLabel(str: String?): String {
        if (str?.length!! < 1) return ""
        var asSin: String? = "#"
        val lable = FirstLetterUtils.getFirstLetter(str[0])
        if (lable != null) {
            asSin = lable.toString()
            asSin = (asSin as String?)!!.uppercase()
        }

        return asSin!!
    }


    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating; for example, 5 dip at density
     * 2.75 gives 13.75 + 0.5 = 14.25, which becomes 14.
     */
    fun dip2px(context: Context, dipValue: Float): Int {
        val scale = context.resources.displayMetrics.density
        return (dipValue * scale + 0.5f).toInt()
    }

    /**
     * Replaces any earlier listener; it only takes effect for extra-device rows clicked after this
     * call.
     */
    fun setOnUserItemClickListener(userItemClickListener: OnUserItemClickListener) {
        this.userItemClickListener = userItemClickListener
    }
}

/*
 * Fills each conference user's list row with an avatar initial, the nickname plus a host/local
 * suffix, a share marker, and video and audio status icons. In each of the user's peer video and
 * audio device lists, the first device drives a fixed icon in the row. Every further device gets
 * an ImageView added to a collapsible strip. That view is tagged with the matching extra content,
 * so tapping it passes that content to the registered listener. Tapping the row flips the user's
 * opened flag and the strip's visibility together, and dealwithViewStatus turns a content's kind
 * and paused state into the icon shown.
 */
package com.fenronix.khbuilib.ui.adapter

import android.content.Context
import com.fenronix.media.createLogger
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.fenronix.khbuilib.R
import com.fenronix.khbuilib.ui.ConfRoom
import com.fenronix.khbuilib.utils.FirstLetterUtils
import com.fenronix.media.IContent
import com.fenronix.media.IUser
import com.fenronix.media.PeerAppData
import com.fenronix.media.Logger

class ConfUserListConsumerAdapter(datas: List<IUser>) :
    BaseQuickAdapter<IUser, BaseViewHolder>(R.layout.item_user_list_conf_user, datas) {
    /**
     * Stays null until setOnUserItemClickListener is called; until then, taps on the extra-device
     * icons have no effect.
     */
    private var userItemClickListener: OnUserItemClickListener? = null
    private var nums: Int = 2
    private val logger: Logger by lazy { createLogger() }

    /**
     * Runs on every bind, and row views are recycled, so any icon or visibility not set here can
     * still show a previous user's state.
     */
    override fun convert(helper: BaseViewHolder?, item: IUser?) {
        val headTextView = helper?.getView<TextView>(R.id.iv_head)
        val userName = helper?.getView<TextView>(R.id.tv_nickname)
        val shareImageView = helper?.getView<ImageView>(R.id.iv_share)
        val videoImageView = helper?.getView<ImageView>(R.id.iv_video)
        val audioImageView = helper?.getView<ImageView>(R.id.iv_sound)
        val llExtrasDevs = helper?.getView<LinearLayout>(R.id.ll_extras_devs)

        val linearLayout = helper?.getView<View>(R.id.linearLayout)
        // Clicking the row toggles the row of extra devices
        linearLayout?.setOnClickListener {
            Toast.makeText(mContext, helper?.adapterPosition!!.toString(), Toast.LENGTH_SHORT).show()
            // No item while the row is being removed or laid out: the click is ignored.
            val citem = getItem(helper?.adapterPosition!!) ?: return@setOnClickListener
            // The branch treats the result of uiIsOpened(null) as the row's current state and then
            // stores the flipped value, keeping the flag and the strip's visibility in step; the
            // !! throws if that result is null.
            if (citem?.uiIsOpened(null)!!) {
                llExtrasDevs?.visibility = View.GONE
                citem?.uiIsOpened(false)
            } else {
                llExtrasDevs?.visibility = View.VISIBLE
                citem?.uiIsOpened(true)


            }

        }
        // A user without app data gets empty device lists, so the row is still filled.
        val peerAppData = item?.getPeerAppData() ?: PeerAppData()

        if (peerAppData != null) {
            val videoList = peerAppData.videoList
            val audioList = peerAppData.audioList

            // Example: a user with two video devices and one audio device gets one extra video
            // icon, and the strip starts expanded with the opened flag set to true.
            if (videoList.size > 1 || audioList.size > 1) {
                item?.uiIsOpened(true)
                llExtrasDevs?.visibility = View.VISIBLE
            }
            // The strip is rebuilt on each bind: cleared once, then an icon per extra device.
            llExtrasDevs?.removeAllViews()
            // Index 0 is the main camera, shown in the fixed video icon from the user's default
            // video content; the disabled icon is used when there is none.
            videoList.forEachIndexed { index, peerDevice ->

                if (index == 0) {
                    val video = item?.getDefaultVideoContent()
                    if (video == null) {

                        videoImageView?.setImageResource(R.mipmap.user_list_item_menu_video_disable)
                    } else {
                        dealwithViewStatus(
                            videoImageView,
                            video
                        )
                    }
                } else {
                    // Links a peer device to a content by comparing device ids from the content's
                    // app data; the first match wins, and no match leaves the icon disabled.
                    val deviceConsumer =
                        item?.getExtrasContents()
                            ?.firstOrNull {
                                it.getContentAppData()?.deviceId == peerDevice.deviceId
                            }

                    var view = ImageView(mContext)
                    if (deviceConsumer == null) {
                        view.setImageResource(R.mipmap.user_list_item_menu_video_disable)
                    }


                    val layoutParams = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                    layoutParams.gravity = Gravity.RIGHT

                    // Margins and padding are given in dp and converted for the screen through
                    // dip2px below.
                    layoutParams.topMargin = dip2px(mContext, 2f)
                    layoutParams.bottomMargin = dip2px(mContext, 2f)
                    view.setBackgroundColor(0xFF0099)
                    // The tag carries the content to the click handler; an unmatched device has a
                    // null tag, so tapping it does nothing.
                    view.tag = deviceConsumer
                    view.setPadding(dip2px(mContext, 10f), 0, dip2px(mContext, 10f), 0)
                    llExtrasDevs?.addView(view, layoutParams)

                    view.setOnClickListener { cview ->
                        cview.tag?.let {

                            if (it is IContent) {
                                userItemClickListener?.onClick(it, "")
                            }


                        }

                    }


                    // Applied after the view is added, so a matched content replaces the disabled
                    // look with its opened or closed icon.
                    if (deviceConsumer != null) {
                        dealwithViewStatus(view, deviceConsumer)
                    }

                }


            }

            // Mirrors the video loop, using the default audio content for index 0 and mic icons
            // for the extra devices.
            audioList.forEachIndexed { index, peerDevice ->

                if (index == 0) {
                    val audio = item?.getDefaultAudioContent()
                    if (audio == null) {

                        audioImageView?.setImageResource(R.mipmap.user_list_item_menu_mic_disable)
                    } else {
                        dealwithViewStatus(
                            audioImageView,
                            audio
                        )

                    }
                } else {
                    val deviceConsumer =
                        item?.getExtrasContents()
                            ?.firstOrNull {
                                it.getContentAppData()?.deviceId == peerDevice.deviceId
                            }

                    var view = ImageView(mContext)
                    if (deviceConsumer == null) {
                        view.setImageResource(R.mipmap.user_list_item_menu_mic_disable)
                    }
                    val layoutParams = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                    layoutParams.gravity = Gravity.RIGHT
                    layoutParams.topMargin = dip2px(mContext, 2f)
                    layoutParams.bottomMargin = dip2px(mContext, 2f)
                    view.setPadding(dip2px(mContext, 10f), 0, dip2px(mContext, 10f), 0)
                    view.setBackgroundColor(0xFF0099)
                    view.tag = deviceConsumer
                    llExtrasDevs?.addView(view, layoutParams)

                    view.setOnClickListener { cview ->
                        cview.tag?.let {

                            if (it is IContent) {
                                userItemClickListener?.onClick(it, "")
                            }


                        }

                    }
                    if (deviceConsumer != null) {
                        dealwithViewStatus(view, deviceConsumer)
                    }
                }

            }

            // An empty list never reaches the loop's index 0 branch, so the default content still
            // has to set the fixed icon here.
            if (videoList.size == 0) {
                val video = item?.getDefaultVideoContent()
                if (video == null) {

                    videoImageView?.setImageResource(R.mipmap.user_list_item_menu_video_disable)
                } else {
                    dealwithViewStatus(
                        videoImageView,
                        video
                    )
                }
            }

            if (audioList.size == 0) {
                val audio = item?.getDefaultAudioContent()
                if (audio == null) {

                    audioImageView?.setImageResource(R.mipmap.user_list_item_menu_mic_disable)
                } else {
                    dealwithViewStatus(
                        audioImageView,
                        audio
                    )

                }
            }

            // A joint host gets the same host label as the host.
            var host = if (item?.isHost()!!) {
                mContext.resources.getString(R.string.host)
            } else if (item?.isJointHost()!!) {
                mContext.resources.getString(R.string.host)
            } else {
                ""
            }

            val id = item?.getID()
            val localUser = ConfRoom.getInstance().localUser
            // Examples: the local user who is host shows "(local,host)", a local non-host shows
            // "(local)", a remote host shows "(host)", and a remote non-host shows no suffix, with
            // each word taken from its string resource.
            if (id == localUser?.getID()) {
                if (host.isEmpty()) {
                    host =
                        "(" + mContext.resources.getString(R.string.local) + ")"
                } else {
                    host =
                        "(" + mContext.resources.getString(R.string.local) + "," + host + ")"
                }
            } else {
                if (host.isNotEmpty()) {
                    host = "($host)"
                }
            }


            // The !! throws if the nickname is null; an empty nickname gives an empty avatar
            // label.
            headTextView?.text = getFirstLabel(item?.getINickname()!!)
            userName?.text = "${item?.getINickname()}$host"


            if (item?.isShare()!!) {
                shareImageView?.visibility = View.VISIBLE
            } else {
                shareImageView?.visibility = View.GONE

            }



            // Lets the base adapter report taps on the fixed video and sound icons through its
            // child-click callback, apart from the strip's own listener.
            helper?.addOnClickListener(R.id.iv_video, R.id.iv_sound)

        }


    }


    /**
     * Picks the icon by kind and paused state. A null content, or a kind other than "video" or
     * "audio", leaves the image unchanged.
     */
    fun dealwithViewStatus(view: ImageView?, content: IContent?) {
        if (content?.getIKind() == "video") {
            if (content!!.paused()) {
                view?.setImageResource(R.mipmap.user_list_item_menu_video_closed)
            } else if (!content.paused()) {
                view?.setImageResource(R.mipmap.user_list_item_menu_video_opened)
            }
        } else if (content?.getIKind() == "audio") {
            if (content!!.paused()) {
                view?.setImageResource(R.mipmap.user_list_item_menu_mic_closed)
            } else if (!content.paused()) {
                view?.setImageResource(R.mipmap.user_list_item_menu_mic_opened)
            }
        }


    }

    /**
     * Builds the avatar label from the first character only: an empty name gives "", and a null
     * result from FirstLetterUtils gives "#".
     */
    private fun getFirstLabel(str: String): String {
        if (str.isEmpty()) return ""
        val temp = FirstLetterUtils.getFirstLetter(str[0])
        return temp?.toString()?.uppercase() ?: "#"
    }


    /**
     * Replaces any earlier listener; only one is kept.
     */
    fun setOnUserItemClickListener(userItemClickListener: OnUserItemClickListener) {

        this.userItemClickListener = userItemClickListener
    }


    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating. For example, 10dp at density
     * 2.0 gives 20.5, which becomes 20, and 2dp at density 1.75 gives 4.0, which becomes 4.
     */
    fun dip2px(context: Context, dipValue: Float): Int {
        val scale = context.resources.displayMetrics.density
        return (dipValue * scale + 0.5f).toInt()
    }


}

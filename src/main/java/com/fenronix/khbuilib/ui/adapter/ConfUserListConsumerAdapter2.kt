/*
 * Shows one row per IUser with a first-letter badge, the nickname, and icons for the user's video
 * and audio devices. In onBindViewHolder, the first entry of peerAppData's videoList and audioList
 * drives the row's fixed video and mic icons through defaultVideoContent and defaultAudioContent.
 * Each later entry adds a new ImageView to llExtrasDevs, matched by deviceId to an entry in
 * extrasContents. dealwithViewStatus picks every icon from the content's kind and paused state,
 * and dip2px converts the margins and padding to pixels. Tapping a row flips llExtrasDevs between
 * shown and hidden and stores the new state through uiIsOpened.
 */
package com.fenronix.khbuilib.ui.adapter

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.fenronix.khbuilib.R
import com.fenronix.khbuilib.utils.FirstLetterUtils
import com.fenronix.media.IContent
import com.fenronix.media.IUser

class ConfUserListConsumerAdapter2(
    var datas: List<IUser>,
    context: Context
) : RecyclerView.Adapter<VH>() {

    /**
     * Nullable, but every extra-device icon forces it with !!, so it must be non-null whenever a
     * row with more than one video or audio device is bound.
     */
    var mContext: Context? = context

    /**
     * The layout is inflated against parent for its layout params but not attached, because
     * RecyclerView attaches item views itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, type: Int): VH {
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_user_list_conf_user, parent, false)
        return VH(v)
    }

    override fun getItemCount(): Int {
        return datas.size
    }


    override fun onBindViewHolder(holder: VH, position: Int) {

        val item = datas[position]
        var linearLayout = holder.linearLayout

        // Reads the current open state from uiIsOpened(null), then hides or shows llExtrasDevs and
        // passes the opposite boolean back, so the state survives rebinding.
        linearLayout?.setOnClickListener {
            Toast.makeText(holder.linearLayout?.context, position.toString(), Toast.LENGTH_SHORT)
                .show()
            val citem = datas[position]
            val enter = citem?.uiIsOpened(null)!!
            if (enter) {
                holder.llExtrasDevs?.visibility = View.GONE
                citem?.uiIsOpened(false)
            } else {
                holder.llExtrasDevs?.visibility = View.VISIBLE
                citem?.uiIsOpened(true)
            }
        }

        // An empty or null nickname gives an empty badge; see getFirstLabel.
        holder.headTextView?.setText(getFirstLabel(item?.iNickname ?: null))
        holder.userName?.setText(item?.iNickname ?: null)
        val peerAppData = item?.peerAppData ?: null
        if (peerAppData != null) {

            val videoList = peerAppData.videoList
            val audioList = peerAppData.audioList
            // Holders are recycled, so the extras icons a previous user added are cleared first;
            // without this, icons would pile up on each bind.
            holder.llExtrasDevs?.removeAllViews()
            // Index 0 is the fixed video icon and the rest are extras; for example, a videoList of
            // three devices updates videoImageView and adds two ImageViews.
            for ((index, peerDevice) in videoList.withIndex()) {
                if (index == 0) {
                    val video = item?.defaultVideoContent ?: null
                    if (video == null) {
                        holder.videoImageView?.setImageResource(R.mipmap.user_list_item_menu_video_disable);
                    } else {
                        dealwithViewStatus(holder.videoImageView, video)
                    }

                } else {
                    val extraData = item?.extrasContents ?: null
                    // Picks the first extra content whose deviceId equals this device's; no match
                    // gives null, which leaves the disabled icon and a null tag.
                    val deviceConsumer =
                        extraData?.firstOrNull { it.contentAppData?.deviceId == peerDevice.deviceId } as IContent?
                    val view = ImageView(mContext!!)
                    if (deviceConsumer == null) {
                        view.setImageResource(R.mipmap.user_list_item_menu_video_disable)
                    }
                    val lp =
                        LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                        )
                    lp.gravity = Gravity.RIGHT
                    // With density 2.625, 2 dp becomes 5 px and 10 dp becomes 26 px (see dip2px).
                    lp.topMargin = dip2px(mContext!!, 2f)
                    lp.bottomMargin = dip2px(mContext!!, 2f)
                    view.setBackgroundColor(0xff0099)
                    view.tag = deviceConsumer
                    val padding = dip2px(mContext!!, 10f)
                    view.setPadding(padding, 0, dip2px(mContext!!, 10f), 0);
                    holder.llExtrasDevs?.addView(view, lp)
                    view.setOnClickListener { cview ->
                        cview.tag is IContent
                    }
                    // Only a matched content overrides the disabled icon with an opened or closed
                    // state.
                    if (deviceConsumer != null) dealwithViewStatus(view, deviceConsumer)


                }
            }


            for ((index, peerDevice) in audioList.withIndex()) {
                if (index == 0) {                                   // 第一个数据始终为用户持有数据

                    val audio = item?.defaultAudioContent ?: null
                    if (audio == null) {
                        holder.audioImageView?.setImageResource(R.mipmap.user_list_item_menu_mic_disable);
                    } else dealwithViewStatus(
                        holder.audioImageView,
                        audio
                    )

                } else {
                    val extraData = item?.extrasContents ?: null
                    val deviceConsumer =
                        extraData?.firstOrNull { it.contentAppData?.deviceId == peerDevice.deviceId } as IContent?
                    var linearLayout = holder.llExtrasDevs
                    // Audio extras force the container visible on bind, while video extras leave
                    // its visibility as it was.
                    linearLayout?.visibility = View.VISIBLE
                    val view = ImageView(mContext!!)
                    if (deviceConsumer == null) {
                        view.setImageResource(R.mipmap.user_list_item_menu_mic_disable)
                    }
                    val lp =
                        LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                        )
                    lp.gravity = Gravity.RIGHT
                    lp.topMargin = dip2px(mContext!!, 2f)
                    lp.bottomMargin = dip2px(mContext!!, 2f)
                    val padding = dip2px(mContext!!, 10f)
                    view.setPadding(padding, 0, dip2px(mContext!!, 10f), 0);
                    view.setBackgroundColor(0xff0099)
                    view.tag = deviceConsumer
                    holder.llExtrasDevs?.addView(view, lp)
                    view.setOnClickListener { cview ->
                        cview.tag is IContent
                    }
                    if (deviceConsumer != null) dealwithViewStatus(view, deviceConsumer)
                }
            }
        }
    }


    /**
     * "video" content maps paused to the closed camera icon and otherwise the opened one, and
     * "audio" does the same with mic icons. A null content or any other kind leaves the view's
     * image unchanged.
     */
    fun dealwithViewStatus(view: ImageView?, content: IContent?) {
        if (content?.iKind == "video") {
            if (content!!.paused()) {
                view?.setImageResource(R.mipmap.user_list_item_menu_video_closed);
            } else if (!content!!.paused()) {
                view?.setImageResource(R.mipmap.user_list_item_menu_video_opened);
            }
        } else if (content?.iKind ?: null == "audio") {

            if (content!!.paused()) {
                view?.setImageResource(R.mipmap.user_list_item_menu_mic_closed);
            } else if (!content!!.paused()) {
                view?.setImageResource(R.mipmap.user_list_item_menu_mic_opened);
            }
        }
    }


    /**
     * Null or empty input gives "". Otherwise FirstLetterUtils maps the first character and the
     * result is uppercased, with "#" kept when it returns null.
     */
    private fun getFirstLabel(str: String?): String {
        var first = "#"
        if (str == null || str.isEmpty()) {
            return ""
        }
        val temp = FirstLetterUtils.getFirstLetter(str[0])
        if (temp != null) {
            first = temp.toString().uppercase()

        }

        return first
    }


    /**
     * The 0.5 rounds positive results to the nearest pixel before toInt truncates; for example,
     * density 2.625 and 2 dp gives 5.25 + 0.5 = 5.75, so 5.
     */
    fun dip2px(context: Context , dipValue: Float): Int {
        val scale = context.resources.displayMetrics.density
        return (dipValue * scale + 0.5f).toInt()
    }
}

/*
 * Binds one video tile per VideoItem. The item's content, either a local Producer or a remote
 * Consumer, supplies the track, the mirror flag and the nickname shown in a CLVideoView. Taps on
 * the video view go to the base adapter's child-click listener.
 */
package com.fenronix.khbuilib.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.fenronix.media.createLogger
import com.chad.library.adapter.base.BaseViewHolder
import com.fenronix.khbuilib.R
import com.fenronix.khbuilib.ui.bean.VideoItem
import com.fenronix.media.Consumer
import com.fenronix.media.Producer
import com.fenronix.media.handlers.webRtc.CLVideoView

import org.webrtc.MediaStreamTrack

class VideoAdapter(datas: ArrayList<VideoItem>) :
    BaseQuickAdapter<VideoItem, BaseViewHolder>(R.layout.item_video, datas) {

    private val logger by lazy { createLogger() }
    private var mItemClickListener: OnVideoItemClickListener? = null

    override fun convert(helper: BaseViewHolder?, item: VideoItem?) {
        val iContent = item?.iContent
        val videoView = helper?.getView<CLVideoView>(R.id.mItemVideoView)
        var track: MediaStreamTrack? = null
        // A null item stops binding before any view is set; content that is neither a Producer nor
        // a Consumer leaves track null.
        if (item == null) return
        if (iContent is Producer) {
            track = iContent.track
        } else if (iContent is Consumer) {
            track = iContent.track
        }

        logger.debug("iContent = $iContent")
        logger.debug("track = $track")
        videoView?.setVideoTrack(track)
        videoView?.mirror = iContent?.mirror()!!
        videoView?.setContent(iContent)
        videoView?.setZOrder(1)
        if (iContent is Consumer) {
            // Every remote stream bound in this list asks for the "low" profile.
            iContent.setPreferredProfile("low")
        }


        var nickname = iContent?.user()?.iNickname
        helper?.setText(R.id.mItemNickName, nickname)
        helper?.addOnClickListener(R.id.mItemVideoView)

        // Only layout positions 0 to 4 resume content that was paused locally, passing its own
        // contentAppData; rows further down keep their state.
        if (helper != null && helper.layoutPosition < 5) {
            if (item.iContent?.localPaused() == true) {
                item.iContent?.resume(item.iContent?.contentAppData)
            }
        }
    }
}

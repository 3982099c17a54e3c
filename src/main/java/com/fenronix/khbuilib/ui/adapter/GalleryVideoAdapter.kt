/*
 * Lays out VideoItem entries as a grid of video tiles, each sized from the screen dimensions and
 * the item count. convert first sizes and borders each tile, then binds the item's Producer or
 * Consumer track to a CLVideoView11, requests a "low" profile for consumers and labels the tile. A
 * default image covers the video whenever the content is missing or paused. All refreshes go
 * through the synchronized notifyItemChange, where -99 requests a full data-set refresh.
 */
package com.fenronix.khbuilib.ui.adapter

import android.content.res.Configuration
import com.fenronix.media.createLogger
import android.graphics.drawable.GradientDrawable
import android.util.Log
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.fenronix.khbuilib.R
import com.fenronix.khbuilib.ui.bean.VideoItem
import com.fenronix.media.Consumer
import com.fenronix.media.Logger
import com.fenronix.media.Producer
import com.fenronix.media.handlers.webRtc.CLVideoView11

class GalleryVideoAdapter(datas: ArrayList<VideoItem>)
    : BaseQuickAdapter<VideoItem, BaseViewHolder>(R.layout.item_gallery_video, datas) {

    private val logger: Logger by lazy {
        createLogger()
    }

    /**
     * Sizing and the white 1 px border are applied before the null-item check, so even a null item
     * gets a correctly sized tile.
     */
    override fun convert(helper: BaseViewHolder?, item: VideoItem?) {
        val datass = data
        logger.debug("convert datass size = ${datass.size}")
        val iContent = item?.iContent
        val videoView = helper?.getView<CLVideoView11>(R.id.mItemGridVideoView)
        val igvRootView = helper?.getView<View>(R.id.igvRootView)
        val defaultImg = helper?.getView<View>(R.id.itemDefaultImage)
        val drawable = GradientDrawable()
        drawable.setStroke(1, 0xFFFFFFFF.toInt())
        igvRootView?.setBackgroundDrawable(drawable)
        val layoutP = igvRootView?.layoutParams
        val sizeP = getItemHeight()
        layoutP?.width = sizeP.first
        layoutP?.height = sizeP.second
        if (igvRootView != null) {
            igvRootView.layoutParams = layoutP
        }

        if (item == null) {
            return
        }
        // Only Producer and Consumer carry a track, so any other content, or none, binds a null
        // track.
        val track = when (iContent) {
            is Producer -> iContent.track
            is Consumer -> iContent.track
            else -> null
        }
        logger.debug("iContent = $iContent")
        logger.debug("track = $track")


        videoView?.mirror = iContent?.mirror() ?: false
        videoView?.setContent(iContent)
        videoView?.setVideoTrack(track)
        videoView?.setZOrder(1)
        if (iContent is Consumer) {
            // Only remote consumers are asked for the "low" profile, which keeps many small tiles
            // on the lighter stream.
            iContent.setPreferredProfile("low")
        }

        // Falls back to the item's own user when the content has no user. A null deviceName still
        // prints in the template, so "Ann" gives "Ann-null".
        val iNickname = iContent?.user()?.iNickname ?: item.user?.iNickname
        helper?.setText(R.id.mItemNickName, "$iNickname-${iContent?.contentAppData?.deviceName}")
        // Registers these child ids for the base adapter's child-click callback instead of setting
        // listeners directly.
        helper?.addOnClickListener(R.id.mItemVideoView, R.id.igvRootView)
        logger.debug("convert item position = ${helper?.adapterPosition} localPause = ${iContent?.localPaused()} remotePause = ${iContent?.remotePaused()}")
        // A null or paused content shows the default image over the video.
        if (iContent != null && !iContent.paused()) {
            defaultImg!!.visibility = View.GONE

        } else {
            defaultImg!!.visibility = View.VISIBLE
        }
    }

    /**
     * -1 is MATCH_PARENT. One item fills the screen, and two items in landscape split the width.
     * Anything else is full width and half the screen height, so a 1080x2340 portrait screen gives
     * (-1, 1170).
     */
    fun getItemHeight(): Pair<Int, Int> {
        Log.i("GalleryVideoAdapter"," getItemHeight =  ")
        val resources = mContext.resources
        val w = resources.displayMetrics.widthPixels
        val h = resources.displayMetrics.heightPixels
        val orientation = resources.configuration.orientation
        return when {
            itemCount == 1 -> Pair(-1, -1)
            itemCount == 2 && orientation != Configuration.ORIENTATION_PORTRAIT -> Pair(w / 2, -1)
            else -> Pair(-1, h / 2)
        }
    }

    fun notifyDataSetChange() {
        notifyItemChange(-99)
    }

    @Synchronized
    fun notifyItemChange(index: Int) {
        if (index == -99) {
            notifyDataSetChanged()
        } else {
            notifyItemChanged(index)
        }
    }
}

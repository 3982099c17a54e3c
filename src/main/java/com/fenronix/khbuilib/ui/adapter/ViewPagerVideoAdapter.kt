/*
 * Runs a ViewPager adapter that creates one VideoWidget per page position but fills only the page
 * at currentPosition, with one to four video tiles. instantiateItem and destroyItem keep
 * viewsCache keyed by position. setOnePageData clears the previous page, builds tiles through
 * getVideoItemView and records each tile with its item in mCurrentPageList. As an Observer, update
 * refreshes or removes tiles on that same page for Updater actions 3 and 4, and
 * updateActiveSpeaker recolors tile borders. Callers must set currentPosition to an already
 * instantiated position before calling setOnePageData, or no tiles appear.
 */
package com.fenronix.khbuilib.ui.adapter

import android.content.Context
import com.fenronix.media.createLogger
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import com.fenronix.khbuilib.center.Updater
import com.fenronix.khbuilib.center.VideoDisplayProcessingCenter.VideoDisplayItem
import com.fenronix.khbuilib.ui.widget.VideoItemView
import com.fenronix.khbuilib.ui.widget.VideoWidget
import com.fenronix.media.Consumer
import com.fenronix.media.IUser
import com.fenronix.media.Logger
import com.fenronix.media.handlers.webRtc.CLVideoView11
import java.util.Observable
import java.util.Observer

class ViewPagerVideoAdapter : PagerAdapter(), Observer {

    private val logger: Logger by lazy { createLogger() }

    /**
     * Holds only the pages the pager has currently instantiated, because destroyItem removes each
     * entry when its page goes away.
     */
    private var viewsCache: HashMap<Int, VideoWidget>? = HashMap()

    public var currentPosition = 0

    private var mVideoItemViewCache: ArrayList<VideoItemView>? = null

    private var mCurrentViewGroup: VideoWidget? = null

    /**
     * Maps each tile on the current page to the item it shows. update and updateActiveSpeaker find
     * tiles only through this map.
     */
    private var mCurrentPageList: HashMap<VideoItemView, VideoDisplayItem> = HashMap(4)

    val currentPageList:HashMap<VideoItemView, VideoDisplayItem>
        get() {
            return mCurrentPageList
        }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        // Each page object is the VideoWidget returned from instantiateItem, so an equality check
        // is enough.
        return view == obj
    }


    override fun getCount(): Int {
        // The huge count lets the pager scroll almost without end. Positions are keys into
        // viewsCache, not indexes into any data list.
        return Int.MAX_VALUE
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val context = container.context
        val frameLayout = VideoWidget(context)
        frameLayout.setOnClickListener {
            mItemViewOnClickListener?.onClick(it)
        }
        // A value of -1 is MATCH_PARENT, so the page fills the pager in both directions.
        container.addView(frameLayout, -1, -1)
        viewsCache?.put(position, frameLayout)


        return frameLayout
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        logger.debug("destroyItem position = $position destroyItem")
        if (obj is View) {
            viewsCache?.remove(position)
            container.removeView(obj)
        }
    }

    fun getItemByPosition(position: Int): VideoWidget? {

        return viewsCache?.get(position)
    }

    fun clearCurrentPage() {
        mCurrentPageList.clear()
        // With no current page the count is 0 and the loop is skipped.
        val childCount = mCurrentViewGroup?.childCount ?: 0
        for (i in 0 until childCount) {
            val child = mCurrentViewGroup?.getChildAt(i)
            if (child is VideoItemView) {
                // Consumer content is paused before it is detached, so it stops while its tile is
                // off screen.
                child.currentSurfaceView?.content?.apply {
                    if(this is Consumer){
                        pause(this.contentAppData)
                    }
                }

                child.currentSurfaceView?.videoTrack = null
                child.currentSurfaceView?.content = null
                child.removeAllViews()

            }
        }
        // Nulling the group stops later update calls from touching the old page until
        // setOnePageData assigns a new one.
        mCurrentViewGroup = null
        System.gc()
    }

    fun setOnePageData(pageList: ArrayList<VideoDisplayItem>) {
        logger.debug("setOnePageData")
        clearCurrentPage()
        // The result is null if that position was never instantiated or has been destroyed. The
        // page then stays empty, and mCurrentPageList is already cleared.
        mCurrentViewGroup = getItemByPosition(currentPosition)
        mCurrentViewGroup?.apply {
            // An empty list, or one with more than four items, leaves the widget's children as
            // they are and adds no map entries.
            if (pageList.size == 0 || pageList.size > 4) {
                return@apply
            }
            removeAllViews()
            val context = context ?:return@apply

            for (it in pageList) {
                val videoItemView: VideoItemView = getVideoItemView(context)

                // Resumes the content, the counterpart of the pause in clearCurrentPage.
                it.mIContent?.resume(it.mIContent?.contentAppData)
                videoItemView.currentTextView?.text = it.mUser.iNickname
                videoItemView.currentSurfaceView?.content = it.mIContent
                videoItemView.currentSurfaceView?.videoTrack = it.mIContent?.mediaTrack
                this.addView(videoItemView, -1, -1)
                // For example, three items give three tiles and three map entries.
                mCurrentPageList[videoItemView] = it
            }
        }


    }

    private fun getVideoItemView(context: Context): VideoItemView {
        var videoItemView: VideoItemView? = null
        // Reuse a cached item view that is not attached to any parent
        mVideoItemViewCache?.apply {
            for (i in this) {
                // A tile with no parent is on no page, so it can be reused.
                if (i.parent == null) {
                    videoItemView = i
                    return@apply
                }
            }
        }
        if (videoItemView != null) {
            return videoItemView!!
        } else {
            val videoItem = VideoItemView(context)
            val surfaceView = CLVideoView11(context)

            videoItem.addView(surfaceView, -1, -1)

            val mTextView = TextView(context)
            // Opaque white label text.
            mTextView.setTextColor(0xFFFFFFFF.toInt())
            mTextView.setTextSize(20F)
            // A value of -2 is WRAP_CONTENT. The label sits at the bottom, 30 px in from the edge.
            val layoutParam = RelativeLayout.LayoutParams(-2, -2)
            layoutParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.ALIGN_LEFT)
            layoutParam.leftMargin = 30
            layoutParam.bottomMargin = 30
            videoItem.addView(mTextView, layoutParam)

            mVideoItemViewCache?.add(videoItem)
            return videoItem
        }
    }

    private var mItemViewOnClickListener: View.OnClickListener? = null

    public fun setItemViewOnClickListener(listener: View.OnClickListener) {
        this.mItemViewOnClickListener = listener
    }

    override fun update(o: Observable?, arg: Any?) {
        logger.debug("update arg = $arg")
        // Other argument types are ignored, and actions 1 and 2 do nothing.
        if (arg !is Updater) return
        when (arg.action) {
            1 -> {
            }

            2 -> {
            }

            // Refresh the tile that shows the updated user, or fill an empty page with it
            3 -> {
                val uitem = arg.item
                if (!arg.needRefresh || uitem == null) {
                    return
                }

                // Returns when there is no current page.
                val childCount = mCurrentViewGroup?.childCount ?: return

                // An empty page is filled with the updated item as its only tile.
                if (childCount == 0) {
                    setOnePageData(arrayListOf(uitem))
                    return
                }

                for (i in 0 until childCount) {
                    val child = mCurrentViewGroup?.getChildAt(i)
                    if (child is VideoItemView) {
                        // Tiles that have no entry in the map are skipped.
                        val item = currentPageList.get(child) ?: continue

                        // Tiles are matched by user ID and rebound from the item already stored
                        // for that tile.
                        if (item.mUser.ID == arg.item?.mUser?.ID) {
                            child.currentTextView?.text = item.mUser.iNickname
                            child.currentSurfaceView?.content = item.mIContent
                            child.currentSurfaceView?.videoTrack = item.mIContent?.mediaTrack
                        }
                    }
                }
            }

            // Detach the item's video and drop its tile once the user is closed
            4 -> {
                val uitem = arg.item ?: return
                if (!arg.needRefresh)
                    return

                var videoItemView: VideoItemView? = null
                // Items are found by equality on the stored item. If several match, the last one
                // wins.
                for (item in currentPageList) {
                    if (item.value == uitem) {
                        videoItemView = item.key
                    }
                }

                // The video is detached whenever needRefresh is set, even if the user is still
                // open.
                videoItemView?.currentSurfaceView?.content = null
                videoItemView?.currentSurfaceView?.videoTrack = null

                // Only a closed user's tile is removed from the page and from the map.
                if (!uitem.mUser.isClosed)
                    return

                currentPageList.remove(videoItemView)
                videoItemView?.let {
                    it.currentTextView?.text = null
                }
                mCurrentViewGroup?.removeView(videoItemView)

                mCurrentViewGroup?.requestLayout()
            }
        }
    }

    fun updateActiveSpeaker(activeSpeaker: IUser?) {
        for(videoItem in mCurrentPageList){
            // The active speaker gets a green border and every other tile a white one.
            if(videoItem.value.mUser.ID == activeSpeaker?.ID){
                videoItem.key.currentSurfaceView?.setBorderColor(0xFF00FF00.toInt())
            }else{
                videoItem.key.currentSurfaceView?.setBorderColor(0xFFFFFFFF.toInt())
            }
        }
    }

}

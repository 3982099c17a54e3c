/*
 * Shows video in landscape as a paged carousel: a ViewPager backed by ViewPagerVideoAdapter, with
 * VideoDisplayProcessingCenter supplying one page of items at a time. switch_ registers the
 * adapter as an observer of the center and loads the first page; dealWithContent, userJoin and
 * userLeave then add or remove items in the center. While a drag is in progress, every Consumer on
 * the current page is paused. When the scroll settles on a new position, the next or previous page
 * is requested; otherwise the paused content resumes. clear empties the adapter, ends the center
 * and drops its observers.
 */
package com.fenronix.khbuilib.ui.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View

import androidx.viewpager.widget.ViewPager

import com.fenronix.khbuilib.R
import com.fenronix.khbuilib.center.VideoDisplayProcessingCenter
import com.fenronix.khbuilib.ui.adapter.ViewPagerVideoAdapter
import com.fenronix.khbuilib.ui.widget.MyViewPager
import com.fenronix.khbuilib.ui.wm.KHBVideoView
import com.fenronix.khbuilib.ui.wm.LocalClickListener
import com.fenronix.media.Consumer
import com.fenronix.media.IContent
import com.fenronix.media.IUser
import com.fenronix.media.Logger
import com.fenronix.media.handlers.dcenter.bean.FocusVideoInfo

import java.util.ArrayList
import java.util.HashMap

class LandscapeGalleryView(isBack: Boolean, context: Context) : KHBVideoView {
    private var mContext: Context = context

    private val logger: Logger by lazy {
        Logger("LandscapeGalleryView")
    }
    private val mLayoutInflater: LayoutInflater by lazy {
        LayoutInflater.from(mContext)
    }
    private val mRootView: View by lazy {
        mLayoutInflater.inflate(R.layout.item_video_mode_l_gallery, null, false)
    }
    private val mVideoAdapter: ViewPagerVideoAdapter by lazy {
        ViewPagerVideoAdapter()
    }
    private var isBack: Boolean = false
    private var mVideoDealCenter: VideoDisplayProcessingCenter = VideoDisplayProcessingCenter()
    /**
     * Last value passed to onActiveSpeaker; setViewShow applies it again to each newly loaded
     * page.
     */
    private var currentActiveSpeaker: IUser? = null
    init {
        this.isBack = isBack
        initView()
    }

    override fun focusVideo(focusVideoInfo: FocusVideoInfo, video: IContent) {

    }

    private fun initView() {
        mVideoAdapter?.setItemViewOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View) {
                mLocalClickListener?.onClick(it)
            }
        })
        mRootView.findViewById<MyViewPager>(R.id.vmgVPVideo).adapter = mVideoAdapter
        // Starting at Int.MAX_VALUE / 2 (1073741823) leaves room to swipe in either direction, and
        // the adapter is given the same position so it agrees with the pager.
        val currentI = Int.MAX_VALUE / 2
        mRootView.findViewById<MyViewPager>(R.id.vmgVPVideo).setCurrentItem(currentI)
        mVideoAdapter.setCurrentPosition(currentI)
        mRootView.findViewById<MyViewPager>(R.id.vmgVPVideo).addOnPageChangeListener(object :
            ViewPager.OnPageChangeListener {
            private var mCurrentState = 0
            private var mLastPosition = 0
            private var mCurrentSelectedPosition = 0//触摸时的
            override fun onPageSelected(position: Int) {
                logger.debug("onPageSelected position = $position")
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
                logger.debug("onPageScrolled position = $position  positionOffset = $positionOffset  positionOffsetPixels = $positionOffsetPixels")
                // While scrolling, position is the leftmost visible page, so once the pager
                // settles this holds the page it rested on.
                mCurrentSelectedPosition = position;
            }

            override fun onPageScrollStateChanged(state: Int) {
                logger.debug("onPageScrollStateChanged state = $state mCurrentSelectedPosition = $mCurrentSelectedPosition mLastPosition = $mLastPosition")
                mCurrentState = state
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    // Records where the drag began so the idle state can tell whether the page
                    // changed; only Consumer instances on the current page are paused.
                    mLastPosition = mCurrentSelectedPosition
                    mVideoAdapter.currentPageList.forEach {
                        if (it.value.mIContent is Consumer) {
                            (it.value.mIContent as Consumer).pause((it.value.mIContent as Consumer).ContentAppData)
                        }
                    }
                }
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    // Example: a drag from 1073741823 that settles on 1073741824 gives isNext true
                    // and loads the next page. Settling back on 1073741823 resumes each non-null
                    // content instead of reloading.
                    if (mLastPosition != mCurrentSelectedPosition) {
                        setViewShow(
                            mCurrentSelectedPosition,
                            mCurrentSelectedPosition > mLastPosition
                        )
                    } else {
                        mVideoAdapter.currentPageList.forEach {
                            val content = it.value.mIContent
                            if (content != null) {
                                content.resume(content.ContentAppData)
                            }
                        }
                    }
                }
            }

        })
    }

    /**
     * Moves the adapter to position, asks the center for the following or preceding page according
     * to isNext, and then applies the stored active speaker to that page.
     */
    private fun setViewShow(position: Int, isNext: Boolean) {
        logger.debug("setViewShow position = $position")
        mVideoAdapter.setCurrentPosition(position)
        val pageList = mVideoDealCenter.getVideoOnePage(isNext)
        mVideoAdapter.setOnePageData(pageList)
        mVideoAdapter.updateActiveSpeaker(currentActiveSpeaker)
    }

    override fun isBack(isBack: Boolean) {

    }

    override fun view(): View {
        return mRootView
    }

    /**
     * Open content that is paused is resumed, and closing content that is not closed is paused.
     * Then only the "video" kind is added to or removed from the center; "audio" and any other
     * kind leave the display untouched.
     */
    override fun dealWithContent(content: IContent?, isOpen: Boolean, isJoin: Boolean) {
        if (content == null) return
        logger.debug("dealWithContent content = ${content.ID}   user = ${content.user()}")
        if (isOpen) {
            if (content.paused()) {
                content.resume(content.ContentAppData)
            }
        } else {
            if (!content.closed()) {
                content.pause(content.ContentAppData)
            }
        }
        when (content.iKind) {
            "video" -> {
                if (!isOpen) {
                    mVideoDealCenter.removeVideo(content)
                } else {
                    mVideoDealCenter.addDisplayItem(content)
                }
            }
            "audio" -> {

            }
        }
    }

    override fun removeContent(content: IContent) {

    }

    private var mLocalClickListener: LocalClickListener? = null
    override fun setOnLocalClickListener(listener: LocalClickListener) {
        mLocalClickListener = listener
    }

    override fun clear() {
        mVideoAdapter.clearCurrentPage()
        mVideoDealCenter.clearAndEnd()
        // This removes the adapter that switch_ registered, so switch_ must run again before
        // center changes reach the adapter.
        mVideoDealCenter.deleteObservers()
    }

    override fun switch_(
        users: HashMap<String, IUser>,
        datas: ArrayList<IContent>
    ) {
        // Registers the adapter, resets the center and fills it from users and datas, then loads
        // the first page in the forward direction.
        mVideoDealCenter.addObserver(mVideoAdapter)
        mVideoDealCenter.clear()
        mVideoDealCenter.addDisplayItem(users, datas)
        val pageList = mVideoDealCenter.getVideoOnePage(true)
        mVideoAdapter.setOnePageData(pageList)
    }

    override fun setToolMenuState(isShow: Boolean) {

    }

    override fun refreshUI() {

    }

    override fun onActiveSpeaker(activeSpeaker: IUser?) {
        currentActiveSpeaker = activeSpeaker
        // The speaker is stored as well as forwarded so a later page turn in setViewShow can apply
        // it again.
        mVideoAdapter?.apply {
            updateActiveSpeaker(activeSpeaker)
        }
    }

    override fun getActiveSpeaker(): IUser? {
        return currentActiveSpeaker
    }

    override fun userJoin(user: IUser) {
        // Join and leave only change the center's items; no page is reloaded here.
        mVideoDealCenter.addDisplayItem(user)
    }

    override fun userLeave(user: IUser) {
        mVideoDealCenter.removeVideo(user)
    }
}

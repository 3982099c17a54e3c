/*
 * Places the meeting's video area and drives it: a pager holds two layouts, active speaker on page
 * 0 and gallery on page 1, and only the one on screen gets events. Callers report users, media
 * streams, the active speaker, the focused video and share changes; the manager keeps users, video
 * streams, speaker and focus itself so it can replay them into the other layout when the page
 * changes. Opening a share forces page 0 and stops swiping until the share closes. Documents and
 * web pages open in a separate panel in the same inflated layout.
 */
package com.fenronix.khbuilib.ui.wm

import android.content.Context
import com.fenronix.media.createLogger
import android.content.res.Configuration
import android.os.Build
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.FrameLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager

import com.fenronix.khbuilib.R
import com.fenronix.khbuilib.ui.ConfRoom
import com.fenronix.khbuilib.ui.KHBActivity
import com.fenronix.khbuilib.ui.adapter.VideoViewAdapter
import com.fenronix.khbuilib.ui.view.ActiveSpeakerView3
import com.fenronix.khbuilib.ui.view.LandscapeGalleryViewNew
import com.fenronix.khbuilib.ui.view.NoTouchViewPager
import com.fenronix.khbuilib.ui.view.WhiteboardClickListener
import com.fenronix.khbuilib.ui.view.WhiteboardFileChooser
import com.fenronix.khbuilib.ui.view.WhiteboardWebView
import com.fenronix.media.Consumer
import com.fenronix.media.DefaultContent
import com.fenronix.media.IContent
import com.fenronix.media.IUser
import com.fenronix.media.Logger
import com.fenronix.media.handlers.dcenter.MsgSendTransferStation
import com.fenronix.media.handlers.dcenter.bean.FocusVideoInfo

/**
 * The primary constructor inflates the stub in init, so the video layout is built as soon as the
 * manager exists.
 */
class VideoModeManager(context: Context, viewStub: ViewStub) {
    /** the meeting screen's video area, put behind its other views */
    constructor(activity: KHBActivity) : this(activity, ViewStub(activity).also {
        // Index 0 puts the stub first among the root's children; inflation puts the inflated
        // layout in the stub's place, so it inherits that index and size.
        activity.findViewById<ViewGroup>(R.id.rootConstraintLayout).addView(it, 0, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    })

    /**
     * Read by the lazy views when they are first built; init builds both, so later changes reach
     * the active speaker view only through setIsBack.
     */
    private var isBack = false
    private val logger: Logger by lazy { createLogger()}
    private var context: Context

    private var isOpenShare = false

    private val mGalleryView: KHBVideoView by lazy { LandscapeGalleryViewNew(isBack,context) }
    private val mActiveSpeakerView: ActiveSpeakerView3 by lazy { ActiveSpeakerView3(isBack,context) }

    private var currentPagerPosition = 0
    private var lastPagerPosition = 0

    /**
     * Order sets the page index: 0 is the active speaker view, 1 the gallery; the page listener
     * and switchMode rely on it.
     */
    private val mModeViewDatas by lazy {
        val datas = ArrayList<KHBVideoView>()
        datas.add(mActiveSpeakerView)
        datas.add(mGalleryView)
        datas
    }

    private val mVideoViewAdapter by lazy {VideoViewAdapter(mModeViewDatas)}

    /**
     * Users keyed by id, kept so a newly shown layout can be filled through switch_.
     */
    private val mUsers: HashMap<String , IUser> by lazy { HashMap<String, IUser>() }

    /**
     * Layout on the visible page; every forwarding method goes only to this one.
     */
    private var mCurrentView: KHBVideoView? = null

    /**
     * Last content passed to focusVideo, replayed into the new layout after a page change.
     */
    private var mCurrentFocusVideo: IContent? = null

    private var mRootView: View? = null

    /**
     * Kept here so it can be set again on each layout after a page change.
     */
    private var masterClickListener: LocalClickListener? = null

    init {
        this.context = context
        viewStub.layoutResource = R.layout.view_show_video
        mRootView = viewStub.inflate()
        mCurrentView = mModeViewDatas[0]
        mRootView?.findViewById<NoTouchViewPager>(R.id.vsvViewPager)?.adapter = mVideoViewAdapter
        // onPageSelected only records the target page; the work happens once scrolling is idle, so
        // one swipe swaps the layout once, and settling back on the same page does nothing.
        mRootView?.findViewById<NoTouchViewPager>(R.id.vsvViewPager)?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(state: Int) {
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    if (lastPagerPosition != currentPagerPosition) {
                        lastPagerPosition = currentPagerPosition
                        // Example: settling on page 1 from 0 sets MODE_GALLERY, asks the server
                        // for the gallery layout when this user is host or co-host in main mode,
                        // and updates the video_mode menu.
                        currentMode = when (currentPagerPosition) {
                            0 -> {
                                if (ConfRoom.instance.seltIsHost() || ConfRoom.instance.seltIsJointHost()) {
                                    when {
                                        ConfRoom.instance.confIsMainMode() -> {
                                            MsgSendTransferStation.instance.changeLayout(
                                                VideoModeManager.MODE_PIP)
                                        }
                                    }
                                }
                                if (context is KHBActivity) {
                                    (context as KHBActivity).khbMenuManager.munuDefault(
                                        "video_mode",true)
                                }
                                VideoModeManager.MODE_PIP
                            }
                            1 -> {
                                if (ConfRoom.instance.seltIsHost() || ConfRoom.instance.seltIsJointHost()) {
                                    when {
                                        ConfRoom.instance.confIsMainMode() -> {
                                            MsgSendTransferStation.instance.changeLayout(
                                                VideoModeManager.MODE_GALLERY)
                                        }
                                    }
                                }
                                if (context is KHBActivity) {
                                    (context as KHBActivity).khbMenuManager.munuDefault(
                                        "video_mode",false)
                                }
                                VideoModeManager.MODE_GALLERY
                            }
                            else -> {
                                VideoModeManager.MODE_PIP
                            }
                        }
                        // Speaker is taken from the old layout before clear() so it can be handed
                        // to the new one.
                        mCurrentActiveSpeaker = mCurrentView?.getActiveSpeaker()
                        mCurrentView?.clear()
                        mCurrentView = mModeViewDatas[currentPagerPosition]
                        // New layout receives all known users and video streams before focus and
                        // speaker are applied on top.
                        mCurrentView?.switch_(mUsers, mIContents)
                        ConfRoom.instance.focusVideoInfo?.let {
                            focusVideo(it, mCurrentFocusVideo)
                        }
                        mCurrentView?.onActiveSpeaker(mCurrentActiveSpeaker)
                        mCurrentView?.setOnLocalClickListener(masterClickListener)
                    }
                }
            }

            override fun onPageScrolled(position: Int, positionOffset: Float,
                                        positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                currentPagerPosition = position
            }
        })
        mRootView?.setOnClickListener {
            masterClickListener?.onClick(it)
        }

    }


    /**
     * A focus matches if this content's id equals either the producer or the consumer id in the
     * room's focus info; for a Consumer its producerId is tried as well, so the focus is found
     * from either end. With no focus info both ids are null and nothing matches.
     */
    private fun isFocusVideo(content: IContent): Boolean {
        val focusId = ConfRoom.instance.focusVideoInfo?.producerId
        val focusTargetId = ConfRoom.instance.focusVideoInfo?.consumerId

        return if (content is Consumer) {
            content.getID().equals(focusTargetId)
                    || content.getID().equals(focusId)
                    || content.producerId.equals(focusTargetId)
                    || content.producerId.equals(focusId)
        } else {
            content.getID().equals(focusTargetId)
                    || content.getID().equals(focusId)
        }
    }


    /**
     * 处理视频 音频
     */
    fun dealWithContent(isOpen:Boolean,content: IContent?,isJoin:Boolean) {
        logger.debug("dealWithContent ")
        // Null content and screen-source content are ignored here.
        content ?: return

        if (content.getContentAppData()?.source == "screen") {
            return
        }
        logger.debug("dealWithContent isOpen = $isOpen nickName = ${content.user()?.iNickname} content id = ${content.getID()} kind = ${content.getIKind()} source = ${content.getContentAppData()?.source}")
        // Audio is only paused or resumed in place. Video updates the stored stream list, then
        // goes to the visible layout; a closed stream is removed whatever isOpen says.
        when (content.getIKind()) {
            "audio" -> {
                if (isOpen) {
                    if (content.paused()) {
                        content.resume(content.getContentAppData())
                    }
                } else {
                    if (!content.closed()) {
                        content.pause(content.getContentAppData())
                    }
                }
            }
            "video" -> {
                if (content.closed()) {
                    mIContents.remove(content)
                } else {
                    if (isOpen) {
                        addIContents(content)
                    } else {
                        mIContents.remove(content)
                    }
                }
                mCurrentView?.dealWithContent(content, isOpen, isJoin)
            }
        }
    }


    /**
     * 添加流  删除旧的流
     */
    fun addIContents(newContent: IContent) {
        // Inside the inline forEachIndexed, each return leaves addIContents itself, so the add
        // below runs only when no element matched.
        var isOperate = false
        mIContents.forEachIndexed { index, it ->

            val nickName: String = (newContent.user()?.id ?: "")
            // A DefaultContent of the same user id is replaced in place, keeping its position in
            // the list.
            if (it is DefaultContent && it.user.id == nickName) {
                mIContents.set(index,newContent)
                isOperate = true
                return
            }
            if (it == newContent) {
                isOperate = true
                return
            }
        }
        if (!isOperate) {
            mIContents.add(newContent)
        }
    }

    /**
     * Stored as well so layouts shown later get the same listener.
     */
    fun setOnLocalClickListener(listener: LocalClickListener) {
        masterClickListener = listener
        mCurrentView?.setOnLocalClickListener(listener)
    }

    fun userJoin(user: IUser?) {
        user ?: return
        mUsers[user.id] = user
        mCurrentView?.userJoin(user)
    }

    fun setIsBack(isBack: Boolean) {
        this.isBack = isBack
        mActiveSpeakerView.isBack(isBack)
    }

    fun userLeave(user: IUser?) {
        user ?: return
        mUsers.remove(user.id)
        mCurrentView?.userLeave(user)
    }

    /**
     * The new configuration is not read; the visible layout just redraws.
     */
    fun onConfigurationChanged(newConfig: Configuration?) {
        mCurrentView?.refreshUI()
    }


    /**
     * 打开分享
     */
    fun openShare(isLocal:Boolean,shareType: String,extras: Any?) {
        // Unknown share types stay unsupported and lead to the incompatibility notice below.
        var openShareSupport = false
        when (shareType) {
            "whiteboard" -> {
                openShareSupport = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && ConfRoom.instance.functionSwitch("whiteboardShare")
            }
            "document" -> {
                openShareSupport = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && ConfRoom.instance.functionSwitch("documentShare")
            }
            "application" -> {
                openShareSupport = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
            }
            "webpage" -> {
                openShareSupport = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                // 网页
            }
        }


        // switchMode runs before isOpenShare is set, since it returns at once while a share is
        // open; a second call while sharing skips this block.
        if (!isOpenShare && openShareSupport) {
            switchMode(MODE_PIP)
            mRootView?.findViewById<NoTouchViewPager>(R.id.vsvViewPager)?.setNoScroll(true)
            isOpenShare = true
            mActiveSpeakerView.openShare(isLocal,shareType,extras)
        }
        if (!openShareSupport) {
            mActiveSpeakerView.systemIncompatibility(true)
        }
    }




    /**
     * Shows the panel and loads the WhiteboardWebView in upload mode: local-doc when isLocal,
     * otherwise cloud-doc. A click of type 3 closes the panel again.
     */
    fun openUploadDoc(isLocal:Boolean, whiteboardFileChooser: WhiteboardFileChooser) {
        mRootView?.findViewById<FrameLayout>(R.id.flShareGroup)?.visibility = View.VISIBLE
        mRootView?.findViewById<FrameLayout>(R.id.flShareGroup)?.findViewById<WhiteboardWebView>(R.id.shareView)?.whiteboardClickListener = object: WhiteboardClickListener{
            override fun onWhiteboardLoaded() {

            }

            override fun onWhiteboardClick(type: Int, data: String) {
               if (type == 3) {
                   closeUpload()
               }
            }

        }
        mRootView?.findViewById<FrameLayout>(R.id.flShareGroup)?.findViewById<WhiteboardWebView>(R.id.shareView)?.setWhiteboardFileChooser(whiteboardFileChooser)
        if (isLocal) {
            mRootView?.findViewById<FrameLayout>(R.id.flShareGroup)?.findViewById<WhiteboardWebView>(R.id.shareView)?.openShare(true,"local-doc")
        } else {
            mRootView?.findViewById<FrameLayout>(R.id.flShareGroup)?.findViewById<WhiteboardWebView>(R.id.shareView)?.openShare(true,"cloud-doc")
        }
    }

    /** the page of the share area (whiteboard, documents, web pages) */
    val whiteboardView: WhiteboardWebView?
        get() = mRootView?.findViewById(R.id.shareView)

    /**
     * Opens a web page in the share area.
     */
    fun openWeb(isLocal: Boolean, url: String?) {
        url ?: return
        mRootView?.findViewById<FrameLayout>(R.id.flShareGroup)?.visibility = View.VISIBLE
        whiteboardView?.loadUrl(url)
    }

    /**
     * Releases the page and hides the panel on the UI thread; with a context that is not an
     * AppCompatActivity the call does nothing.
     */
    fun closeUpload() {
        if (context is AppCompatActivity) {
            (context as AppCompatActivity).runOnUiThread {
                mRootView?.findViewById<FrameLayout>(R.id.flShareGroup)?.findViewById<WhiteboardWebView>(R.id.shareView)?.release()
                mRootView?.findViewById<FrameLayout>(R.id.flShareGroup)?.visibility = View.GONE
            }
        }
    }

    /**
     * True only while the document panel is visible; false when the root view is missing.
     */
    fun isUpload():Boolean {
        return mRootView?.findViewById<FrameLayout>(R.id.flShareGroup)?.visibility == View.VISIBLE
    }

    /**
     * 刷新分享布局
     */
    fun refreshShare(isLocal:Boolean,shareType: String,extras: Any?) {
        // Ignored when no share is open; the first opening must go through openShare.
        if (isOpenShare) {
            mActiveSpeakerView.openShare(isLocal ,shareType,extras)
        }
    }

    /**
     * 关闭分享
     */
    @Synchronized
    fun closeShare(isFocus: Boolean = false) {
        // Incompatibility notice is cleared on every call, even when no share is open.
        mActiveSpeakerView.systemIncompatibility(false)
        // isFocus closes the share even when this manager has not marked one open.
        if (isOpenShare || isFocus) {
            isOpenShare = false
            // Flag is cleared first because lockLayout only touches the pager while no share is
            // open; this brings back the lock the caller last asked for.
            lockLayout(isLockLayout)

            mActiveSpeakerView.closeShare()
        }
    }

    fun clearShareData() {
        mActiveSpeakerView.clearLocalShare()
    }


    fun selectVideoInActive(content: IContent?) {
        mActiveSpeakerView.selectVideoInActive(content)
    }

    fun refresh() {
        Log.v("onjoinsucceed","切换视图")
    }

    private var isLockLayout: Boolean = false
    var currentMode = MODE_PIP


    //切换视图类型
    fun switchMode(mode: String) {
        // While a share is open the request is dropped and currentMode keeps its value.
        if (isOpenShare) {
            return
        }
        currentMode = mode
        mRootView?.findViewById<NoTouchViewPager>(R.id.vsvViewPager)?.visibility = View.VISIBLE
        // Only the page is moved here; the layout swap follows in the page listener once the
        // scroll settles. Other mode strings change currentMode but leave the page as it is.
        when (mode) {
            MODE_PIP -> {
                mRootView?.findViewById<NoTouchViewPager>(R.id.vsvViewPager)?.setCurrentItem(0,true)
            }
            MODE_GALLERY -> {
                mRootView?.findViewById<NoTouchViewPager>(R.id.vsvViewPager)?.setCurrentItem(1,true)
            }
        }
        mCurrentView?.setOnLocalClickListener(masterClickListener)
    }

    /**
     * The lock is remembered in every case, but while sharing the pager stays locked and
     * closeShare applies the remembered value later.
     */
    fun lockLayout(isLock: Boolean) {
        isLockLayout = isLock
        if (!isOpenShare) {
            mRootView?.findViewById<NoTouchViewPager>(R.id.vsvViewPager)?.setNoScroll(
                isLock)
        }
    }

    /**
     * The stream list is emptied as well, and it is shared with every other instance.
     */
    fun clear() {
        closeShare(false)
        mIContents.clear()
        mCurrentView?.clear()
    }

    fun activeSpeaker(userId: String) {
    }

    fun updateWhiteboardToolBarStatus() {
            // Acts only while page 0 is shown; on the gallery page the call does nothing.
            if (mCurrentView is ActiveSpeakerView3) {
                (mCurrentView as ActiveSpeakerView3).updateWhiteboardToolBarStatus()

        }
    }

    private var mCurrentActiveSpeaker: IUser? = null

    /**
     * 激活说话的人
     */
    fun activeSpeaker(user: IUser?) {
        // Stored so that the speaker can be handed to the other layout after a page change.
        mCurrentActiveSpeaker = user
        logger.debug("activeSpeaker userNickName = ${user?.iNickname}")
        mCurrentView?.onActiveSpeaker(user)
    }


    fun setToolMenuState(isShow: Boolean) {
        mCurrentView?.setToolMenuState(isShow)
    }

    fun refreshView() {
        mCurrentView?.refreshUI()
    }

    fun setWhiteboardFileChooser(whiteboardFileChooser: WhiteboardFileChooser) {
        // Like updateWhiteboardToolBarStatus, this only reaches the layout while page 0 is shown.
        if (mCurrentView is ActiveSpeakerView3) {
            (mCurrentView as ActiveSpeakerView3).setWhiteboardFileChooser(whiteboardFileChooser)
        }
    }

    /**
     * Stored content is reused by the page listener, which pairs it with the room's current focus
     * info.
     */
    fun focusVideo(focusInfo: FocusVideoInfo?, video: IContent?) {
        mCurrentFocusVideo = video

        mCurrentView?.focusVideo(focusInfo,video)
    }



    /**
     * Mode strings are also sent to the server through changeLayout.
     */
    companion object {
        // 画中画
        const val MODE_PIP = "thumbnail"
        // 画廊
        const val MODE_GALLERY = "gallery"
        // act 模式
        const val MODE_ACTIVE_SPEAKER = "active"

        /**
         * Kept in the companion, so every instance reads and writes one list of video streams.
         */
        val mIContents: ArrayList<IContent> by lazy { ArrayList<IContent>() }

    }

}

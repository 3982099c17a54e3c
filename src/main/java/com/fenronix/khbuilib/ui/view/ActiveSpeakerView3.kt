/*
 * Runs a picture-in-picture conference layout: a large focus pane and a small bottom pane, each
 * showing one user and one of that user's video contents. Two field pairs hold what each pane
 * shows: mFocusUser/mLargeContent and mBottomUser/mSmallContent. Active-speaker, focus-video, join
 * and stream events go through getPos and the findEffectiveContent helpers to choose a pane and a
 * stream, then through setFocusUser/setBottomUser, which move or pause the previous occupants.
 * mVideos lists the open contents and supplies fallback streams. While mIsShare is set, focus
 * requests are redirected into the small pane. openShare snapshots the panes before setting the
 * flag, and closeShare clears the flag before restoring the snapshot; requestLayoutView then fixes
 * visibility and wipes idle renderers.
 */
package com.fenronix.khbuilib.ui.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.fenronix.khbuilib.R
import com.fenronix.khbuilib.ui.ConfRoom
import com.fenronix.khbuilib.ui.wm.KHBVideoView
import com.fenronix.khbuilib.ui.wm.LocalClickListener
import com.fenronix.media.Consumer
import com.fenronix.media.IContent
import com.fenronix.media.IUser
import com.fenronix.media.LPeer
import com.fenronix.media.Logger
import com.fenronix.media.Peer
import com.fenronix.media.Producer
import com.fenronix.media.handlers.dcenter.bean.FocusVideoInfo
import com.fenronix.media.handlers.webRtc.CLVideoView11
import com.jarvislau.destureviewbinder.GestureViewBinder

import org.webrtc.VideoTrack

/**
 * 自动获取可讲者切换视图
 */
class ActiveSpeakerView3(
    private var isBack: Boolean,
    context: Context
) : KHBVideoView {

    /**
     * The share-type strings are compared against the shareType passed to openShare and against
     * mCurrentShareType in the whiteboard listener; the POS_ values are the pane choices returned
     * by getPos.
     */
    companion object {

        const val SHARE_TYPE_NONE = "none"

        const val SHARE_TYPE_WEB_PAGE = "webpage"

        const val SHARE_TYPE_APPLICATION = "application"

        const val SHARE_TYPE_LOCAL_DOCUMENT = "local-doc"

        const val SHARE_TYPE_CLOUD_DOCUMENT = "cloud-doc"

        const val SHARE_TYPE_WHITEBOARD = "whiteboard"

        const val SHARE_TYPE_DOCUMENT = "document"

        /**
         * getPos returns POS_NOT_OPT only for a null user, and every caller then leaves both panes
         * untouched.
         */
        const val POS_FOCUS = 0
        const val POS_BOTTOM = 1
        const val POS_NOT_OPT = -1
    }

    /**
     * Used by the lazy inflater, by the toasts and by the gesture binding in initView.
     */
    private var mContext: Context? = context

    /**
     * These are the logical pane pairs. setFocusUser writes the bottom pair instead of the focus
     * pair while mIsShare is true.
     */
    private var mFocusUser: IUser? = null
    private var mBottomUser: IUser? = null
    private var mLargeContent: IContent? = null
    private var mSmallContent: IContent? = null

    private var mCurrentLargeContent: IContent? = null
    /**
     * Set by onActiveSpeaker only after its focus/select check passes; clear() resets it to null.
     */
    private var currentActiveSpeaker: IUser? = null
    /**
     * Records whether the small pane was visible when a document-type share hid it, so closeShare
     * can put it back.
     */
    private var preVisible: Boolean = false
    /**
     * Toggled by swappedFeeds and reset by switch_. getPos and the isSetVideo rule read it to
     * decide whether new speakers go to the small pane.
     */
    private var isSwappedFeeds = false

    /**
     * Guard that makes backupsForShare run once per share; restoreAfterSharing clears it at its
     * end.
     */
    @Volatile
    private var isBackupsForShare = false
    /**
     * Snapshot of both pane pairs taken by backupsForShare. focusVideo overwrites the focus half
     * during a share so that restoreAfterSharing brings back the newer focus.
     */
    private var mBackupsFocusUser: IUser? = null
    private var mBackupsBottomUser: IUser? = null
    private var mBackupsFocusContent: IContent? = null
    private var mBackupsBottomContent: IContent? = null
    /**
     * True from the end of openShare until closeShare. While set, getPos always answers
     * POS_BOTTOM, refreshUI does nothing, and taps on the small pane do not swap.
     */
    private var mIsShare = false

    /**
     * Users keyed by getID(); switch_ replaces the whole map.
     */
    private val mUsers by lazy { HashMap<String, IUser>() }
    /**
     * Open contents in arrival order, without duplicates. The last element is the fallback stream
     * when no better match exists.
     */
    private val mVideos by lazy { ArrayList<IContent>() }
    private val logger: Logger by lazy { Logger.get("MainModeView") }
    private val mLayoutInflater by lazy { LayoutInflater.from(mContext) }
    /**
     * Maps whiteboard click types to the local listener. Type 3 sends 3 for local or cloud
     * documents and 2 for every other share type, type 1 is swallowed, and any other type sends
     * null.
     */
    private val mWhiteboardClickListener by lazy {
        object : WhiteboardClickListener {
            override fun onWhiteboardLoaded() {

            }

            override fun onWhiteboardClick(type: Int, data: String) {
                when (type) {
                    3 -> {
                        if (mCurrentShareType == SHARE_TYPE_LOCAL_DOCUMENT || mCurrentShareType == SHARE_TYPE_CLOUD_DOCUMENT) {
                            mLocalClickListener?.onClick(3)
                        } else {
                            mLocalClickListener?.onClick(2)
                        }
                    }
                    1 -> {
                    }
                    else -> {
                        mLocalClickListener?.onClick(null)
                    }
                }
            }

        }
    }

    /**
     * Only records the user; no pane changes until that user's content is opened.
     */
    override fun userJoin(user: IUser?) {
        if (user == null) return

        mUsers[user.getID()] = user
    }

    /**
     * Leaving the focus pane goes through setFocusUser with a null pair, which applies its own
     * rules for the previous focus pair before the layout is refreshed.
     */
    override fun userLeave(user: IUser?) {
        if (user == null) return
        mUsers.remove(user.getID())

        if (user.getID() == mFocusUser?.getID()) {
            setFocusUser(null, null, true)
        }
        requestLayoutView()
    }

    /**
     * Resumes the chosen content, then places it in front. In share mode the content becomes the
     * backup focus for restoreAfterSharing and the small pane is emptied; the final setFocusUser
     * also lands in the small pane, because mIsShare redirects it. Outside a share, if the old
     * focus was the local peer, it moves to the small pane without pausing the stream it replaces.
     * A small pane holding anyone but the local peer is cleared. Example: focus local L, bottom
     * remote R, focus video of U gives large U and small L.
     */
    override fun focusVideo(focusVideoInfo: FocusVideoInfo?, video: IContent?) {
        logger.debug("focusVideo")
        video?.resume(video?.contentAppData)

        if (mIsShare) {
            mBackupsFocusUser = video?.user()
            mBackupsFocusContent = video

            setBottomUser(null, null, true)
        } else {
            val oldFocusUser = mFocusUser
            val oldFocusContent = mLargeContent

            if (oldFocusUser is LPeer) {
                setBottomUser(oldFocusUser, oldFocusContent, false)
            }

            if (mBottomUser !is LPeer) {
                setBottomUser(null, null, true)
            }
        }

        setFocusUser(video?.user(), video, false)

        requestLayoutView()
    }

    /**
     * Shows or hides the bottom tool bar only; the video panes are not touched.
     */
    override fun setToolMenuState(isShow: Boolean) {
        if (isShow) {
            mRootView.findViewById<View>(R.id.bottomView).visibility = View.VISIBLE
        } else {
            mRootView.findViewById<View>(R.id.bottomView).visibility = View.GONE
        }
    }

    override fun getActiveSpeaker(): IUser? {
        return currentActiveSpeaker
    }

    /**
     * Speaker changes are ignored when a selected video or a focus video is set.
     */
    override fun onActiveSpeaker(activeSpeaker: IUser?) {
        if (ConfRoom.getInstance()
                .selectVideoInfo != null || ConfRoom.getInstance().focusVideoInfo != null
        ) {
            Toast.makeText(mContext?.applicationContext, "目前正处在焦点视频，或者选定视频，不显示演讲者", Toast.LENGTH_LONG).show()
            return
        }
        currentActiveSpeaker = activeSpeaker
        logger.debug("onActiveSpeaker ${activeSpeaker}")

        val pos = getPos(activeSpeaker, false)

        val needContent = findEffectiveContentByUser(activeSpeaker, null)
        needContent?.resume(needContent?.contentAppData)

        when (pos) {
            POS_BOTTOM -> {
                setBottomUser(activeSpeaker, needContent, true)
            }
            POS_FOCUS -> {
                setFocusUser(activeSpeaker, needContent, true)
            }
        }

        requestLayoutView()
    }

    /**
     * Checked in order: no user, sharing, empty focus, local focus, same focus, same bottom, local
     * peer with an empty bottom, then the swap flag.
     */
    private fun getPos(user: IUser?, jion: Boolean): Int {
        if (user == null) return POS_NOT_OPT

        if (mIsShare) return POS_BOTTOM

        val focusUser = mFocusUser
        if (focusUser == null) return POS_FOCUS

        // With the local peer in front, speakers replace it in the large pane unless the feeds are
        // swapped and the speaker is remote.
        if (focusUser is LPeer) {
            if (isSwappedFeeds && user !is LPeer) {
                return POS_BOTTOM
            } else {
                return POS_FOCUS
            }
        }


        if (focusUser == user) {
            return POS_FOCUS
        }

        // A speaker already in the small pane moves to the large pane only when just one content
        // is open. With two open contents it stays in the small pane.
        if (mBottomUser == user) return if (mVideos.size == 1) POS_FOCUS else POS_BOTTOM

        // With an empty small pane, the local peer is sent there rather than displacing a remote
        // focus.
        if (mBottomUser == null && user is LPeer) {
            return POS_BOTTOM
        }
        return if (isSwappedFeeds) POS_BOTTOM else POS_FOCUS


    }

    /**
     * Inflated without a parent so that view() can hand the same root to whatever container hosts
     * it.
     */
    private val mRootView by lazy {
        mLayoutInflater.inflate(
            R.layout.item_video_mode_pips,
            null,
            false
        )
    }

    override fun view(): View {
        return mRootView
    }

    /**
     * Kotlin runs property initializers and init blocks in declaration order. Every lazy delegate
     * that initView reaches must therefore be declared above this block, or its delegate is still
     * null when initView runs.
     */
    init {
        initView()
    }

    /**
     * Receives the tapped View for focus-pane clicks, and 2, 3 or null from the whiteboard
     * listener.
     */
    var mLocalClickListener: LocalClickListener? = null

    override fun setOnLocalClickListener(listener: LocalClickListener?) {
        this.mLocalClickListener = listener
    }


    /**
     * Wires the panes. The focus pane forwards taps, tv_small shows or hides the small pane with
     * its label, and tapping the small pane swaps the feeds unless a share is open. Both panes use
     * fit scaling. The small pane gets z-order 1 so it draws over the large surface, and
     * GestureViewBinder attaches gesture handling to the focus pane within the root.
     */
    private fun initView() {
        val gd = GradientDrawable()
        gd.setStroke(1, Color.WHITE)
        mRootView.findViewById<CLVideoView11>(R.id.bottomVideoView).focusLandscape = true

        mRootView.findViewById<CLVideoView11>(R.id.focusVideoView).setOnClickListener {
            mLocalClickListener?.onClick(it)
        }

        mRootView.findViewById<TextView>(R.id.tv_small).setOnClickListener {
            if (mRootView.findViewById<CLVideoView11>(R.id.bottomVideoView).visibility != View.VISIBLE) {
                mRootView.findViewById<CLVideoView11>(R.id.bottomVideoView).visibility = View.VISIBLE
                mRootView.findViewById<TextView>(R.id.bottomNickName).visibility = View.VISIBLE
                mRootView.findViewById<TextView>(R.id.tv_small).text = "隐藏"
            } else {
                mRootView.findViewById<CLVideoView11>(R.id.bottomVideoView).visibility = View.GONE
                mRootView.findViewById<TextView>(R.id.bottomNickName).visibility = View.GONE
                mRootView.findViewById<TextView>(R.id.tv_small).text = "显示"
            }
        }

        mRootView.findViewById<CLVideoView11>(R.id.bottomVideoView).setOnClickListener {
            if (mIsShare) return@setOnClickListener
            swappedFeeds()
        }

        mRootView.findViewById<CLVideoView11>(R.id.focusVideoView).setScalingType(
            CLVideoView11.SCALING_FIT)
        mRootView.findViewById<CLVideoView11>(R.id.focusVideoView).setEnableHardwareScaler(false)

        mRootView.findViewById<CLVideoView11>(R.id.bottomVideoView).setZOrder(1)
        mRootView.findViewById<CLVideoView11>(R.id.bottomVideoView).setScalingType(
            CLVideoView11.SCALING_FIT)
        mRootView.findViewById<CLVideoView11>(R.id.bottomVideoView).setEnableHardwareScaler(true)


        GestureViewBinder.bind(
            mContext, mRootView as ViewGroup,
            mRootView.findViewById<CLVideoView11>(R.id.focusVideoView)
        )
    }

    /**
     * Refused while a focus or selected video is set. Otherwise it flips isSwappedFeeds and
     * exchanges both pane pairs, then re-renders each pane directly, without pausing streams or
     * calling requestLayoutView.
     */
    private fun swappedFeeds() {
        if (ConfRoom.getInstance().focusVideoInfo != null
            || ConfRoom.getInstance().selectVideoInfo != null
        ) {
            Toast.makeText(mContext?.applicationContext, "目前正处在焦点视频，不能切换", Toast.LENGTH_LONG)
                .show()
            return
        }
        isSwappedFeeds = !isSwappedFeeds

        var tempUser = mFocusUser
        mFocusUser = mBottomUser
        mBottomUser = tempUser

        var tempContent = mLargeContent
        mLargeContent = mSmallContent
        mSmallContent = tempContent

        setLargeViewContent(mFocusUser, mLargeContent)
        setSmallVideoContent(mBottomUser, mSmallContent)
    }

    /**
     * The mirror flag goes to the focus pane when it holds a Producer; in every other case it goes
     * to the small pane.
     */
    override fun isBack(isBack: Boolean) {
        val conent = getVideoContent(mRootView.findViewById(R.id.focusVideoView))
        if (conent is Producer) {
            mRootView.findViewById<CLVideoView11>(R.id.focusVideoView).mirror = isBack
        } else {
            mRootView.findViewById<CLVideoView11>(R.id.bottomVideoView).mirror = isBack
        }
    }

    /**
     * @param isJoin: 是由acquire或者release的时候触发的还是用户加入或者退出的时候触发的
     */
    @Synchronized
    override fun dealWithContent(content: IContent?, isOpen: Boolean, isJoin: Boolean) {
        if (content == null || content.getIKind() == "screen") return
        logger.debug(
            "dealWithContent  isOpen = $isOpen isJoin = $isJoin content peerId = ${content.user()?.getID()}" +
                    "   nickName =  ${content.user()?.getINickname()}" +
                    "   cid =  ${content.getID()}" +
                    "  kind = ${content.getIKind()}" +
                    " pause = ${content.paused()}" +
                    "   lpause =  ${content.localPaused()}" +
                    "   rpause = ${content.remotePaused()}" +
                    " isClose = ${content.closed()}"
        )
        var needContent = content
        var pos = POS_NOT_OPT

        //打开视频
        if (isOpen) {
            // The contains check keeps mVideos free of duplicates when the same content is opened
            // again.
            if (!mVideos.contains(content)) mVideos.add(content)
            //存在焦点视频时，加入触发或焦点视频本身直接启动
            if (ConfRoom.getInstance().focusVideoInfo != null) {
                if (isJoin || isFocusVideo(content)) {
                    content.resume(content?.contentAppData)
                } else {
                    if (!mIsShare) {
                        content?.resume(content?.contentAppData)
                        setBottomUser(content?.user(), content, true)
                    } else {
                        Log.v("dealWithContent", "存在焦点视频不做处理")
                    }
                }
                return
            }

            // Acquire or release events always show the content. Join events show it only to fill
            // an empty focus, an empty pane beside a local focus, a pane whose user has no stream
            // yet, or the small pane during a share. Example: remote focus with a stream, empty
            // bottom, a join from a third user matches no clause, so the content is tracked but
            // neither resumed nor shown.
            var isSetVideo = !isJoin //不是用户加入触发
                    ||
                    (isJoin && mFocusUser == null && !mIsShare) //用户加入时，还没有焦点用户
                    ||
                    (isJoin && mFocusUser is LPeer && mBottomUser == null) //用户加入时，焦点是本地用户而且底部为空
                    ||
                    (mBottomUser == content?.user() && (mIsShare || isSwappedFeeds) && mSmallContent == null) //底部用户还没有流
                    ||
                    (mFocusUser == content?.user() && !mIsShare && mLargeContent == null && !isSwappedFeeds) //焦点用户还没有流
                    ||
                    (mIsShare && isJoin && (mBottomUser == null || mBottomUser is LPeer)) //分享时候，底部为空或者是本地用户
            logger.debug("dealWithContent isJoin = $isJoin isSetVideo = $isSetVideo")
            if (!isSetVideo) return

            content?.resume(content?.contentAppData)
        } else {

            // Closing the focus video itself only pauses it; pane assignment stays under the
            // focus-video rules.
            if (ConfRoom.getInstance().focusVideoInfo != null && isFocusVideo(content)) {
                logger.debug("pause()3")
                content?.pause(content?.contentAppData)
                return
            }

            // A content that was never tracked cannot be on screen, so pausing it is all that is
            // needed.
            if (!mVideos.contains(content)) {
                logger.debug("pause()1")
                content?.pause(content?.contentAppData)
                return
            }
            mVideos.remove(content)
            logger.debug("pause()2")
            content?.pause(content?.contentAppData)

            //如果当前关闭的流在View里能找到，设置新的流进去
            var cNeedContent = findNextContent(content)
            cNeedContent?.resume(cNeedContent?.contentAppData)
            needContent = cNeedContent
        }

        //启用fallback机会
        var isRes = false
        if (needContent == null) {
            needContent = content
            isRes = true
        }

        pos = getPos(needContent?.user(), isJoin)
        var user = needContent?.user()
        if (isRes) needContent = null

        logger.debug("dealWithContent pos = $pos user = $user needContent = $needContent")

        when (pos) {
            POS_FOCUS -> {
                Log.v("focusvideo999", "setfocus设置POS_FOCUS")
                setFocusUser(user, needContent, true)
            }
            POS_BOTTOM -> {
                setBottomUser(user, needContent, true)
            }
        }
        requestLayoutView()

        //如果是关闭的视频，需要检查当前View
        if (!isOpen) {
            if (content == mSmallContent && pos != POS_BOTTOM) {
                setBottomUser(content?.user(), null, true)
            }
            if (content == mLargeContent && pos != POS_FOCUS) {
                Log.v("focusvideo999", "setfocus设置Large==")
                setFocusUser(content?.user(), null, true)
            }
        }
    }

    /**
     * Matches the content against both ids from the focus info; a Consumer also matches through
     * its producerId. Example: a consumer whose producerId equals the focus producerId counts as
     * the focus video.
     */
    private fun isFocusVideo(content: IContent): Boolean {
        val focusVideoId = ConfRoom.getInstance().focusVideoInfo?.producerId
        val focusConsumerId = ConfRoom.getInstance().focusVideoInfo?.consumerId
        if (content is Consumer) {
            if (content?.getID() == focusConsumerId || content?.getID() == focusVideoId || content?.producerId == focusConsumerId || content?.producerId == focusVideoId) {
                return true
            }
        } else {
            if (content?.getID() == focusConsumerId || content?.getID() == focusVideoId) {
                return true
            }
        }
        return false
    }

    /**
     * The small pane is hidden only when exactly one content is open and the bottom pair is empty.
     * Renderers of panes with no stream or a paused stream are wiped so no stale frame stays
     * visible; the large pane is spared during a share.
     */
    private fun requestLayoutView() {
        if (mVideos.size == 1 && mBottomUser == null && mSmallContent == null) {
            mRootView.findViewById<RelativeLayout>(R.id.bottomLayout).visibility = View.GONE
            mRootView.findViewById<CLVideoView11>(R.id.bottomVideoView).visibility = View.GONE
        } else {
            mRootView.findViewById<RelativeLayout>(R.id.bottomLayout).visibility = View.VISIBLE
            mRootView.findViewById<CLVideoView11>(R.id.bottomVideoView).visibility = View.VISIBLE
        }

        if ((mLargeContent == null || (mLargeContent != null && mLargeContent!!.paused())) && !mIsShare) {
            mRootView.findViewById<CLVideoView11>(R.id.focusVideoView).cleanSurfaceViewRenderer()
        }

        if (mSmallContent == null || (mSmallContent != null && mSmallContent!!.paused())) {
            mRootView.findViewById<CLVideoView11>(R.id.bottomVideoView).cleanSurfaceViewRenderer()
        }
    }


    /**
     * No-op when the pair is unchanged. If the small pane is empty, the previous focus pair first
     * moves down there. Example: focus A/a1 with an empty bottom, then setFocusUser(B, b1) gives
     * bottom A/a1 and large B/b1.
     */
    private fun setFocusUser(user: IUser?, content: IContent?, isNeedPauseOldContent: Boolean) {
        if (isNeedPauseOldContent && !mIsShare) {
        }

        if (mFocusUser == user && mLargeContent == content) return

        val oldUser = mFocusUser
        if (mBottomUser == null && oldUser != null) {
            setBottomUser(oldUser, mLargeContent, true)
        } else {
            logger.debug("pause() AS3")
        }

        // A local peer taking the focus displaces the bottom occupant. With a focus video active,
        // the old focus pair goes to the small pane instead; otherwise the small pane is emptied.
        if (user is LPeer && mBottomUser != null) {
            Log.v("focusvideo999", "setfocus设置底部==" + user.nickName)
            if (ConfRoom.getInstance().focusVideoInfo != null) {
                setBottomUser(mFocusUser, mLargeContent, true)
            } else {
                setBottomUser(null, null, true)
            }
        }

        // During a share the large area is taken by shared content, so the request fills the small
        // pane instead.
        if (mIsShare) {
            mBottomUser = user
            mSmallContent = content
            setSmallVideoContent(user, content)
        } else {
            mFocusUser = user
            mLargeContent = content
            Log.v("focusvideo999", "设置焦点视频获取大视频==$mLargeContent")
            setLargeViewContent(user, content)
        }
    }

    /**
     * No-op when the pair is unchanged. The old small stream is paused only when the flag is set
     * and it is not a Producer, so local capture keeps running. The label comes from the content's
     * user, so a user with null content renders as "-".
     */
    private fun setBottomUser(user: IUser?, content: IContent?, isNeedPauseOldContent: Boolean) {
        if (mBottomUser == user && mSmallContent == content) return

        logger.debug("pause() AS2")
        //只有非Producer需要调用pause
        if (mSmallContent !is Producer && isNeedPauseOldContent) {
            (mSmallContent)?.pause(mSmallContent?.contentAppData)
        }

        mBottomUser = user
        mSmallContent = content

        setSmallVideoContent(if (content != null) content?.user() else null, content)
    }

    /**
     * 查找下一个content
     *
     * @param closeContent 关闭的content，如果当前用户存在其他视频不能使用
     */
    private fun findNextContent(closeContent: IContent?): IContent? {
        if (closeContent == null || closeContent.user() == null || closeContent.closed()) {
            return if (mVideos.isNotEmpty()) mVideos[mVideos.lastIndex] else null
        }

        var cUser = closeContent?.user()

        val isBroadOrMainModel =
            ConfRoom.getInstance().confIsBroadcastMode() || ConfRoom.getInstance()
                .confIsMainMode()
        if (isBroadOrMainModel) {
            if (mVideos.lastIndex == -1) return null
            cUser = mVideos[mVideos.lastIndex].user() ?: closeContent?.user()
        }

        return findEffectiveContent(cUser, closeContent)
    }

    /**
     * 查找ICUser用户对应的视频，首先拿默认视频，没有默认视频，则取用户其他视频或列表最后一个
     *
     * @param cUser        用户
     * @param closeContent 关闭的content，如果当前用户存在其他视频不能使用
     */
    private fun findEffectiveContent(cUser: IUser?, closeContent: IContent?): IContent? {
        var needContent = findEffectiveContentByUser(cUser, closeContent)
        if (needContent != null) {
            return needContent
        } else {
            return if (mVideos.isNotEmpty()) mVideos[mVideos.lastIndex] else null
        }
    }

    /**
     * The default video wins if it is open and is not the excluded content. Otherwise the first of
     * the user's contents found in mVideos is taken. A null user yields null.
     */
    private fun findEffectiveContentByUser(user: IUser?, closeContent: IContent?): IContent? {
        var needContent: IContent? = null
        val defaultContent = user?.getDefaultVideoContent()
        if (defaultContent != closeContent && mVideos.contains(defaultContent)) {
            return defaultContent
        }

        needContent = user?.getContents()?.firstOrNull { mVideos.contains(it) }
        return needContent
    }

    /**
     * Only logs; neither mVideos nor the panes change here.
     */
    override fun removeContent(content: IContent?) {
        logger.debug("removeContent")

        if (content == null) return
    }

    @SuppressLint("NewApi")
    override fun clear() {
        val oldUser = mFocusUser
        val bottomUser = mBottomUser

        currentActiveSpeaker = null
        mFocusUser = oldUser
        mBottomUser = bottomUser

        mRootView.findViewById<CLVideoView11>(R.id.focusVideoView).visibility = View.INVISIBLE

        if (mRootView.findViewById<CLVideoView11>(R.id.bottomVideoView).visibility == View.VISIBLE) {
            mRootView.findViewById<CLVideoView11>(R.id.bottomVideoView).visibility = View.INVISIBLE
        }
    }

    /**
     * Rebuilds from the supplied lists: swap is reset, the first Consumer (else the first
     * Producer) takes the focus, and the first Producer goes below only when the focus is not
     * itself a Producer. Example: [P, C1, C2] gives focus C1 and bottom P. Both chosen streams are
     * resumed last.
     */
    override fun switch_(users: HashMap<String, IUser>, datas: ArrayList<IContent>) {
        mRootView.findViewById<CLVideoView11>(R.id.focusVideoView).visibility = View.VISIBLE
        if (mRootView.findViewById<CLVideoView11>(R.id.bottomVideoView).visibility == View.INVISIBLE) {
            mRootView.findViewById<CLVideoView11>(R.id.bottomVideoView).visibility = View.VISIBLE
        }
        logger.debug("switch")
        isSwappedFeeds = false
        mUsers.clear()
        users.values.forEach { mUsers.put(it.getID(), it) }
        mVideos.clear()
        datas.forEach {
            mVideos.add(it)
            if (!it.paused() && it is Consumer) {
                logger.debug("pause() AS4")
            }
        }

        //优先找Consumer
        var fContent =
            mVideos.firstOrNull { it is Consumer } ?: mVideos.firstOrNull { it is Producer }

        setFocusUser(fContent?.user(), fContent, true)

        var showContent: IContent? = null
        if (fContent !is Producer) {
            showContent = mVideos.firstOrNull { it is Producer }
            setBottomUser(showContent?.user(), showContent, true)
        } else {
            setBottomUser(null, null, true)
        }

        fContent?.resume(fContent?.contentAppData)
        showContent?.resume(showContent?.contentAppData)
    }

    //如果View有，但是数据被清理了，需要同步更新View
    override fun refreshUI() {

        //共享期间不处理
        if (mIsShare) {
            return
        }

        Log.v("onjoinsucceed", "refreshUI")

        logger.debug("refreshUI")
        var fView: CLVideoView11?

        //存在Peer，优先使用
        if (mRootView.findViewById<CLVideoView11>(R.id.focusVideoView).getContent()?.user() is Peer) {
            fView = mRootView.findViewById<CLVideoView11>(R.id.focusVideoView)

        } else if (mRootView.findViewById<CLVideoView11>(R.id.bottomVideoView)
                .getContent()?.user() is Peer
        ) {
            fView = mRootView.findViewById<CLVideoView11>(R.id.bottomVideoView)

        } else {
            fView = null
        }

        var fUser = fView?.getContent()?.user()
        val fContent = findEffectiveContentByUser(fUser, null)
        if (fContent != fView?.getContent()) {
            logger.debug("pause() AS1")
            fView?.getContent()?.pause(fView.getContent()?.contentAppData)
            fContent?.resume(fContent?.contentAppData)

            if (fView == mRootView.findViewById<CLVideoView11>(R.id.focusVideoView)) {
                setLargeViewContent(fContent?.user(), fContent)
            } else {
                setSmallVideoContent(fContent?.user(), fContent)
            }
        }

        requestLayoutView()
    }

    /**
     * 存在多个监听，而且存在View没状态的情况，会存在多次调用的情况
     */
    @Synchronized
    private fun backupsForShare() {
        if (isBackupsForShare) return
        isBackupsForShare = true

        mBackupsFocusUser = mFocusUser
        mBackupsBottomUser = mBottomUser
        mBackupsFocusContent = mLargeContent
        mBackupsBottomContent = mSmallContent

        val showContent: IContent? = when {
            (mLargeContent is Consumer) -> {
                mLargeContent
            }
            mSmallContent is Consumer -> {
                mSmallContent
            }
            mLargeContent is Producer -> {
                mLargeContent
            }
            mLargeContent is Producer -> {
                mLargeContent
            }
            else -> null
        }
        //共享期间不需要调用pause，不能流转
        setFocusUser(null, null, false)

        if (showContent !is Producer) {
            setBottomUser(showContent?.user(), showContent, false)
        }


        // The focus pane will show shared screen video, so its scaling and mirror are reset.
        mRootView.findViewById<CLVideoView11>(R.id.focusVideoView).apply {
            setScalingType(CLVideoView11.SCALING_FIT)
            mirror = false
        }

        requestLayoutView()
    }

    /**
     * 尽量还原共享之前的状态
     */
    private fun restoreAfterSharing() {
        setFocusUser(null, null, true)
        // The saved focus comes back, and the first open Producer takes the small pane.
        if (ConfRoom.getInstance().focusVideoInfo != null) {
            var showContent: IContent? = null

            showContent = mVideos.firstOrNull { it is Producer }

            setFocusUser(mBackupsFocusUser, mBackupsFocusContent, false)

            //如果有焦点视频，而且当前存在本地预览，则设置成底部
            setBottomUser(showContent?.user(), showContent, false)
        } else if (mBackupsFocusUser is LPeer) {

            // The current small-pane user stays below unless it is the user being restored to the
            // front; it keeps the current small stream.
            var oldBottomUser = mBackupsFocusUser

            if (oldBottomUser == mBottomUser) {
                oldBottomUser = null
            } else {
                oldBottomUser = mBottomUser
            }
            setFocusUser(mBackupsFocusUser, mBackupsFocusContent, true)

            if (oldBottomUser != null) {
                setBottomUser(oldBottomUser, mSmallContent, false)
            } else {
                setBottomUser(null, null, false)
            }
        } else if (mBackupsBottomUser !is LPeer) {
            // Remote streams go in front. Example: [P, C1] gives focus C1 and bottom P; [P] gives
            // focus P and an empty bottom, because bContent needs a non-Producer to exist.
            var fContent =
                mVideos.firstOrNull { it !is Producer } ?: mVideos.firstOrNull { it is Producer }
            var bContent = mVideos.firstOrNull { it !is Producer }.let {
                if (it == null) {
                    null
                } else {
                    mVideos.firstOrNull { it is Producer }
                }
            }
            if (fContent != null) {
                fContent?.resume(fContent?.contentAppData)
                setFocusUser(fContent?.user(), fContent, true)
            }

            if (bContent != null) {
                bContent?.resume(bContent?.contentAppData)
                setBottomUser(bContent?.user(), bContent, false)
            }

        } else {


            // If the small pane is still empty, the saved bottom pair returns to the front.
            // Otherwise the stream that took the small pane during the share moves up, and the
            // saved bottom pair returns below unless it is the same user.
            var focusUser: IUser? = null
            var focusContent: IContent? = null

            if (mBottomUser == null) {
                focusUser = mBackupsBottomUser
                focusContent = mBackupsBottomContent
            } else {
                focusUser = mBottomUser
                focusContent = mSmallContent
            }

            var bottomUser: IUser? = null
            var bottomContent: IContent? = null
            if (mBottomUser == null) {
                //如果原来没有挤占流，就不需要设置了
            } else {
                bottomUser = mBackupsBottomUser
                bottomContent = mBackupsBottomContent
            }

            //如果挤占了底部视频流
            if (focusUser == bottomUser) {
                bottomUser = null
                bottomContent = null
            }

            setFocusUser(focusUser, focusContent, true)
            setBottomUser(bottomUser, bottomContent, false)
        }

        requestLayoutView()
        isBackupsForShare = false
    }

    /**
     * Snapshots the panes first, then configures by share type. mIsShare is set only at the end,
     * so the backup's pane moves still target the real focus pair.
     */
    @SuppressLint("NewApi")
    fun openShare(isSelf: Boolean, shareType: String, extras: Any?) {
        mRootView.findViewById<FrameLayout>(R.id.systemIncompatibilityView).visibility = View.GONE
        //先备份
        backupsForShare()

        mCurrentShareType = shareType;
        if (shareType == SHARE_TYPE_WEB_PAGE || shareType == SHARE_TYPE_APPLICATION) {
            mRootView.findViewById<CLVideoView11>(R.id.focusVideoView).visibility = View.VISIBLE
            mRootView.findViewById<WhiteboardWebView>(R.id.shareView).visibility = View.GONE

            // For web or app shares, the sharer's screen content is resumed if paused. A local
            // screen Producer is bound to the focus pane but hidden behind the share background; a
            // remote screen goes into the focus view when it is not there already. mLargeContent
            // is not changed.
            if (extras is IUser) {
                val contents = extras?.getScreen()
                logger.debug("openShare contents id = ${contents?.getID()} trackId = ${contents?.mediaTrack?.id()}")
                if (contents is IContent) {
                    val mt = contents?.mediaTrack
                    if (mt is VideoTrack) {

                        if (contents.paused()) {
                            contents.resume(contents.contentAppData)
                        }
                        logger.debug("openShare mt state = ${mt.state()} enable = ${mt.enabled()} content lpaused = ${contents.localPaused()}  rpaused = ${contents.remotePaused()}")
                        if (contents is Producer) {
                            mRootView.findViewById<CLVideoView11>(R.id.focusVideoView)
                                .setContent(contents)
                            mRootView.findViewById<CLVideoView11>(R.id.focusVideoView).visibility =
                                View.GONE
                            mRootView.findViewById<View>(R.id.mShareBackgroundView).visibility =
                                View.VISIBLE
                        } else {
                            val focusVideoContent =
                                mRootView.findViewById<CLVideoView11>(R.id.focusVideoView).getContent()
                            if (contents != focusVideoContent) {
                                contents.resume(contents?.contentAppData)
                                setLargeViewContent(contents.user(), contents)
                            }
                        }
                    }
                }
            }
        } else if (shareType == SHARE_TYPE_LOCAL_DOCUMENT || shareType == SHARE_TYPE_CLOUD_DOCUMENT || shareType == SHARE_TYPE_WHITEBOARD || shareType == SHARE_TYPE_DOCUMENT) {
            // Document shares replace the focus pane with the whiteboard, remember the small
            // pane's visibility and hide it, and expose tv_small so the user can bring the small
            // pane back.
            mRootView.findViewById<CLVideoView11>(R.id.focusVideoView).visibility = View.GONE
            mRootView.findViewById<WhiteboardWebView>(R.id.shareView).visibility = View.VISIBLE

            preVisible =
                mRootView.findViewById<CLVideoView11>(R.id.bottomVideoView).visibility == View.VISIBLE
            mRootView.findViewById<CLVideoView11>(R.id.bottomVideoView).visibility = View.GONE
            mRootView.findViewById<TextView>(R.id.bottomNickName).visibility = View.GONE

            mRootView.findViewById<TextView>(R.id.tv_small).visibility = View.VISIBLE

            mRootView.findViewById<WhiteboardWebView>(R.id.shareView)
                .whiteboardClickListener = mWhiteboardClickListener
            mRootView.findViewById<WhiteboardWebView>(R.id.shareView).openShare(isSelf, shareType)

            if (extras is IUser) {
                mRootView.findViewById<TextView>(R.id.mLargeNickname)
                    .let { it.text = extras?.getINickname() }
            }
        }

        mIsShare = true
    }

    /**
     * Undoes openShare: the small pane returns to its remembered visibility, and mIsShare is
     * cleared before restoreAfterSharing so the restore writes the focus pair.
     */
    @SuppressLint("NewApi")
    fun closeShare() {
        logger.debug("closeShare ${Thread.currentThread().getName()}")
        if (preVisible) {
            mRootView.findViewById<CLVideoView11>(R.id.bottomVideoView).visibility = View.VISIBLE
        } else {
            mRootView.findViewById<CLVideoView11>(R.id.bottomVideoView).visibility = View.GONE
        }

        mRootView.findViewById<TextView>(R.id.tv_small).visibility = View.GONE
        mRootView.findViewById<FrameLayout>(R.id.systemIncompatibilityView).visibility = View.GONE
        mIsShare = false

        mRootView.findViewById<View>(R.id.mShareBackgroundView).visibility = View.GONE
        mRootView.findViewById<CLVideoView11>(R.id.focusVideoView).visibility = View.VISIBLE
        mRootView.findViewById<WhiteboardWebView>(R.id.shareView).visibility = View.GONE

        val shareContent = mRootView.findViewById<CLVideoView11>(R.id.focusVideoView).getContent()
        // When the focus pane holds the local screen Producer, all local producers with source
        // "screen" or "smic" are closed. They are gathered into a list first, so the loop over
        // producers() is finished before any close runs.
        if (shareContent is Producer) {
            //关闭桌面屏流
            if (shareContent.getAppData()?.source == "screen") {
                val shareUser = shareContent.user()
                if (shareUser is LPeer) {

                    val removeList = mutableListOf<Producer>()
                    shareUser.producers().forEach {
                        if (it.getAppData()?.source == "screen" || it.getAppData()?.source == "smic") {
                            logger.debug("closeShare contents id = ${it.getID()} trackId = ${it?.mediaTrack?.id()} kind = ${it?.kind()} source = ${it.getAppData()?.source}")
                            removeList.add(it)
                        }
                    }
                    removeList.forEach {
                        it.close(it.getAppData())
                    }

                    removeList.clear()
                }
            }
        }

        restoreAfterSharing()

        mRootView.findViewById<WhiteboardWebView>(R.id.shareView).release()

        // Read by the whiteboard listener; empty means no share is open.
        mCurrentShareType = ""
    }

    /**
     * 清理白板用户数据及缓存
     */
    fun clearLocalShare() {
        mRootView.findViewById<WhiteboardWebView>(R.id.shareView)?.clearHistoryData()
    }

    /**
     * 直接选中标注的视频切换到大视频显示
     */
    @SuppressLint("NewApi")
    fun selectVideoInActive(content: IContent?) {
        if (mSmallContent != null && mLargeContent != content) {
            mSmallContent = mLargeContent
            mBottomUser = mFocusUser
            setSmallVideoContent(mBottomUser, mSmallContent)
        }

        mLargeContent = content
        mFocusUser = content?.user()
        setLargeViewContent(content?.user(), content)
    }

    /**
     * Requests the low profile for remote streams in the small pane. The label is nickname, a
     * dash, then device name, e.g. "A-cam", or "-" when both are missing.
     */
    private fun setSmallVideoContent(user: IUser?, showContent: IContent?) {
        if (mIsShare) {
            mRootView.findViewById<FrameLayout>(R.id.systemIncompatibilityView).visibility =
                View.GONE
        }

        logger.debug("setSmallVideoContent userID = ${user?.getID()} userNickname = ${user?.getINickname()}")
        mRootView.findViewById<TextView>(R.id.bottomNickName).text =
            "${user?.getINickname() ?: ""}-${showContent?.contentAppData?.deviceName ?: ""}"

        if (showContent is Consumer) {
            showContent.setPreferredProfile("low")
        }

        setContentVideoView(mRootView.findViewById(R.id.bottomVideoView), showContent)
    }


    /**
     * The large pane asks remote streams for the medium profile. Local Producers use fill scaling;
     * everything else uses fit.
     */
    private fun setLargeViewContent(user: IUser?, showContent: IContent?) {
        logger.debug("setLargeViewContent userID = ${user?.getID()} userNickname = ${user?.getINickname()}")
        mRootView.findViewById<TextView>(R.id.mLargeNickname).text =
            "${user?.getINickname() ?: ""}-${showContent?.contentAppData?.deviceName ?: ""}"

        if (showContent is Consumer) {
            showContent.setPreferredProfile("medium")
        }

        if (showContent is Producer) {
            mRootView.findViewById<CLVideoView11>(R.id.focusVideoView)
                .setScalingType(CLVideoView11.SCALING_FILL)
        } else {
            mRootView.findViewById<CLVideoView11>(R.id.focusVideoView)
                .setScalingType(CLVideoView11.SCALING_FIT)
        }
        setContentVideoView(mRootView.findViewById(R.id.focusVideoView), showContent)
    }

    /**
     * Binds the content first, then mirroring from content.mirror() (off for null), then the
     * track; a null content leaves the view with no track.
     */
    private fun setContentVideoView(view: CLVideoView11, content: IContent?) {
        view.setContent(content)
        view.mirror = content != null && content.mirror()
        view.setVideoTrack(content?.mediaTrack)
    }

    @Synchronized
    fun getVideoContent(view: CLVideoView11): IContent? {
        return view.getContent()
    }

    fun setWhiteboardFileChooser(whiteboardFileChooser: WhiteboardFileChooser) {
        mRootView.findViewById<WhiteboardWebView>(R.id.shareView)
            .setWhiteboardFileChooser(whiteboardFileChooser)
    }


    var mCurrentShareType: String = ""

    /**
     * Hides the incompatibility overlay unless true is passed.
     */
    fun systemIncompatibility(isShow: Boolean = false) {
        mRootView.findViewById<FrameLayout>(R.id.systemIncompatibilityView).visibility =
            if (isShow) View.VISIBLE else View.GONE
    }

    /**
     * Forwards a toolbar refresh to the whiteboard only while a share is open.
     */
    fun updateWhiteboardToolBarStatus() {
        if (mIsShare) {
            mRootView.findViewById<WhiteboardWebView>(R.id.shareView).updateToolBarStatus()
        }
    }

}

/*
 * GalleryView2 keeps a list of VideoItem rows and shows them in a RecyclerView grid. Each row is
 * either one content of a user or a placeholder with null content for a user who has none. Join
 * and leave events add or remove rows. dealWithContent resumes or pauses a content, then attaches
 * it to a row, detaches it, or removes the row. switch_ rebuilds the whole list from a user map.
 * Structural changes go through adapterNotifyChanged, which recomputes the column count and
 * installs a new layout manager. When scrolling stops, Consumer contents outside the visible range
 * are paused and visible ones are resumed. Clicks on the root, the overlay view and item children
 * all go to the same LocalClickListener.
 */
package com.fenronix.khbuilib.ui.view

import android.content.Context
import android.content.res.Configuration
import android.util.Log
import android.view.LayoutInflater
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView

import com.fenronix.khbuilib.R
import com.fenronix.khbuilib.ui.adapter.GalleryVideoAdapter
import com.fenronix.khbuilib.ui.bean.VideoItem
import com.fenronix.khbuilib.ui.wm.KHBVideoView
import com.fenronix.khbuilib.ui.wm.LocalClickListener
import com.fenronix.media.Consumer
import com.fenronix.media.IContent
import com.fenronix.media.IUser
import com.fenronix.media.Logger
import com.fenronix.media.handlers.dcenter.bean.FocusVideoInfo


import java.util.ArrayList
import java.util.HashMap

/**
 * Each access runs findViewById again; these getters are only called on mRootView.
 */
private val View.vmgRLVVideo: RecyclerView get() = findViewById(R.id.vmgRLVVideo)
private val View.rootConstraintLayout: View get() = findViewById(R.id.rootConstraintLayout)
private val View.clickView: View get() = findViewById(R.id.clickView)

class GalleryView2(isBack: Boolean, context: Context) : KHBVideoView {
    // Indexes in this list are the positions passed to the adapter's notify calls, so any add,
    // remove or sort must be followed by a notify.
    internal val mVideoDatas: ArrayList<VideoItem> by lazy { ArrayList<VideoItem>() }
    private val logger: Logger by lazy { Logger("GalleryView2") }
    private var mContext: Context? = null
    private var isBack: Boolean = false
    private var currentActiveSpeaker: IUser? = null

    internal var mLocalClickListener: LocalClickListener? = null

    override fun focusVideo(focusVideoInfo: FocusVideoInfo?, video: IContent?) {

    }

    // A row is added only when no row has this user's id. With a null user, the lookup matches any
    // row whose user or id is null.
    override fun userJoin(user: IUser?) {
        val findU =
            mVideoDatas.find { it.user?.id == user?.id }
        if (findU == null) {
            mVideoDatas.add(VideoItem(null).apply {
                this.user = user
            })
        }
        adapterNotifyChanged()
    }

    // Every row of the user is dropped, including content rows, not only the placeholder.
    override fun userLeave(user: IUser?) {
        logger.debug("dealWithContent userLeave")
        val findU =
            mVideoDatas.filter { it.user?.id == user?.id }
        if (findU.isNotEmpty()) {
            mVideoDatas.removeAll(findU)
        }
        adapterNotifyChanged()
    }

    override fun setToolMenuState(isShow: Boolean) {

    }

    override fun getActiveSpeaker(): IUser? {
        return currentActiveSpeaker
    }

    override fun onActiveSpeaker(activeSpeaker: IUser?) {
        currentActiveSpeaker = activeSpeaker
    }

    // Playback is only adjusted once the list settles, not on every scroll frame.
    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            //RecyclerView停止滚动时，开始播放屏幕中可见部分的视频
            when (newState) {
                //停止滚动
                RecyclerView.SCROLL_STATE_IDLE -> {
                    val layoutManager = recyclerView.layoutManager as? GridLayoutManager
                    if (layoutManager != null) {
                        // With no items both positions come back as -1, so no index is in range
                        // and every Consumer pauses. For example, if first = 2 and last = 3, rows
                        // 2 and 3 resume and all other rows pause.
                        val firstVisPos = layoutManager.findFirstVisibleItemPosition()
                        val lastVisPos = layoutManager.findLastVisibleItemPosition()
                        Log.i("GalleryView", "onScrollStateChanged firstVisPos = $firstVisPos  lastVisPos = $lastVisPos")
                        mVideoDatas.forEachIndexed { index, videoItem ->
                            val content = videoItem.iContent
                            // Contents that are not Consumer are never paused or resumed here.
                            if (content is Consumer) {
                                if (index >= firstVisPos && index <= lastVisPos) {
                                    if (content.paused()) {
                                        content.resume(content.appData)
                                        mVideoAdapter.notifyItemChange(index)
                                    }

                                } else {
                                    // 不可见的，做暂停
                                    if (!content.paused()) {
                                        Log.i("GalleryView", " mVideoDatas.forEachIndexed paused index = $index")
                                        content.pause(content.appData)
                                        mVideoAdapter.notifyItemChange(index)
                                    }

                                }
                            }
                        }
                    }
                }
            }
        }
    }

    // This reads mContext, which init sets before initView first touches mRootView.
    private val mLayoutInflater: LayoutInflater by lazy {
        LayoutInflater.from(mContext)
    }

    private val mRootView: View by lazy {
        mLayoutInflater.inflate(R.layout.item_video_mode_gallery, null, false)
    }
    // Child clicks inside rows are forwarded to mLocalClickListener through the owner reference.
    private val mVideoAdapter: GalleryVideoAdapter by lazy {
        GalleryVideoAdapter(mVideoDatas).apply {
            setOnItemChildClickListener(GalleryView2ItemChildClickListener(this@GalleryView2))
        }
    }

    // mContext must be assigned before initView, because inflating the root view needs the
    // context.
    init {
        mContext = context
        this.isBack = isBack
        initView()
    }

    override fun view(): View {
        return mRootView
    }

    override fun setOnLocalClickListener(listener: LocalClickListener?) {
        mLocalClickListener = listener
    }

    private fun initView() {
        // This one-column manager stays in place until the first adapterNotifyChanged replaces it.
        val layoutManager = GridLayoutManager(mContext, 1)
        val snapHelper = PagerSnapHelper()
        mRootView.vmgRLVVideo.layoutManager = layoutManager
        mRootView.vmgRLVVideo.adapter = mVideoAdapter
        mVideoAdapter?.bindToRecyclerView(mRootView.vmgRLVVideo)
        mRootView.vmgRLVVideo.setOnScrollListener(scrollListener)
        // Taps on the background and on the overlay both reach the same listener.
        mRootView.rootConstraintLayout.setOnClickListener {
            mLocalClickListener?.onClick(it)
        }
        mRootView.clickView.setOnClickListener {
            mLocalClickListener?.onClick(it)
        }
    }


    override fun isBack(isBack: Boolean) {
        this.isBack = isBack
    }

    // First the content's playback state is set, whatever its kind. For video, the row list is
    // then updated.
    override fun dealWithContent(content: IContent?, isOpen: Boolean, isJoin: Boolean) {
        if (content == null)
            return
        logger.debug("dealWithContent content = ${content.id}   user = ${content.user()}")
        if (isOpen) {
            if (content.paused()) {
                content.resume(content.getContentAppData())
            }
        } else {
            // A closed content is left alone rather than paused.
            if (!content.closed()) {
                content.pause(content.getContentAppData())
            }
        }
        // Audio changes no rows and goes straight to setExtrasClick.
        when (content.getIKind()) {
            "audio" -> {
            }
            "video" -> {
                when (isOpen) {
                    true -> {
                        // 打开视频
                        val findVi = mVideoDatas.find { it.user?.id == content.user()?.id && it.iContent == null }

                        // Filling a placeholder in place needs only one item refresh. Appending a
                        // row can change the column count, so it triggers a full rebuild.
                        if (findVi != null) {
                            val findViIndex = mVideoDatas.indexOf(findVi)
                            findVi.apply {
                                this.iContent = content
                                this.user = content.user()
                            }
                            mVideoAdapter.notifyItemChange(findViIndex)
                        } else {
                            val vi = VideoItem(content)
                            vi.user = content.user()
                            mVideoDatas.add(vi)
                            adapterNotifyChanged()
                        }

                    }
                    false -> {
                        //关闭视频
                        val findVi = mVideoDatas.filter { it.user?.id == content.user()?.id }
                        // With exactly one row, its content is cleared even if it holds a
                        // different content id.
                        if (findVi.size == 1) {
                            val findViIndex = findVi[findVi.size -1]
                            findViIndex?.apply {
                                this.iContent = null
                            }
                            val index = mVideoDatas.indexOf(findViIndex)
                            mVideoAdapter.notifyItemChange(index)
                        } else if (findVi.size > 1) {
                            val findContent = findVi.find {
                                it.iContent?.id == content.id
                            }
                            if (findContent != null) {
                                val index = mVideoDatas.indexOf(findContent)
                                mVideoDatas.removeAt(index)
                                // The removal is animated without recomputing the column count.
                                mVideoAdapter.notifyItemRemoved(index)
                            }

                        }
                        // Returning here skips setExtrasClick, so the overlay keeps the visibility
                        // it had before the close.
                        return
                    }
                }
            }
        }
        setExtrasClick()
    }

    private fun setExtrasClick() {
        // The overlay is shown only when there are fewer than 4 rows.
        if (mVideoDatas.size < 4) {
            mRootView.clickView.visibility = View.VISIBLE
        } else {
            mRootView.clickView.visibility = View.GONE
        }
    }

    override fun removeContent(content: IContent?) {
    }

    private fun adapterNotifyChanged() {
        // One row uses 1 column. Two rows use 1 column in portrait and 2 otherwise. Zero rows or
        // three or more use 2 columns.
        val spanCount = when (mVideoDatas.size) {
            1 -> {
                1 // 全屏或者一行
            }
            2 -> {
                // 判断下横竖屏
                if (mContext?.resources?.configuration?.orientation == Configuration.ORIENTATION_PORTRAIT) {
                    // 竖屏
                    1
                } else {
                    // 其他
                    2
                }
            }
            else -> {
                2 //一行几列
            }
        }
        if (mIsSort) {
            if (mVideoDatas.size > 1) {
                mVideoDatas.sortBy {
                    it.iContent == null
                }
            }
        }
        // A new manager is installed on every call so the span count takes effect, and the adapter
        // is set again.
        val layoutManager = GridLayoutManager(mContext, spanCount)
        mRootView.vmgRLVVideo.layoutManager = layoutManager
        mRootView.vmgRLVVideo.adapter = mVideoAdapter
        mVideoAdapter?.notifyDataSetChange()
    }

    // Clearing also recomputes the layout for an empty list.
    override fun clear() {
        mVideoDatas.clear()
        adapterNotifyChanged()
    }

    // The list is replaced wholesale. clear() rebuilds the view once and the call at the end
    // rebuilds it again.
    override fun switch_(
        users: HashMap<String, IUser>,
        datas: ArrayList<IContent>
    ) {
        clear()
        mVideoDatas.addAll(assembleList(users, datas))
        // Only the first three Consumer entries in datas order are counted, and each is resumed if
        // paused. Later Consumers keep their state; for example, with five Consumers the fourth
        // and fifth are untouched.
        var tagNum = 0
        datas.forEach {
            if (it is Consumer) {
                if (tagNum < 3) {
                    tagNum += 1
                    if (it.paused()) {
                        it.resume(it.contentAppData)
                    }
                }
            }
        }
        logger.debug("switch datas.size = ${datas.size} mVideoDatas.size = ${mVideoDatas.size}")
        adapterNotifyChanged()
        setExtrasClick()
    }

    // Rows follow the iteration order of the HashMap's values, not the order of datas.
    private fun assembleList(
        users: HashMap<String, IUser>,
        datas: ArrayList<IContent>
    ): ArrayList<VideoItem> {
        val values = users.values
        val finalVideoItems = ArrayList<VideoItem>()

        values.forEach { user ->
            val contentVideoItemList = ArrayList<VideoItem>()
            // Only contents that also appear in datas, as judged by contains, get a row.
            user.contents?.forEach {
                if (datas.contains(it)) {
                    contentVideoItemList.add(VideoItem(it).apply {
                        this.user = user
                    })
                }
            }
            // A user with no matching content still gets one placeholder row.
            if (contentVideoItemList.isEmpty()) {
                val vi = VideoItem(null)
                vi.user = user
                contentVideoItemList.add(vi)
            }
            finalVideoItems.addAll(contentVideoItemList)
        }
        return finalVideoItems
    }
    private var mIsSort: Boolean = false
    // Recomputes the span count and rebinds the adapter without changing the rows.
    override fun refreshUI() {
        adapterNotifyChanged()
    }
}

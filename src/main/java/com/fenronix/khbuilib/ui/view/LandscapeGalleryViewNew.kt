/*
 * Shows a session's participants as a horizontally paged grid of video tiles, one VideoDisplayItem
 * per tile in mVideoDatas, drawn by MyAdapter. Content and user events (dealWithContent, switch_,
 * userJoin, userLeave, removeContent, onActiveSpeaker) change that list in place and then send the
 * adapter a matching notify call. PagingScrollHelper page changes resume the content of visible
 * tiles and pause the others. A configuration change pauses tiles past index 3 and swaps in a grid
 * with 2 or 4 spans. Touches, item clicks and the full view go to the LocalClickListener, and
 * clicking a video hands the item to Session and opens VideoFocusActivity.
 */
package com.fenronix.khbuilib.ui.view

import android.content.Context
import com.fenronix.media.createLogger
import android.content.Intent
import android.content.res.Configuration
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fenronix.khbuilib.R
import com.fenronix.khbuilib.ui.Session
import com.fenronix.khbuilib.ui.VideoFocusActivity
import com.fenronix.khbuilib.ui.view.recyclerview.adapter.MyAdapter
import com.fenronix.khbuilib.ui.view.recyclerview.adapter.VideoDisplayItem
import com.fenronix.khbuilib.ui.view.recyclerview.layoutmanager.ConfigurationChangedListener
import com.fenronix.khbuilib.ui.view.recyclerview.layoutmanager.MyGridLayoutManager
import com.fenronix.khbuilib.ui.view.recyclerview.layoutmanager.MyRecyclerView
import com.fenronix.khbuilib.ui.view.recyclerview.layoutmanager.PagingScrollHelper
import com.fenronix.khbuilib.ui.wm.KHBVideoView
import com.fenronix.khbuilib.ui.wm.LocalClickListener
import com.fenronix.media.IContent
import com.fenronix.media.IUser
import com.fenronix.media.Logger
import com.fenronix.media.Producer
import com.fenronix.media.handlers.dcenter.bean.FocusVideoInfo

class LandscapeGalleryViewNew(
    private var isBack:Boolean,
    context: Context) : KHBVideoView {
    private val logger:Logger by lazy {
        createLogger()
    }
    /**
     * Used for inflating, for building each MyGridLayoutManager, for screen metrics and for
     * starting VideoFocusActivity.
     */
    private var mContext: Context? = context
    private val mLayoutInflater:LayoutInflater by lazy {
        LayoutInflater.from(mContext)
    }

    private val mRootView:View by lazy {
        mLayoutInflater.inflate(R.layout.item_video_mode_l_gallery_new,null,false)
    }
    /**
     * Passed to MyAdapter when the adapter is created. Every method below edits this list and then
     * notifies the adapter with indexes into it, so the order of items here is what adapter
     * positions refer to.
     */
    private var mVideoDatas : ArrayList<VideoDisplayItem> = arrayListOf()

    private val mVideoAdapter: MyAdapter by lazy {
        MyAdapter(mVideoDatas)
    }

    /**
     * initView reads mRootView and mVideoAdapter, so both lazy values are created during
     * construction and view() returns an already wired tree.
     */
    init {

        initView()
    }
    override fun focusVideo(focusVideoInfo: FocusVideoInfo?, video: IContent?) {

    }

    private fun initView() {
        val pagerHelper = PagingScrollHelper()
        // on page change, resume the visible videos and pause the others
        pagerHelper.setOnPageChangeListener(object : PagingScrollHelper.onPageChangeListener {
            override fun onPageChange(index: Int) {
                logger.debug("setOnPageChangeListener  current index = $index")
                val recycleView = mRootView.findViewById<MyRecyclerView>(R.id.mRVVideoList)
                if (recycleView!=null ) {
                    val layoutManager = recycleView.layoutManager
                    if (layoutManager is GridLayoutManager) {
                        logger.debug("setOnPageChangeListener firstCompletelyVisiblePosition = ${layoutManager.findFirstCompletelyVisibleItemPosition()}  firstVisiblePosition = ${layoutManager.findFirstVisibleItemPosition()}   lastCompletelyVisiblePosition = ${layoutManager.findLastCompletelyVisibleItemPosition()} " +
                                "lastVisiblePosition = ${layoutManager.findLastVisibleItemPosition()}")

                        // The guard runs when the last visible position is past the end of the
                        // list, for example size 6 and last visible 7, since 6 < 8. Then every
                        // item is paused, Producer content included, and no item is resumed.
                        if (mVideoDatas.size<layoutManager.findLastVisibleItemPosition() + 1) {
                            mVideoDatas.forEach {
                                it.mIContent?.pause(it?.mIContent?.contentAppData)
                            }
                            return
                        }
                        // The range is first to last inclusive, so +1 is needed for the exclusive
                        // end of subList. For example, first 4 and last 7 resume items 4, 5, 6 and
                        // 7.
                        val visibleVideoList = mVideoDatas.subList(layoutManager.findFirstVisibleItemPosition(),layoutManager.findLastVisibleItemPosition()+1)

                        logger.debug("sublist size = ${visibleVideoList.size} mDatas Size = ${mVideoDatas.size}")
                        visibleVideoList.forEach {
                            it.mIContent?.resume(it.mIContent?.contentAppData)
                        }
                        val unVisibleList = ArrayList<VideoDisplayItem>()
                         // Collects the complement of the visible range, meaning every index below
                         // the first visible position or above the last.
                         mVideoDatas.forEachIndexed { index, videoDisplayItem ->
                             if(!(index >= layoutManager.findFirstVisibleItemPosition() && index <= layoutManager.findLastVisibleItemPosition())) {
                                 unVisibleList.add(videoDisplayItem)
                             }
                         }
                        unVisibleList.forEach {
                          // Off-page Producer content is left running here, unlike in the guard
                          // branch above.
                          if(it.mIContent !is Producer){
                              it.mIContent?.pause(it?.mIContent?.contentAppData)
                          }
                        }
                    }
                }
            }
        })

        // The same helper is also stored on the view later, so the configuration listener can
        // reach it through pagingScrollHelper.
        pagerHelper.setUpRecycleView(mRootView.findViewById(R.id.mRVVideoList))
        mRootView.findViewById<MyRecyclerView?>(R.id.mRVVideoList)?.let {
            // Starts with 4 spans, the same count that configRecyclerViewLayoutManager uses for
            // non-landscape orientations.
            it.layoutManager = MyGridLayoutManager(mContext,4, RecyclerView.HORIZONTAL,false)
        }
        mRootView.findViewById<MyRecyclerView?>(R.id.mRVVideoList)?.let {
            it.adapter = mVideoAdapter
        }
        mRootView.findViewById<MyRecyclerView>(R.id.mRVVideoList).apply {
            this.configurationChangedListener = object: ConfigurationChangedListener {
                override fun onConfigurationChanged(newConfig: Configuration) {
                    // only the first four items stay playing after a rotation
                    mVideoDatas.forEachIndexed { index, videoDisplayItem ->
                        if(index > 3) {
                            videoDisplayItem.mIContent?.pause(videoDisplayItem.mIContent?.contentAppData)
                        }
                    }
                    mRootView.findViewById<MyRecyclerView?>(R.id.mRVVideoList)?.let {
                        it.adapter = mVideoAdapter
                    }
                    val layoutManager = mRootView.findViewById<MyRecyclerView>(R.id.mRVVideoList).layoutManager
                    if (layoutManager is GridLayoutManager) {
                        // A new layout manager is built only when the current one is a
                        // GridLayoutManager.
                        configRecyclerViewLayoutManager(newConfig)
                    }
                    // The helper is told about the replaced layout manager. The ?. call does
                    // nothing when no helper has been attached.
                    mRootView.findViewById<MyRecyclerView>(R.id.mRVVideoList).pagingScrollHelper?.updateLayoutManger()
                }
            }

        }
        // Assigned after the listener, so updateLayoutManger can reach the helper only once this
        // line has run.
        mRootView.findViewById<MyRecyclerView>(R.id.mRVVideoList).pagingScrollHelper = pagerHelper

        mRootView.findViewById<View?>(R.id.fullView)?.let {
            it.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // The ?. calls on mLocalClickListener here and below do nothing until
                    // setOnLocalClickListener has supplied a listener.
                    mLocalClickListener?.onClick(v)
                }
            })
        }

       mVideoAdapter?.let {
           it.setItemClickListener(object : View.OnClickListener {
               override fun onClick(v: View?) {
                   mLocalClickListener?.onClick(v)
               }
           })
       }
       mVideoAdapter?.let {
           it.setItemClickVideo(object : MyAdapter.OnItemClickVideo {
               override fun onItemClickVideo(pos: Int, videoDisplayItem: VideoDisplayItem?) {
                   // The clicked item is put into the shared Session before VideoFocusActivity is
                   // started.
                   Session.get().videoDisplayItem = videoDisplayItem
                   mContext?.startActivity(Intent(mContext, VideoFocusActivity::class.java))
               }
           })
       }

        mRootView.findViewById<MyRecyclerView?>(R.id.mRVVideoList)?.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                // Only ACTION_DOWN is forwarded. Returning false leaves the event to the
                // RecyclerView's own scrolling and item handling.
                if(event?.action == MotionEvent.ACTION_DOWN) {
                    mLocalClickListener?.onClick(v)
                }
                return false
            }
        })
    }

    /**
     * Replaces the layout manager and sets the item height the adapter uses for tiles.
     */
    private fun configRecyclerViewLayoutManager(newConfig: Configuration?) {
        if(newConfig==null) return
        if (newConfig!!.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Half the screen width in pixels is used, for example 1920 / 2 = 960. A null context
            // gives 0.
            mVideoAdapter.itemHeight = (mContext?.resources?.displayMetrics?.widthPixels ?: 0) / 2
            mRootView.findViewById<MyRecyclerView?>(R.id.mRVVideoList)?.let {
                it.layoutManager = MyGridLayoutManager(mContext,2, RecyclerView.HORIZONTAL,false)
            }

        } else {
            mVideoAdapter.itemHeight = ViewGroup.LayoutParams.MATCH_PARENT
            mRootView.findViewById<MyRecyclerView?>(R.id.mRVVideoList)?.let {
                it.layoutManager = MyGridLayoutManager(mContext,4, RecyclerView.HORIZONTAL,false)
            }
        }

    }

    override fun isBack(b: Boolean) {

    }

    override fun view(): View {
        return mRootView
    }

    /**
     * Returns at once for null content. When isOpen is false and the content is still open, the
     * content is paused first. After that, only the "video" kind changes the list, while "audio"
     * and any other kind stop here.
     */
    override fun dealWithContent(content: IContent?, isOpen: Boolean, isJoin: Boolean) {
        if(content == null) return
        logger.debug("dealWithContent content = ${content?.getID()}   user = ${content?.user()}")
        if(!isOpen && !content!!.closed()) {
            content!!.pause(content!!.getContentAppData())
        }
       when(content!!.getIKind()){
           "audio"->{

           }
           "video"-> {
              if(!isOpen){
                   removeContent(content)
                  return
              }
               addContentToList(content)
           }
       }
    }

    /**
     * Keeps one tile per user id. A known user's tile gets the new content and a change
     * notification, and an unknown user gets a new tile appended at the end.
     */
    private fun addContentToList(content: IContent?) {
        val find = mVideoDatas.find { it.mUser?.id == content?.user()?.id }
        if (find==null) {
            mVideoDatas.add(VideoDisplayItem(content?.user(), content))
            mVideoAdapter.notifyItemInserted(mVideoDatas.size-1)
        } else {
            val index = mVideoDatas.indexOf(find)
            find.mIContent = content
            mVideoAdapter?.notifyItemChanged(index)
        }
    }

    /**
     * Finds the tile holding this exact content, then counts all tiles that share its user id.
     * With more than one such tile, the tile is dropped from the list. With only one, the tile
     * stays as a content-less placeholder for the user.
     */
    override fun removeContent(content: IContent?) {
        val find = mVideoDatas.find { it.mIContent == content}
        val index = mVideoDatas.indexOf(find)
        val findList = ArrayList<VideoDisplayItem>()
        mVideoDatas.forEach {
            if(it.mUser?.id == content?.user()?.id) {
                findList.add(it)
            }
        }
      // The content is paused before the tile is removed or emptied.
      find?.mIContent?.pause(find.mIContent?.contentAppData)
        if(findList.size > 1) {
            if (index != -1) {
                mVideoAdapter?.notifyItemRemoved(index)
            } else {
                mVideoAdapter?.notifyDataSetChanged()

            }
            find?.let {
              mVideoDatas.remove(find)
            }

        } else {
            find?.mIContent = null
            mVideoAdapter?.notifyItemChanged(index)
        }
    }

    private  var mLocalClickListener : LocalClickListener? = null
    override fun setOnLocalClickListener(localClickListener: LocalClickListener?) {
        mLocalClickListener = localClickListener
    }

    /**
     * Empties the list and hides the grid without notifying the adapter. switch_ makes the grid
     * visible again.
     */
    override fun clear() {
        mVideoDatas.clear()
        mRootView.findViewById<MyRecyclerView>(R.id.mRVVideoList).let {
            it.visibility = View.INVISIBLE
        }
    }

    /**
     * Appends to the current list and does not replace it. Each content item gets a tile first,
     * then each user without content gets an empty tile. For example, users A, B and C with datas
     * holding only A's video give A(video), then B and C (null) in HashMap order.
     */
    override fun switch_(users: HashMap<String, IUser>, datas: ArrayList<IContent>) {
        mRootView.findViewById<MyRecyclerView>(R.id.mRVVideoList).let {
            it.visibility = View.VISIBLE
        }
        datas.forEach {
            mVideoDatas.add(VideoDisplayItem(it.user(),it))
        }

        users.values.forEach { u ->
            val find = datas.find { it?.user()?.id == u?.id }
            if (find == null) {
                mVideoDatas.add(VideoDisplayItem(u,null))
            }
        }
        mVideoAdapter.notifyDataSetChanged()
    }

    override fun refreshUI() {

    }

    private var currentActiveSpeaker:IUser? = null
    /**
     * Every tile whose user id matches is marked active. Among the other tiles, the last one that
     * was active before is remembered, and only those two positions are refreshed.
     */
    override fun onActiveSpeaker(active: IUser?) {
        currentActiveSpeaker = active
        var oldActive:VideoDisplayItem? = null
        var newActive:VideoDisplayItem? = null
        mVideoDatas.forEach {
            if (it.mUser?.id == active?.id) {
                it.mIsActive = true
                newActive = it
            }
            else {
                if(it.mIsActive) {
                    oldActive = it
                }
                it.mIsActive = false
            }
        }

        // Indexes are looked up after the loop, and the list is not changed between the lookup and
        // the notify calls.
        var oldActiveIndex = mVideoDatas.indexOf(oldActive)
        var dataIndex = mVideoDatas.indexOf(newActive)

        mVideoAdapter?.notifyItemChanged(oldActiveIndex)
        mVideoAdapter?.notifyItemChanged(dataIndex)
    }

    override fun getActiveSpeaker(): IUser? {
        return currentActiveSpeaker
    }


    override fun setToolMenuState(isShow: Boolean) {

    }

    /**
     * Appends a tile with no content, and the new position is the old size. For example, 3 tiles
     * become 4 and position 3 is inserted.
     */
    override fun userJoin(user: IUser?) {
        mVideoDatas.add(VideoDisplayItem(user,null))
        mVideoAdapter.notifyItemInserted(mVideoDatas.size-1)
    }

    /**
     * The index is taken before removal so that notifyItemRemoved gets the removed item's old
     * position.
     */
    override fun userLeave(leftUser: IUser?) {
        var find:VideoDisplayItem? = null
       find = mVideoDatas.find { it.mUser?.id == leftUser?.id }
        // index is -1 when the user is not in the list; then nothing is removed or notified.
        val index = mVideoDatas.indexOf(find)
        if (find!=null) {
            mVideoDatas?.remove(find)
            mVideoAdapter?.notifyItemRemoved(index)
        }
    }

}

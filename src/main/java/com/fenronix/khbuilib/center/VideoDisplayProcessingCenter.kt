/*
 * Keeps an ordered list of display entries, each pairing a user with an optional content, plus a
 * current page of at most four entries taken from it. The add and remove methods edit the list and
 * report each change to observers as an Updater. getVideoOnePage slides the page forward or back
 * through the list, starting over from the other end once no entry is left in that direction.
 * clear and clearAndEnd empty both lists after pausing the contents still playing on the page.
 */
package com.fenronix.khbuilib.center

import com.fenronix.media.Consumer
import com.fenronix.media.createLogger
import com.fenronix.media.IContent
import com.fenronix.media.IUser
import com.fenronix.media.Logger
import java.util.Observable
import java.util.Observer

/**
 * 视频显示处理中心
 * 抽取当前页面的数据进行显示
 */
class VideoDisplayProcessingCenter : Observable() {
    private val logger: Logger by lazy {
        createLogger()
    }
    /**
     * Every entry in insertion order; a user can have several entries, one per content, or one
     * entry with null content.
     */
    private var mDatas = ArrayList<VideoDisplayItem>()
    /**
     * Entries on the shown page, drawn from mDatas and rebuilt by getVideoOnePage.
     */
    private var mCurrentPage = ArrayList<VideoDisplayItem>()
    /**
     * Sends ACTION_START with no item once all assembled entries have been appended.
     */
    fun addDisplayItem(users: HashMap<String, IUser>, datas: ArrayList<IContent>) {
        logger.debug("addDisplayItem users.size = ${users.size} datas.size = ${datas.size}  observers = ${countObservers()}")
        val list = assembleList(users, datas)
        mDatas.addAll(list)
        notifyObservers(Updater(Updater.ACTION_START, needRefresh = true))
    }

    /**
     * Appends a content-less entry without notifying observers; a null user is ignored.
     */
    fun addDisplayItem(user: IUser?) {
        user?.let {
            logger.debug("addDisplayItem user = $user")
            mDatas.add(VideoDisplayItem(user))
        }
    }

    /**
     * Fills the first content-less entry with the same user ID and sends needRefresh true;
     * otherwise appends a new entry and sends needRefresh false. If neither exists, nothing
     * changes.
     */
    fun addDisplayItem(video: IContent) {
        logger.debug("addDisplayItem video = $video")
        val findVi = mDatas.find { videoItem ->
            videoItem.mUser.getID() == video.user()?.getID() && videoItem.mIContent == null
        }
        val user = video.user()
        if (findVi != null) {
            findVi.mIContent = video
            notifyObservers(Updater(Updater.ACTION_ADD, findVi, true))
        } else if (user != null) {
            val videoDisplayItem =
                    VideoDisplayItem(user, video)
            mDatas.add(videoDisplayItem)
            notifyObservers(Updater(Updater.ACTION_ADD, videoDisplayItem))
        }
    }

    /**
     * Sends one ACTION_REMOVE per removed entry, with needRefresh true only when that entry was on
     * the current page.
     */
    fun removeVideo(user: IUser?) {
        if (user == null) return
        logger.debug("removeVideo user = $user")
        val removeItems = mDatas.filter { it.mUser.getID() == user.getID() }
        for (removeItem in removeItems) {
            mDatas.remove(removeItem)
            val needRefresh = mCurrentPage.contains(removeItem)
            mCurrentPage.remove(removeItem)
            notifyObservers(Updater(Updater.ACTION_REMOVE, removeItem, needRefresh))
        }

    }

    fun removeVideo(video: IContent) {
        logger.debug("removeVideo video = $video")
        val mFilterList = mDatas.filter { it.mUser.getID() == video.user()?.getID() }
        // A single entry is kept with its content cleared, so the user stays listed.
        if (mFilterList.size == 1) {
            val item = mFilterList[0]
            item.mIContent = null
            notifyObservers(Updater(Updater.ACTION_REMOVE, item, true))
        } else {
            // With several entries the one holding this exact content is dropped; if none matches,
            // removeItem is null and remove does nothing.
            val removeItem = mDatas.find { it.mIContent?.getID() == video.getID() }
            mDatas.remove(removeItem)
            val needRefresh = mCurrentPage.contains(removeItem)
            mCurrentPage.remove(removeItem)
            notifyObservers(Updater(Updater.ACTION_REMOVE, removeItem, needRefresh))
        }

    }


    /**
     * Returns the live mCurrentPage list. Example with ten entries and a page at indexes 4 to 7:
     * going forward, the last entry (7) is the anchor, so indexes 8 and 9 are added and 10 stops
     * the loop. On the next call, 9 is the anchor, the first step reaches 10, and the page is
     * empty, so it starts over at 0 to 3.
     */
    fun getVideoOnePage(isNext: Boolean): ArrayList<VideoDisplayItem> {
        val currentPage = ArrayList<VideoDisplayItem>()
        currentPage.addAll(mCurrentPage)
        mCurrentPage.clear()
        // 判断不足4个的情况
        if (mDatas.size <= 4) {
            currentPage.clear()
            mCurrentPage.addAll(mDatas)
            return mCurrentPage
        }
        //获取当前下标
        val lastIContent =
                if (isNext) currentPage.lastOrNull()
                else currentPage.firstOrNull()
        // With no previous page, or an anchor that indexOf cannot find, the index is -1. Forward
        // paging then begins at 0, while backward paging stops at once and falls through to the
        // fill from the end.
        var currentIndex = lastIContent?.run {
            mDatas.indexOf(lastIContent)

        } ?: -1
        // 先取出下标 从前取，从后取
        val step = 1
        for (i in 0..3) {
            if (isNext) {
                logger.debug("getVideoOnePage 获取下一页数据")
                currentIndex += step
            } else {
                logger.debug("getVideoOnePage 获取上一页数据")
                currentIndex -= step
            }
            // The loop stops at either end, so a page near an edge can hold fewer than four
            // entries.
            if (currentIndex > mDatas.size - 1 || currentIndex < 0) {
                break
            }
            mCurrentPage.add(mDatas[currentIndex])
        }
        // Pauses each still-playing Consumer content of the page being left.
        for(it in currentPage) {
            val content = it.mIContent
            if (content != null&&!content.paused()) {
                if (content is Consumer) {
                    content.pause(content.getContentAppData())
                }
            }
        }
        if (mCurrentPage.isEmpty()) {
            if (isNext) {
                var currentIndex = -1
                for (j in 0..3) {
                    currentIndex += step
                    if (currentIndex >= mDatas.size) {
                        break
                    }
                    mCurrentPage.add(mDatas[currentIndex])

                }
            } else {
                // Fills backward from the last index, so the page is stored in descending order:
                // with ten entries, 9, 8, 7, 6.
                var currentIndex = mDatas.size
                for (j in 0..3) {
                    currentIndex -= step
                    if (currentIndex < 0) {
                        break
                    }
                    mCurrentPage.add(mDatas[currentIndex])
                }
            }
        }
        logger.debug("pageListSize = ${mCurrentPage.size}")
        return mCurrentPage

    }


    /**
     * Observable delivers synchronously, so observers get ACTION_END while both lists are still
     * filled.
     */
    fun clearAndEnd() {
        notifyObservers(
                Updater(Updater.ACTION_END, needRefresh = true))
        clear()
    }

    fun clear() {
        for(it in mCurrentPage) {
            val content = it.mIContent
            if (content != null&&!content.paused()) {
                if (content is Consumer) {
                    content.pause(content.getContentAppData())
                }
            }
        }
        mCurrentPage.clear()
        mDatas.clear()
    }

    /**
     * Per user, makes one entry for each of their contents that is also in datas, or one
     * content-less entry if there are none. The order follows the HashMap's value iteration.
     */
    private fun assembleList(
            users: HashMap<String, IUser>,
            datas: ArrayList<IContent>
    ): ArrayList<VideoDisplayItem> {
        val values = users.values
        val finalVideoItems =
                ArrayList<VideoDisplayItem>()
        values.forEach { user ->
            val contentVideoItemList =
                    ArrayList<VideoDisplayItem>()
            user.getContents()?.forEach {
                if (datas.contains(it)) {
                    it.user()?.let { cuser ->
                        val vi = VideoDisplayItem(
                                cuser, it
                        )
                        contentVideoItemList.add(vi)
                    }
                }
            }
            if (contentVideoItemList.isEmpty()) {
                val vi = VideoDisplayItem(user)
                contentVideoItemList.add(vi)
            }
            finalVideoItems.addAll(contentVideoItemList)
        }
        return finalVideoItems
    }

    /**
     * There is no equals override, so contains, remove and indexOf on the lists match only the
     * same instance.
     */
    inner class VideoDisplayItem(user: IUser, iContent: IContent? = null) {
        var mUser: IUser = user
        var mIContent: IContent? = iContent
        override fun toString(): String {
            return "user = ${mUser.getINickname()} iContent = $mIContent"
        }

    }

    /**
     * Observable notifies only after setChanged, and it clears the flag each time, so every call
     * here is delivered.
     */
    override fun notifyObservers(arg: Any?) {
        this.setChanged()
        super.notifyObservers(arg)
    }

    /**
     * Observable.addObserver throws on null, so null is dropped here instead.
     */
    override fun addObserver(o: Observer?) {
        if (o == null) {
            return
        }
        super.addObserver(o)
    }

}

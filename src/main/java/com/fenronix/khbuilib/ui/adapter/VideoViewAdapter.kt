/*
 * Supplies ViewPager pages, either from a fixed list of KHBVideoView objects or, when none is
 * given, as fresh vertical LinearLayouts on a count of Int.MAX_VALUE. Generated pages are kept in
 * viewsCache by position from instantiateItem until destroyItem, so getItemByPosition finds only
 * generated pages that are still alive.
 */
package com.fenronix.khbuilib.ui.adapter

import android.graphics.Color
import com.fenronix.media.createLogger
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.viewpager.widget.PagerAdapter
import com.fenronix.khbuilib.ui.wm.KHBVideoView

import java.util.HashMap

class VideoViewAdapter(private val modeViews: List<KHBVideoView>? = null) : PagerAdapter() {

    private val logger by lazy { createLogger() }
    /**
     * -1 marks the no-list case, which getCount turns into Int.MAX_VALUE; an empty list gives 0
     * pages.
     */
    private var itemCount: Int = modeViews?.size ?: -1
    private var viewsCache: HashMap<Int, ViewGroup>? = HashMap()

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        // instantiateItem returns the page view itself, so a plain equality check matches each
        // page to its key.
        return (view == `object`)
    }

    override fun getCount(): Int {
        return if (itemCount == -1) Int.MAX_VALUE else itemCount
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        logger.debug("ViewPagerActivity1 instantiateItem position = $position instantiateItem")
        // with mode views, each page is one of them
        modeViews?.getOrNull(position)?.view()?.let { page ->
            (page.parent as? ViewGroup)?.removeView(page)
            // The page was detached first because a view can have only one parent; mode-view pages
            // are not stored in viewsCache, so getItemByPosition returns null for them.
            container.addView(page, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            return page
        }
        // Reached when no list was given, or when the position is past the end of the list.
        var frameLayout = LinearLayout(container.context)
        frameLayout.orientation = LinearLayout.VERTICAL
        frameLayout.setBackgroundColor(Color.GREEN)
        container.addView(frameLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        viewsCache?.put(position, frameLayout)
        return frameLayout
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {

        logger.debug("ViewPagerActivity1 destroyItem position = $position destroyItem")
        if (`object` is View) {
            // The position is removed from viewsCache for every page, including mode-view pages,
            // which were never stored there.
            viewsCache?.remove(position)
            container.removeView(`object`)
        }
    }

    fun getItemByPosition(position: Int): ViewGroup? {
        return viewsCache?.get(position)
    }

}

package com.fenronix.khbuilib.ui.view.recyclerview.layoutmanager

import androidx.recyclerview.widget.RecyclerView

/**
 * Turns a RecyclerView into pages the size of the view: a scroll that stops between pages
 * settles on the nearer one (a fling goes on to the next), and the listener hears the new page.
 */
class PagingScrollHelper {
    private var recyclerView: RecyclerView? = null
    private var listener: onPageChangeListener? = null
    private var offsetX = 0
    private var offsetY = 0
    private var startX = 0
    private var startY = 0
    private var currentPage = 0

    interface onPageChangeListener {
        fun onPageChange(index: Int)
    }

    fun setOnPageChangeListener(listener: onPageChangeListener) {
        this.listener = listener
    }

    fun setUpRecycleView(recycleView: RecyclerView) {
        recyclerView = recycleView
        recycleView.onFlingListener = object : RecyclerView.OnFlingListener() {
            override fun onFling(velocityX: Int, velocityY: Int): Boolean {
                val velocity = if (isVertical()) velocityY else velocityX
                scrollToPage(pageIndex() + if (velocity > 0) 1 else if (velocity < 0) -1 else 0)
                return true
            }
        }
        recycleView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                when (newState) {
                    RecyclerView.SCROLL_STATE_DRAGGING -> {
                        startX = offsetX
                        startY = offsetY
                    }
                    RecyclerView.SCROLL_STATE_IDLE -> {
                        val size = pageSize()
                        if (size <= 0) return
                        val offset = if (isVertical()) offsetY else offsetX
                        val page = (offset + size / 2) / size
                        val delta = page * size - offset
                        val canMove = if (isVertical()) recyclerView.canScrollVertically(delta) else recyclerView.canScrollHorizontally(delta)
                        // settle on the nearer page; at the end of the list the last reachable offset is the page
                        if (delta != 0 && canMove) scrollToPage(page) else notifyPage(page)
                    }
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                offsetX += dx
                offsetY += dy
            }
        })
        updateLayoutManger()
    }

    /**
     * After the layout manager changed (e.g. on rotation): back to the first page.
     */
    fun updateLayoutManger() {
        offsetX = 0
        offsetY = 0
        currentPage = 0
        recyclerView?.scrollToPosition(0)
    }

    private fun isVertical(): Boolean = recyclerView?.layoutManager?.canScrollVertically() == true

    private fun pageSize(): Int = if (isVertical()) recyclerView?.height ?: 0 else recyclerView?.width ?: 0

    private fun pageIndex(): Int {
        val size = pageSize()
        if (size <= 0) return 0
        return (if (isVertical()) startY else startX) / size
    }

    private fun scrollToPage(page: Int) {
        val rv = recyclerView ?: return
        val size = pageSize()
        val target = maxOf(page, 0) * size
        if (isVertical()) rv.smoothScrollBy(0, target - offsetY) else rv.smoothScrollBy(target - offsetX, 0)
    }

    private fun notifyPage(page: Int) {
        if (page != currentPage) {
            currentPage = page
            listener?.onPageChange(page)
        }
    }
}

/*
 * Replaces RecyclerView's own fling with a fixed 500 ms scroll driven by a Scroller, running from
 * the last lift point to the top or bottom edge of the view. onTouchEvent stores the lift
 * coordinates before super handles ACTION_UP, so the fling listener, called during that handling,
 * starts from them. onDraw then applies the scroll step by step.
 */
package com.fenronix.khbuilib.ui.view.recyclerview.layoutmanager

import android.content.Context
import android.content.res.Configuration
import android.graphics.Canvas
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.widget.Scroller

import androidx.recyclerview.widget.RecyclerView

/**
 * 功能：基于锁定切换模式的RecyclerView
 * 思路：rv获取数据，滑到自己想到的方向切换
 * 1. 记录滑动后的XY值
 *
 */
class CLRecyclerView  @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null, defStyle: Int = 0) : RecyclerView(context!!, attrs, defStyle) {

    init {
        // flingHelper 滑动翻页模式
        onFlingListener = MyOnFlingListener()
    }

    var mScroller: Scroller = Scroller(context)
    var startX = 0
    var startY = 0
    var onPageChangeListener: PagingScrollHelper.onPageChangeListener? = null

    override fun onDraw(c: Canvas) {
        super.onDraw(c)
        if (mScroller!!.computeScrollOffset()) {
            val currX: Int = mScroller!!.currX
            val currY: Int = mScroller!!.currY
            val dy: Int = currY - startY
            Log.i("zzz", "dy=$dy")
            // Scrolls only by the change since the previous step and then advances startY, so the
            // steps add up to the scroller's total distance.
            scrollBy(0, dy)
            startY = currY
        }
    }

    override fun onTouchEvent(e: MotionEvent): Boolean {
        when (e.action) {
            MotionEvent.ACTION_UP -> {
                startX = e.x.toInt()
                startY = e.y.toInt()
            }
        }
        return super.onTouchEvent(e)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }

    inner class MyOnFlingListener : RecyclerView.OnFlingListener() {
        override fun onFling(velocityX: Int, velocityY: Int): Boolean {
            Log.i("zzz", "vY=" + velocityY)
            // A negative velocity scrolls by -startY, otherwise by height - startY; with height
            // 1000 and a lift at y=300 that is -300 or 700.
            val dy: Int = if (velocityY < 0) {
                0 - startY
            } else {
                height - startY
            }
            mScroller!!.startScroll(0, startY, 0, dy, 500)
            invalidate()
            //返回true代表自己处理了跟随滑动，返回false rv自己去滑动处理
            return true
        }

    }

}

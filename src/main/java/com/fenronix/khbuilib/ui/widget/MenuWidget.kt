/*
 * Arranges child views in two horizontal rows, a top row and a bottom row, where each child's
 * share of the width comes from its integer weight. addView sorts children into the two groups and
 * sums their weights, and onMeasure turns those sums into child measure specs. onLayout picks the
 * rows by screen orientation and hands each row to layoutViews, which centres every view in its
 * weighted slot. onDraw paints a black band behind each row.
 */
package com.fenronix.khbuilib.ui.widget

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import com.fenronix.khbuilib.R
import com.fenronix.media.Logger
import android.content.res.TypedArray

class MenuWidget : ViewGroup {

    constructor(context: Context?) : super(context)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    private val logger = Logger("MenuWidget")

    /**
     * Holds the "top" children in insertion order; layoutViews may reorder this list in place by
     * pos.
     */
    private val mTopViews: ArrayList<View> = ArrayList()

    private val mBottomViews: ArrayList<View> = ArrayList()

    /**
     * Running sum of "top" weights that onMeasure uses as a divisor; addView only ever increases
     * it.
     */
    private var topStepNum: Int = 0

    private var bottomStepNum: Int = 0

    private var maxChildHeight: Float = 0f

    override fun generateLayoutParams(attrs: AttributeSet?): LayoutParams {
        return MenuWidgetLayoutParams(context, attrs)
    }

    override fun addView(child: View?, params: LayoutParams?) {
        // A child whose type is neither "top" nor "bottom" is still added and measured, but it
        // joins neither group, so onLayout never positions it.
        if (params is MenuWidgetLayoutParams) {
            if (null != child) {
                when (params.type) {
                    "top" -> {
                        mTopViews.add(child)
                        topStepNum += params.weight
                    }
                    "bottom" -> {
                        mBottomViews.add(child)
                        bottomStepNum += params.weight
                    }
                }
            }
        }
        super.addView(child, params)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val wMode = MeasureSpec.getMode(widthMeasureSpec)
        val hMode = MeasureSpec.getMode(heightMeasureSpec)
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val height = MeasureSpec.getSize(heightMeasureSpec)
        // Each divisor is the summed weight of its group, so it stays zero until a child of that
        // type with a non-zero weight is added; a zero divisor gives a step of zero.
        val topStep = if (topStepNum != 0) width / topStepNum else 0
        val bottomStep = if (bottomStepNum != 0) width / bottomStepNum else 0
        val childNum = childCount
        for (index in 0 until childNum) {
            val cView: View = getChildAt(index)
            val lp: MenuWidgetLayoutParams = cView.layoutParams as MenuWidgetLayoutParams
            // Any type other than "top" takes the bottom step. For example, a width of 1080 with
            // top weights summing to 4 gives topStep 270, so a top child of weight 2 is offered
            // 540.
            val cWidth = if (lp.type == "top") {
                lp.weight * topStep
            } else {
                lp.weight * bottomStep
            }
            // Every child, top or bottom, is offered twice the top step as its height, which is
            // 540 when topStep is 270.
            val cHeight = topStep * 2
            // makeMeasureSpec takes the size first and the mode second.
            val cWidthMeasure = MeasureSpec.makeMeasureSpec(cWidth, wMode)
            val cHeightMeasure = MeasureSpec.makeMeasureSpec(cHeight, hMode)
            cView.measure(cWidthMeasure, cHeightMeasure)
        }
        setMeasuredDimension(width, height)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        logger.debug("onLayout : changed = $changed l = $l t = $t r = $r b = $b")
        // 分别布局
        val resource: Resources = context.resources
        if (resource.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Bounds are passed relative to this view, so each row spans from 0 to the widget
            // width.
            horizontalLayout(0, 0, r - l, b - t)
        } else {
            verticalLayout(0, 0, r - l, b - t)
        }
    }

    /**
     * 横屏的布局
     */
    private fun horizontalLayout(l: Int, t: Int, r: Int, b: Int) {
        // 横屏正常的布局
        val topViews: ArrayList<View> = ArrayList()
        val bottomVeiws: ArrayList<View> = ArrayList()

        // In landscape only top views tagged "title" stay in the top row; the rest of the top
        // group goes to the bottom row ahead of the bottom group.
        for (tv in mTopViews) {
            val lp = tv.layoutParams as MenuWidgetLayoutParams
            if (lp.menuTag == "title") {
                topViews.add(tv)
            } else {
                bottomVeiws.add(tv)
            }
        }

        bottomVeiws.addAll(mBottomViews)

        layoutViews(true, topViews, l, t, r, 0)

        // The bottom row gets the widget height as both edges; layoutViews measures its band
        // upward from there.
        layoutViews(false, bottomVeiws, l, b, r, b)
    }

    /**
     * 竖屏的布局
     */
    private fun verticalLayout(l: Int, t: Int, r: Int, b: Int) {
        //竖屏正常的布局
        // 布局最上面的部分
        layoutViews(true, mTopViews, l, t, r, 0)

        // 布局最底部
        layoutViews(false, mBottomViews, l, b, r, b)
    }

    private fun layoutViews(isTop: Boolean, views: ArrayList<View>, l: Int, top: Int, r: Int, bottom: Int) {
        // 计算出最大的步长
        var stepNum = 0f
        var maxHeight = 0
        for (view in views) {
            val lp: MenuWidgetLayoutParams = view.layoutParams as MenuWidgetLayoutParams
            stepNum += lp.weight
            maxHeight = Math.max(maxHeight, view.measuredHeight)
        }

        // 开始低位和布局
        val t = if (isTop) {
            top
        } else {
            // For the bottom row, t and b both sit maxHeight above the bottom edge, so the
            // centring below stays inside that band.
            bottom - maxHeight
        }
        val b = if (isTop) {
            bottom
        } else {
            bottom - maxHeight
        }

        // 最小计量单位
        val viewStep = r / stepNum

        // 开始布局
        if (views.size > 1) {
            // sortBy is stable and reorders the list it is given, which in portrait is the member
            // list itself.
            views.sortBy { (it.layoutParams as MenuWidgetLayoutParams).pos }
        }

        var lastStep = 0f
        for (view in views) {
            val viewLayoutP: MenuWidgetLayoutParams = view.layoutParams as MenuWidgetLayoutParams
            val realViewStep = viewLayoutP.weight * viewStep
            // 获取中心点
            val centerPointX = realViewStep / 2 + lastStep
            val centerPointY = maxHeight / 2
            val vLeft = centerPointX - view.measuredWidth / 2
            // Shorter views are centred vertically in the row. With maxHeight 100, a 60-pixel view
            // spans 20 to 80.
            val vTop = t + centerPointY - view.measuredHeight / 2
            val vRight = view.measuredWidth / 2 + centerPointX
            val vBottom = b + centerPointY + view.measuredHeight / 2

            logger.debug("layoutViews : vLeft = $vLeft vTop = $vTop vRight = $vRight vBottom = $vBottom width = ${view.measuredWidth} height = ${view.measuredHeight} maxHeight = $maxHeight")
            view.layout(vLeft.toInt(), vTop, vRight.toInt(), vBottom)


            lastStep += realViewStep
        }
    }

    /**
     * Draws a black band at the top, R.dimen.dp_50 high, and another at the bottom, R.dimen.dp_60
     * high.
     */
    override fun onDraw(canvas: Canvas?) {
        val paint: Paint = Paint()
        paint.color = Color.BLACK
        canvas?.drawRect(0f, 0f, measuredWidth.toFloat(), context.resources.getDimension(R.dimen.dp_50), paint)
        canvas?.drawRect(
            0f, measuredHeight - context.resources.getDimension(R.dimen.dp_60), measuredWidth.toFloat(),
            measuredHeight.toFloat(), paint
        )
    }

    companion object {
        class MenuWidgetLayoutParams(c: Context?, attrs: AttributeSet?) : LayoutParams(c, attrs) {
            var type: String = ""
            var menuTag: String = ""
            /**
             * init always replaces the -1, and a missing menu_pos attribute yields 0.
             */
            var pos: Int = -1
            var weight: Int = 0

            init {
                // With a null context the array is null, and every field falls back to an empty
                // string or 0.
                val array: TypedArray? = c?.obtainStyledAttributes(attrs, R.styleable.MenuWidget)
                type = array?.getString(R.styleable.MenuWidget_menu_type) ?: ""
                menuTag = array?.getString(R.styleable.MenuWidget_menu_tag) ?: ""
                pos = array?.getInt(R.styleable.MenuWidget_menu_pos, 0) ?: 0
                // A missing menu_weight gives 0, so that child adds nothing to its group's sum and
                // gets a zero-width slot.
                weight = array?.getInt(R.styleable.MenuWidget_menu_weight, 0) ?: 0

                array?.recycle()
            }
        }
    }
}

/*
 * Arranges up to four child views in a grid and paints a placeholder background when it has no
 * children. onMeasure gives each child a full or half share of the parent's size, chosen by child
 * count and, for two children, by screen orientation. onLayout then places the children into
 * quadrants, side-by-side or stacked halves, or the whole padded area. initView decodes a
 * placeholder bitmap into a soft reference, and several lazy properties derive two line segments
 * from that bitmap's size and the view's size. Each lazy value is computed once on first read and
 * keeps the sizes seen at that moment.
 */
package com.fenronix.khbuilib.ui.widget

import android.content.Context
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import com.fenronix.khbuilib.R

import java.lang.ref.SoftReference

/**
 * 展示会直播视屏
 */
class VideoWidget : FrameLayout {

    /**
     * Held softly so the garbage collector may free the bitmap under memory pressure; get() then
     * returns null, and getPlaceholderBitmap re-decodes in that case. The lazy properties below
     * read it with !!, so they need the bitmap to still be held when first read.
     */
    private lateinit var mBitmap: SoftReference<Bitmap>
    /**
     * Kept as a field so every re-decode uses the same RGB_565 setting.
     */
    private lateinit var mBitmapOptions: BitmapFactory.Options

    private var maxChildHeight: Float = 0.toFloat()


    override fun addView(child: View, params: ViewGroup.LayoutParams) {

        super.addView(child, params)

    }

    /**
     * Also feeds the centre calculation in onLayout, where its integer value 3 shifts the split
     * lines.
     */
    internal val mLineStrokeWidth = 3.0f
    private val mLinePaint: Paint by lazy {
        Paint().apply {
            style = Paint.Style.STROKE
            color = Color.WHITE
            strokeWidth = mLineStrokeWidth
        }
    }
    /**
     * Captured on first read, so reading it before layout gives a rectangle built from width and
     * height 0.
     */
    private val mRect: Rect by lazy { 
        Rect(
            paddingLeft,
            paddingTop,
            width - paddingRight,
            height - paddingBottom
        )
    }
    /**
     * Example: a 200x100 bitmap in a 1000x600 view gives offsets 135 and 85, so x = 400 + 135 =
     * 535 and y = 250 + 85 = 335.
     */
    private val mPlaceholderBitmapStartDot: Pair<Float, Float> by lazy {
        val horizontalOffset: Float = (470 - mBitmap.get()!!.width)/2f
        val verticalOffset: Float = (270 - mBitmap.get()!!.height)/2f
        Pair(
            (width - mBitmap.get()!!.width)/2f + horizontalOffset,
            (height - mBitmap.get()!!.height)/2f + verticalOffset
        )
    }
    /**
     * Same x as the placeholder start, but 240 lower.
     */
    internal val hLineStartDot: Pair<Float, Float> by lazy {
        val horizontalOffset: Float = (470 - mBitmap.get()!!.width)/2f
        val verticalOffset: Float = (270 - mBitmap.get()!!.height)/2f
        Pair(
            (width - mBitmap.get()!!.width)/2f + horizontalOffset,
            (height - mBitmap.get()!!.height)/2f + verticalOffset + 240
        )
    }
    /**
     * Ends 470 to the right at the same y, making a horizontal segment 470 long.
     */
    internal val hLineEndDot: Pair<Float, Float> by lazy {
        Pair(
            hLineStartDot.first + 470,
            hLineStartDot.second
        )
    }
    /**
     * Same x as the placeholder start, but 60 lower.
     */
    internal val vLineStartDot: Pair<Float, Float> by lazy {
        val horizontalOffset: Float = (470 - mBitmap.get()!!.width)/2f
        val verticalOffset: Float = (270 - mBitmap.get()!!.height)/2f
        Pair(
            (width - mBitmap.get()!!.width)/2f + horizontalOffset,
            (height - mBitmap.get()!!.height)/2f + verticalOffset +  60
        )
    }
    /**
     * Ends 270 lower at the same x, making a vertical segment.
     */
    internal val vLineEndDot: Pair<Float, Float> by lazy {
        Pair(
            vLineStartDot.first,
            vLineStartDot.second + 270
        )
    }
    /**
     * Packs both segments as x0, y0, x1, y1 groups of four, the layout Canvas.drawLines takes.
     */
    private val mLinesArray: FloatArray by lazy { 
        floatArrayOf(
            hLineStartDot.first, hLineStartDot.second, hLineEndDot.first, hLineEndDot.second,
            vLineStartDot.first, vLineStartDot.second,
            vLineEndDot.first, vLineEndDot.second
        )
    }

    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView()
    }

    /**
     * Unlike the other two constructors, this one does not call initView, so no background or
     * bitmap is set up.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Child counts other than 1 to 4 leave cWidth and cHeight at 0, so every child is measured at
     * size 0. The view itself always reports the spec sizes, whatever the mode.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val height = MeasureSpec.getSize(heightMeasureSpec)
        var cWidth = 0
        var cHeight = 0
        val childCount = childCount
        when (childCount) {
            4, 3 -> {
                cWidth = width / 2
                cHeight = height / 2
            }
            2 -> {
                if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    cWidth = width / 2
                    cHeight = height
                } else {
                    cWidth = width
                    cHeight = height / 2
                }
            }
            1 -> {
                cWidth = width
                cHeight = height
            }

        }

        val count = childCount
        for (i in 0 until count) {
            val child = getChildAt(i)
            // Reuses the parent's mode with the shared size. Example: 3 or 4 children in an
            // 800x600 spec get 400x300 each.
            val cwm = MeasureSpec.makeMeasureSpec(cWidth, widthMode)
            val chm = MeasureSpec.makeMeasureSpec(cHeight, heightMode)
            child.measure(cwm, chm)
        }


        setMeasuredDimension(width, height)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        Log.i("VideoWidget1", "onLayout width = " + width + " height = " + height)
        val left = paddingLeft
        val top = paddingTop


        val right = width - paddingRight
        val bottom = height - paddingBottom

        // Integer math. Example: height 600, width 800, no padding, stroke 3 gives (600 - 1) / 2 =
        // 299 and (800 - 1) / 2 = 399.
        val verticalCenter = (height - (paddingBottom + paddingTop + mLineStrokeWidth.toInt()) / 2) / 2
        val horizontalCenter = (width - (paddingLeft + paddingRight + mLineStrokeWidth.toInt()) / 2) / 2
        // Any count outside 1 to 4 places no children.
        when (childCount) {
            4 -> {
                var child = getChildAt(0)
                // The right edge is horizontalCenter without adding left. With no padding, child 0
                // spans 0 to 399 and child 1 spans 399 to 800.
                child.layout(left, top, horizontalCenter, verticalCenter)

                child = getChildAt(1)
                child.layout(left + horizontalCenter, top, right, verticalCenter)

                child = getChildAt(2)
                child.layout(left, top + verticalCenter, right - horizontalCenter, height - paddingBottom)

                child = getChildAt(3)
                child.layout(right - horizontalCenter, top + verticalCenter, width - paddingRight, height - paddingBottom)


            }
            // The bottom-right cell stays empty.
            3 -> {

                var child = getChildAt(0)
                child.layout(left, top, horizontalCenter, verticalCenter)

                child = getChildAt(1)
                child.layout(left + horizontalCenter, top, right, verticalCenter)

                child = getChildAt(2)

                child.layout(left, top + verticalCenter, right - horizontalCenter, height - paddingBottom)
            }
            // In landscape the two children sit side by side at horizontalCenter; otherwise they
            // are stacked at verticalCenter.
            2 -> if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                var child = getChildAt(0)

                Log.i("VideoWidget1", "onLayouthe child.count = 2 " + " left = " + left + " top = " + top + "  right = " + horizontalCenter + "  bottom = " + (height - paddingBottom))
                child.layout(left, top, horizontalCenter, height - paddingBottom)

                child = getChildAt(1)
                Log.i("VideoWidget1", "onLayouthe child.count = 2 " + " left = " + horizontalCenter + " top = " + top + "  right = " + right + "  bottom = " + (height - paddingBottom))

                child.layout(horizontalCenter, top, right, height - paddingBottom)

            } else {

                var child = getChildAt(0)
                child.layout(left, top, right, verticalCenter)

                child = getChildAt(1)
                child.layout(left, verticalCenter, right, height - paddingBottom)
            }
            1 -> {
                val child = getChildAt(0)
                // Only the single-child case skips a GONE child.
                if (child.visibility != View.GONE) {
                    child.layout(left, top, right, bottom)
                }
            }
        }

    }

    /**
     * Draws nothing itself. It only swaps the background: the orientation placeholder when empty,
     * plain black otherwise.
     */
    override fun onDraw(canvas: Canvas) {
        val count = childCount
        if (count == 0) {
            setMyBackGround()
        } else {
            background = ColorDrawable(Color.BLACK)
        }
    }

    /**
     * The orientation is read at call time, so the drawable matches the current configuration. On
     * Lollipop and later, the theme-aware overload is called with a null theme.
     */
    private fun setMyBackGround() {
        val b: Drawable
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                b = resources.getDrawable(R.drawable.video_placeholder_land_black_bg, null)
            } else {
                b = resources.getDrawable(R.drawable.video_placeholder_land_black_bg)
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                b = resources.getDrawable(R.drawable.video_placeholder_vertical_black_bg, null)
            } else {
                b = resources.getDrawable(R.drawable.video_placeholder_vertical_black_bg)
            }
        }
        background = b
    }

    /**
     * The background is set before the bitmap is decoded, so the placeholder shows even before any
     * lazy property is read.
     */
    private fun initView() {
        setMyBackGround()

        mBitmapOptions = BitmapFactory.Options()
        // RGB_565 uses 2 bytes per pixel and has no alpha channel, halving memory compared with
        // ARGB_8888.
        mBitmapOptions.inPreferredConfig = Bitmap.Config.RGB_565
        val bitmap = BitmapFactory.decodeResource(
            resources,
            R.mipmap.video_big_default_img,
            mBitmapOptions
        )
        mBitmap = SoftReference(bitmap)
    }

    /**
     * 获得占位图图片
     */
    private fun getPlaceholderBitmap(): Bitmap? {
        // 获取软引用中的图片
        val bitmap = mBitmap.get() // 可能为null

        // Returns the cached bitmap while the soft reference still holds it.
        if (bitmap != null) {
            return bitmap
        } else {
            // 从资源中重新解码加载
            val reallyBitmap = BitmapFactory.decodeResource(
                resources,
                R.mipmap.video_big_default_img,
                mBitmapOptions
            )
            // 再将其加入软引用
            mBitmap = SoftReference(reallyBitmap)
            // Reads the result back through the new reference. decodeResource returns null when
            // decoding fails, so callers must handle null.
            return mBitmap.get()
        }
    }
}

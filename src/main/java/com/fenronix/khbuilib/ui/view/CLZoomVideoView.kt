/*
 * Handles touch on a video view so that pinching can zoom it. The touch handler counts fingers in
 * point_num across calls, because each MotionEvent only reports one step of a gesture. With one
 * finger it records the start and latest positions. With two fingers it compares the current
 * finger distance with the distance saved when the second finger landed, then passes a clamped
 * ratio to setScale. setScale receives values between SCALE_MIN and SCALE_MAX.
 */
package com.fenronix.khbuilib.ui.view

import android.content.Context
import com.fenronix.media.createLogger
import android.util.AttributeSet
import android.view.MotionEvent
import com.fenronix.media.Logger
import com.fenronix.media.handlers.webRtc.CLVideoView
import kotlin.math.sqrt

/**
 * 支持缩放
 */
class CLZoomVideoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    def: Int = 0
) : CLVideoView(context, attrs, def) {
    private val logger: Logger by lazy {
        createLogger()
    }

    /**
     * When false, onTouchEvent returns false straight away, so the view does not consume the
     * gesture and none of the touch fields change.
     */
    var isCanTouch=true
    var moveDist = 0.0
    /**
     * Finger distance saved at ACTION_POINTER_DOWN, used as the baseline that each later
     * two-finger move is divided by.
     */
    var oldDist = 0.0

    var downX = 0f
    var downY = 0f
    var moveX = 0f
    var moveY = 0f
    var moveRawX = 0f
    var moveRawY = 0f

    /**
     * 放大到多少倍
     */
    private val SCALE_MAX = 10f
    private val SCALE_MIN = 1f

    /** 两点的距离，非两点时为 0  */
    private fun spacing(event: MotionEvent): Double {
        // Only exactly two pointers give a distance, so a third finger makes this return 0.
        if (event.pointerCount != 2) {
            return 0.0
        }
        val x = event.getX(0) - event.getX(1)
        val y = event.getY(0) - event.getY(1)
        return sqrt((x * x + y * y).toDouble())
    }

    /**
     * Set to 1 on ACTION_DOWN, raised and lowered as extra fingers go down and up, and reset to 0
     * on ACTION_UP; ACTION_MOVE acts only on the values 1 and 2.
     */
    private var point_num = 0

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if(!isCanTouch){
            return false
        }

        // Masking removes the pointer-index bits, so ACTION_POINTER_DOWN and ACTION_POINTER_UP
        // match whichever finger caused them.
        when (event!!.action and MotionEvent.ACTION_MASK) {
            MotionEvent.ACTION_DOWN -> {
                point_num = 1
                downX = event.x
                downY = event.y
            }
            MotionEvent.ACTION_POINTER_DOWN -> {
                // If this pointer makes a count other than two, the distance is 0, and the pinch
                // branch then falls back to SCALE_MIN.
                oldDist = spacing(event)
                // 两个手指操作时
                point_num++
            }
            MotionEvent.ACTION_MOVE -> when (point_num) {
                1 -> {
                    val offX = downX - event.x
                    val offY = downY - event.y
                    moveX = event.x
                    moveY = event.y
                    moveRawX = event.rawX
                    moveRawY = event.rawY

                }
                2 -> {
                    //处理放大缩小
                    moveDist = spacing(event)
                    val space = moveDist - oldDist
                    logger.debug("space = $space  moveDist = $moveDist")

                    // Here space is the pixel change in finger distance since ACTION_POINTER_DOWN;
                    // the scale is the ratio of the current distance to that starting distance,
                    // kept within the scale bounds.
                    val scale = if (oldDist > 0) (moveDist / oldDist).toFloat() else SCALE_MIN
                    // With oldDist 200, a moveDist of 300 gives 1.5, which passes through
                    // unchanged; 100 gives 0.5, clamped to 1; 2400 gives 12, clamped to 10.
                    if (!(scale > SCALE_MIN && scale < SCALE_MAX)) {
                        if (scale < SCALE_MIN) {
                            setScale(SCALE_MIN)
                        } else {
                            setScale(SCALE_MAX)
                        }
                    } else {
                        setScale(scale)
                    }
                }
            }
            MotionEvent.ACTION_UP -> {
                point_num = 0
                downY = 0f
                downX = point_num.toFloat()
            }
            MotionEvent.ACTION_POINTER_UP -> point_num--
        }
        // Consuming every event, ACTION_DOWN included, is what makes the later move and pointer
        // events reach this view.
        return true
    }


    private fun setScale(v: Float) {
        logger.debug("scale = $v")


    }


}

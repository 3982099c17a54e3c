/*
 * Hosts one WebRTC SurfaceViewRenderer inside a ViewGroup, feeds it a VideoTrack as a sink while
 * the view is attached to a window, and positions it from the latest frame size, rotation and
 * scaling type. Renderer callbacks record frame geometry under layoutSyncRoot and post a relayout.
 * onLayout reads a snapshot of that geometry and computes the renderer's bounds. Adding and
 * removing the sink are guarded by lock and the rendererAttached flag, so repeated calls do
 * nothing extra. A placeholder drawable is shown while no video is drawn, and a border is painted
 * in the foreground each time isDraw is set. onAttachedToWindow must initialise the renderer with
 * EglUtil.rootEglBaseContext before a sink can be added, and onDetachedFromWindow removes the sink
 * and releases the renderer.
 */
package com.fenronix.media.handlers.webRtc

import android.content.Context
import android.content.res.Configuration
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Point
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import com.fenronix.media.IContent
import com.fenronix.media.Logger
import com.fenronix.media.Producer
import com.fenronix.media.R
import org.webrtc.MediaStreamTrack
import org.webrtc.RendererCommon
import org.webrtc.RendererCommon.RendererEvents
import org.webrtc.RendererCommon.ScalingType
import org.webrtc.SurfaceViewRenderer
import org.webrtc.VideoTrack

/**
 * <pre>
 * 类描述：视频渲染 view
 * </pre>
 */
open class CLVideoView11 @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    ViewGroup(context, attrs, defStyleAttr) {
    /**
     * 工作器
     */
    @Volatile
    private var content: IContent? = null

    private val contentLock = Any()

    /**
     * Never reassigned here, so the SCALE_ASPECT_FIT layout always takes the orientation-aware
     * branch in onLayout.
     */
    private var is169 = true

    fun getContent(): IContent? {
        synchronized(contentLock) {
            return this.content
        }
    }

    /**
     * 设置工作器
     *
     * @param content 工作器
     */

    fun setContent(content: IContent?) {
        // Mirroring follows the content type: a Producer turns mirror on and any other value,
        // including null, turns it off, which reaches the renderer through the mirror setter.
        synchronized(
            contentLock,
            fun() {
                this.content = content
                this.mirror = this.content is Producer
            }
        )
    }

    /**
     * 日志  TAG
     */
    private val logger: Logger = Logger("CLVideoView11")

    /**
     * 是否镜像显示
     */
    var mirror: Boolean = false
        get() = field
        set(value) {
            // Acts only on a real change, so assigning the current value neither touches the
            // renderer nor triggers a relayout; the false assignment in init is therefore a no-op.
            if (field != value) {
                field = value
                logger.debug("setMirror")
                this.surfaceViewRenderer?.setMirror(value)
                this.requestSurfaceViewRendererLayout()
            }
        }

    /**
     * True only while surfaceViewRenderer is registered as a sink of videoTrack; read and written
     * only under lock.
     */
    private var rendererAttached = false

    private val lock = Any()

    /**
     * 比例缩放类型
     */
    private var scalingType: ScalingType? = null

    /**
     * Guards frameWidth, frameHeight, frameRotation and scalingType, which the renderer callbacks
     * write and onLayout reads.
     */
    private val layoutSyncRoot = Any()
    /**
     * 画面高度
     */
    private var frameHeight = 0

    /**
     * 画面宽度
     */
    private var frameWidth = 0

    /**
     * 画面旋转角度
     */
    private var frameRotation = 0

    /**
     * 当前背景是否默认
     */
    private var currentIsDefault: Boolean = false

    /**
     * Passed to the renderer in onAttachedToWindow; it only forwards both events to the private
     * handlers below.
     */
    private val rendererEvents: RendererEvents = object : RendererEvents {
        override fun onFirstFrameRendered() {
            this@CLVideoView11.onFirstFrameRendered()
        }

        override fun onFrameResolutionChanged(videoWidth: Int, videoHeight: Int, rotation: Int) {
            this@CLVideoView11.onFrameResolutionChanged(videoWidth, videoHeight, rotation)
        }
    }

    /**
     * A single reused instance, posted so the relayout runs on the view's own thread rather than
     * inside the renderer callback.
     */
    private val requestSurfaceViewRendererLayoutRunnable = Runnable {
        this.requestSurfaceViewRendererLayout()
    }


    private var surfaceViewRenderer: SurfaceViewRenderer? = null

    /**
     * Changed only through setVideoTrack, which also moves the renderer sink between tracks.
     */
    var videoTrack: VideoTrack? = null
        private set
        get() = field


    /**
     * The renderer is created and added before setScalingType so the initial FIT type reaches it;
     * because scalingType starts as null, the call goes through and runs a first onLayout, which
     * yields empty bounds while the view has no size yet.
     */
    init {
        surfaceViewRenderer = SurfaceViewRenderer(context)
        this.addView(this.surfaceViewRenderer)
        this.mirror = false
        setScalingType(SCALING_FIT)
        initView()
        logger.debug("init ")
        this.setBackgroundD(true)
    }

    /**
     * 边框画笔
     */
    private val mLinePaint: Paint by lazy {
        // Lazily created stroke paint for the border; strokeWidth comes from mLineStrokeWidth and
        // color can later be changed by setBorderColor.
        Paint().apply {
            this.style = Paint.Style.STROKE
            this.color = Color.BLACK;
            this.strokeWidth = mLineStrokeWidth;
        }
    }

    fun setBorderColor(color:Int)
    {
        // Setting isDraw lets the next onDrawForeground pass paint the border in the new color.
        this.mLinePaint.color = color
        this.isDraw = true
        invalidate()
    }

    /**
     * 边框宽度
     */
    private val mLineStrokeWidth = 3.0F
    private fun initView() {
    }

    /**
     * 清理 播放器（结束播放）
     */
    fun cleanSurfaceViewRenderer() {
        // Shows the placeholder and clears the last frame, but leaves the renderer attached as a
        // sink.
        logger.debug("cleanSurfaceViewRenderer")
        this.setBackgroundD(true)
        this.surfaceViewRenderer?.clearImage()
    }

    /**
     * The renderer is initialised with the shared EGL context before tryAddRendererToVideoTrack,
     * so frames are only sent to an initialised renderer. If the context is null, nothing is
     * initialised and no sink is added. Exceptions are swallowed and super always runs in finally.
     */
    override fun onAttachedToWindow() {
        try {
            logger.debug("onAttachedToWindow")
            val sharedContext = EglUtil.rootEglBaseContext
            if (sharedContext == null) {
                logger.error("Failed to render a VideoTrack!")
                return
            }
            this.surfaceViewRenderer?.init(sharedContext, this.rendererEvents)
            this.tryAddRendererToVideoTrack()
        } catch (e: Exception) {

        } finally {
            super.onAttachedToWindow()
        }
    }


    /**
     * The sink is removed first, and releaseRes runs even if that removal throws; super always
     * runs last.
     */
    override fun onDetachedFromWindow() {
        try {
            logger.debug("onDetachedFromWindow")
            try {
                this.removeRendererFromVideoTrack()
            } finally {
                this.releaseRes()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            super.onDetachedFromWindow()
        }
    }

    /**
     * 释放 播放器
     */
    fun releaseRes() {
        // The sink is removed again from the current track before the renderer is cleared and
        // released; release happens in finally, even if removeSink fails. A later
        // onAttachedToWindow initialises the renderer again.
        try {
            try {
                this.videoTrack?.removeSink(this.surfaceViewRenderer)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } finally {
            this.surfaceViewRenderer?.clearImage()
            this.surfaceViewRenderer?.release()
        }
    }


    /**
     * Stores the last value passed to setZOrder, including values that setZOrder does not act on.
     */
    private var mZOrder = 9999

    /**
     * Switches to the black backdrop only when a track is present and enabled. isDraw is always
     * set, but nothing here invalidates, so the border appears on the next draw pass.
     */
    fun refresh() {
        try {
            if (this.videoTrack != null && this.videoTrack!!.enabled()) {
                logger.debug("refresh ")
                this.setBackgroundD(false)


            }
        } catch (e: Exception) {
        }
        this.isDraw = true
    }

    /**
     * Posted to the view thread; making the renderer background transparent lets the first frame
     * replace the placeholder.
     */
    private fun onFirstFrameRendered() {
        post({
            logger.debug("First frame rendered.")
            this.surfaceViewRenderer?.setBackground(ColorDrawable(Color.TRANSPARENT))
        })
    }

    /**
     * 帧分辨率变化回调
     */
    private fun onFrameResolutionChanged(videoWidth: Int, videoHeight: Int, rotation: Int) {
        logger.debug("onFrameResolutionChanged")
        // Each dimension is compared separately, and a relayout is posted only if one of them
        // changed. For example, 640x480 at rotation 0 followed by 640x480 at rotation 90 changes
        // only frameRotation, but that is enough to post.
        var isChanged = false
        synchronized(this.layoutSyncRoot, fun() {
            if (this.frameHeight != videoHeight) {
                this.frameHeight = videoHeight
                isChanged = true
            }
            if (this.frameRotation != rotation) {
                this.frameRotation = rotation
                isChanged = true
            }
            if (this.frameWidth != videoWidth) {
                this.frameWidth = videoWidth
                isChanged = true
            }
        })
        if (isChanged) {
            post(this.requestSurfaceViewRendererLayoutRunnable);
        }
    }


    /**
     * 布局时 回调
     *
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {

        // Computes the renderer's bounds in this view's coordinates and applies them with layout,
        // then picks the background from the stored frame size. Empty bounds hide the renderer
        // whenever the view or the frame has no size yet.
        var l: Int
        var t: Int
        var r: Int
        var b: Int
        val displaySize: Point
        var frameWidth: Int
        var frameHeight: Int
        var frameRotation: Int
        var scalingType:ScalingType? = null
        var x: Int
        var y: Int

        logger.debug("onLayout l = " + left + " t = " + top + " r = " + right + " b = " + bottom + " viewWidth = " + this.width + " viewHeight = " + this.height + " ");
        val configuration = this.resources.configuration
        // Holds Configuration.ORIENTATION_PORTRAIT (1) or ORIENTATION_LANDSCAPE (2), which are
        // compared with the frame type computed below.
        val displayOrientation = configuration.orientation

        l = left
        t = top
        r = right
        b = bottom
        // Height comes from the arguments and width from the current size;
        // requestSurfaceViewRendererLayout passes the current bounds, so the two agree in that
        // path.
        val viewHeight = bottom - top;
        val viewWidth = this.width;
        if (viewHeight != 0 && viewWidth != 0) {
            frameWidth = 0;
            frameHeight = 0;
            frameRotation = 0;
            // Snapshot taken under the lock so a concurrent resolution callback cannot mix old and
            // new width, height and rotation.
            synchronized(this.layoutSyncRoot, fun() {
                frameWidth = this.frameWidth
                frameHeight = this.frameHeight
                frameRotation = this.frameRotation;
                scalingType = this.scalingType;
            })


            when(scalingType) {
                // The renderer covers the whole view, and its own FILL scaling type decides how
                // the frame is drawn into it.
                RendererCommon.ScalingType.SCALE_ASPECT_FILL -> {
                    l = 0;
                    t = 0;
                    r = viewWidth;
                    b = viewHeight;
                }
                RendererCommon.ScalingType.SCALE_ASPECT_FIT -> {

                    // No frame size is known yet, so the renderer collapses to empty bounds.
                    if (frameHeight == 0 || frameWidth == 0) {
                        l = 0;
                        t = 0;
                        b = 0;
                        r = 0;

                    } else {
                        // The frame counts as landscape (2) when its displayed width exceeds its
                        // height after rotation, and as portrait (1) otherwise. For example,
                        // 1280x720 at rotation 90 compares 720 > 1280, which gives 1, portrait.
                        // When this matches the screen orientation the renderer fills the view;
                        // otherwise it is letterboxed.
                        if (is169) {
                            //如果是16:9 才进行特殊处理
                            val type = if (if (frameRotation % 180 == 0) frameWidth > frameHeight else frameHeight > frameWidth) 2 else 1; //1为竖屏,2为横屏
                            //判断如果当前界面方向和视频方向一致则不处理缩放
                            if (type == displayOrientation) {
                                logger.debug("onLayout 1");
                                l = 0;
                                t = 0;
                                r = viewWidth;
                                b = viewHeight;
                            } else {
                                // Width and height are swapped for 90 and 270 degrees. For
                                // example, a 640x480 frame in a 1080x1920 portrait view has ratio
                                // 1.333, and getDisplaySize returns 1080x810. That gives x = 0 and
                                // y = (1920 - 810) / 2 = 555, so the bounds are 0, 555, 1080,
                                // 1365.
                                var frameAspectRatio = if (frameRotation % 180 == 0) (frameWidth.toFloat() / frameHeight.toFloat()) else (frameHeight.toFloat() / frameWidth.toFloat())
                                displaySize = RendererCommon.getDisplaySize(
                                        scalingType!!,
                                        frameAspectRatio,
                                        viewWidth,
                                        viewHeight
                                );

                                logger.debug("onLayout 2");

                                x = (viewWidth - displaySize.x) / 2;
                                y = (viewHeight - displaySize.y) / 2;
                                l = x;
                                t = y;
                                r = x + displaySize.x;
                                b = y + displaySize.y;
                            }
                        } else {
                            // Without the orientation check, FIT always centres a rectangle of the
                            // frame's aspect ratio.
                            var frameAspectRatio = if (frameRotation % 180 == 0) (frameWidth.toFloat() / frameHeight.toFloat()) else (frameHeight.toFloat() / frameWidth.toFloat())
                            displaySize = RendererCommon.getDisplaySize(
                                    scalingType!!,
                                    frameAspectRatio,
                                    viewWidth,
                                    viewHeight
                            );
                            x = (viewWidth - displaySize.x) / 2;
                            y = (viewHeight - displaySize.y) / 2;
                            l = x;
                            t = y;
                            r = x + displaySize.x;
                            b = y + displaySize.y;
                        }

                    }
                }
                else -> {
                    // Covers SCALE_ASPECT_BALANCED. getDisplaySize allows partial cropping for
                    // that type, so the centred rectangle can be larger than the FIT result.
                    if (frameHeight == 0 || frameWidth == 0) {
                        l = 0;
                        t = 0;
                        r = 0;
                        b = 0;
                    } else {
                        var frameAspectRatio = if (frameRotation % 180 == 0) (frameWidth.toFloat() / frameHeight.toFloat()) else (frameHeight.toFloat() / frameWidth.toFloat())
                        displaySize = RendererCommon.getDisplaySize(
                                scalingType!!,
                                frameAspectRatio,
                                viewWidth,
                                viewHeight
                        );

                        x = (viewWidth - displaySize.x) / 2;
                        y = (viewHeight - displaySize.y) / 2;
                        l = x;
                        t = y;
                        r = x + displaySize.x;
                        b = y + displaySize.y;
                    }
                }
            }

        } else {
            r = 0;
            b = 0;
            t = 0;
            l = 0;
        }

        logger.debug("onLayout l = " + l + " t = " + t + " r = " + r + " b = " + b + " frameWidth = " + this.frameWidth + " frameHeight = " + this.frameHeight + " ");

        this.surfaceViewRenderer?.layout(l, t, r, b);
        // Reads the fields directly rather than the snapshot. The placeholder is shown when no
        // frame size was ever reported or when there is no track.
        if (this.frameWidth == 0 && this.frameHeight == 0) {
            logger.debug("onLayout 1 ");
            this.setBackgroundD(true);
        } else {
            try {
                if (this.videoTrack == null) {
                    this.setBackgroundD(true);
                }
            } catch (e: Exception) {
            }
        }
        // Requests a border repaint after every layout pass.
        this.isDraw = true
    }


    /**
     * Does nothing unless the sink is attached, so calling it twice is harmless. Otherwise it
     * removes the sink, shows the placeholder, clears the frame and recomputes the layout.
     */
    private fun removeRendererFromVideoTrack() {
        synchronized(this.lock, fun() {
            if (this.rendererAttached) {
                logger.debug("removeRendererFromVideoTrack");
                this.videoTrack?.removeSink(this.surfaceViewRenderer);
                logger.debug("removeRendererFromVideoTrack");
                this.setBackgroundD(true);
                this.surfaceViewRenderer?.clearImage();
                this.rendererAttached = false;
                this.requestSurfaceViewRendererLayout();
            }
        })
    }


    /**
     * Outside a layout pass, onLayout is called directly with the current bounds so the renderer
     * moves at once; during a pass, the requestLayout on the child is left to the framework.
     */
    private fun requestSurfaceViewRendererLayout() {
        logger.debug("requestSurfaceViewRendererLayout");
        this.surfaceViewRenderer?.requestLayout();
        if (!this.isInLayout()) {
            logger.debug("requestSurfaceViewRendererLayout2");
            this.onLayout(false, this.left, this.top, this.right, this.bottom);
        }
    }

    /**
     * Only "cover" selects FILL; any other string falls back to FIT.
     */
    fun setObjectFit(objectFit: String) {
        var scalingType: ScalingType = SCALING_FIT;
        if ("cover" == objectFit) {
            scalingType = SCALING_FILL;
        } else {
            scalingType = SCALING_FIT;
        }
        this.setScalingType(scalingType);
    }


    /**
     * 设置 缩放类型
     */
    fun setScalingType(scalingType: ScalingType) {
        // Setting the same type again returns early without a relayout. The relayout runs only
        // after the lock is released.
        synchronized(this.layoutSyncRoot) {
            if (this.scalingType == scalingType) {
                return
            }
            logger.debug("setScalingType");
            this.scalingType = scalingType;
            this.surfaceViewRenderer?.setScalingType(scalingType);
            this.surfaceViewRenderer?.requestLayout();
        }
        this.requestSurfaceViewRendererLayout();
    }

    /**
     * Only VideoTrack instances or null are accepted. When the track actually changes, the old one
     * is detached first, and clearing to null also shows the placeholder. The new track is
     * attached at once only if the view is attached to a window; otherwise onAttachedToWindow
     * attaches it later.
     */
    fun setVideoTrack(videoTrack: MediaStreamTrack?) {
        try {
            if (videoTrack is VideoTrack || videoTrack == null) {
                logger.debug("setVideoTrack");
                var oldVideoTrack = this.videoTrack;
                if (oldVideoTrack != videoTrack) {
                    if (oldVideoTrack != null) {
                        if (videoTrack == null) {
                            this.cleanSurfaceViewRenderer();
                        }
                        this.removeRendererFromVideoTrack();
                    }
                    if (videoTrack is VideoTrack) {
                        this.videoTrack = videoTrack;
                    } else {
                        this.videoTrack = null;
                    }
                    if (videoTrack != null) {
                        this.tryAddRendererToVideoTrack();
                    }
                }
            } else {
                // A non-video track returns here and leaves visibility and the border untouched.
                return
            }
        } catch (e: Exception) {
        }
        // Renderer visibility follows the argument, so setting the same track again still
        // refreshes it.
        if (videoTrack == null) {
            this.surfaceViewRenderer?.visibility = View.GONE;
        } else {
            this.surfaceViewRenderer?.visibility = View.VISIBLE;
        }
        this.isDraw = true
        this.invalidate()
    }


    /**
     * 设置层级
     */
    fun setZOrder(zOrder: Int) {
        // -1 clears both surface flags, 0 clears only the media overlay, 1 sets the media overlay
        // and 2 puts the surface on top; any other value is only stored.
        logger.debug("setZOrder");
        this.mZOrder = zOrder;
        when (zOrder) {
            -1 -> {
                this.surfaceViewRenderer?.setZOrderOnTop(false);
                this.surfaceViewRenderer?.setZOrderMediaOverlay(false);
                return;
            }
            0 -> {
                this.surfaceViewRenderer?.setZOrderMediaOverlay(false);
                return;
            }
            1 -> {
                this.surfaceViewRenderer?.setZOrderMediaOverlay(true);
                return;
            }
            2 -> {
                this.surfaceViewRenderer?.setZOrderOnTop(true);
                return;
            }
        }
    }

    /**
     * 设置硬件缩放
     *
     * @param isEnable
     */
    fun setEnableHardwareScaler(isEnable: Boolean) {
        this.surfaceViewRenderer?.setEnableHardwareScaler(isEnable);
    }

    /**
     * In landscape configuration, forces the landscape placeholder even when the view is not wider
     * than it is tall.
     */
    var focusLandscape = false;


    private fun tryAddRendererToVideoTrack() {
        synchronized(this.lock, fun() {
            logger.debug("tryAddRendererToVideoTrack");
            // The sink is added only if it is not already attached, a track exists and the view is
            // attached to a window; every other case shows the placeholder.
            if (!this.rendererAttached && this.videoTrack != null && ViewCompat.isAttachedToWindow(this)) {
                logger.debug("tryAddRendererToVideoTrack 1");
                this.setBackgroundD(false);
                this.videoTrack?.addSink(this.surfaceViewRenderer);
                this.rendererAttached = true;
            } else {
                logger.debug("tryAddRendererToVideoTrack 2");
                this.setBackgroundD(true);
            }
        })
    }


    /**
     * One-shot flag: onDrawForeground paints the border only while it is set and then clears it.
     */
    private var isDraw: Boolean = true;

    /**
     * 设置背景
     *
     * @param isDef
     */
    private fun setBackgroundD(isDef: Boolean) {
        // true puts the placeholder on both views; false gives the container a black backdrop,
        // makes the renderer transparent and clears any stale frame. currentIsDefault records the
        // choice for onConfigurationChanged.
        logger.debug("setBackgroundD   isDef = " + isDef);
        this.currentIsDefault = isDef;
        if (isDef) {
            val drawable = getBackGroundDrawable();
            this.background = drawable;
            this.surfaceViewRenderer?.background = drawable;
        } else {
            this.surfaceViewRenderer?.clearImage();
            this.setBackground(ColorDrawable(Color.BLACK));
            this.surfaceViewRenderer?.background = ColorDrawable(Color.TRANSPARENT);
            this.surfaceViewRenderer?.clearImage();
        }


        this.surfaceViewRenderer?.invalidate();
    }

    /**
     * 获取 默认视频 背景
     */
    fun getBackGroundDrawable(): Drawable {
        // Landscape configuration uses the vertical rect image unless focusLandscape is set or the
        // view is wider than tall; portrait uses the land rect image only when the view is wider
        // than tall. Before the first layout, width and height are both 0, so portrait picks the
        // vertical image.
        var drawableId: Drawable;
        if (this.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (!focusLandscape && this.width <= this.height) {
                drawableId = this.getResources().getDrawable(R.drawable.video_placeholder_vertical_rect_black_bg, null);
            } else {
                drawableId = this.getResources().getDrawable(R.drawable.video_placeholder_land_black_bg, null);
            }
        } else {
            if (this.width > this.height) {
                drawableId = this.getResources().getDrawable(R.drawable.video_placeholder_land_rect_black_bg, null);
            } else {
                drawableId = this.getResources().getDrawable(R.drawable.video_placeholder_vertical_black_bg, null);
            }
        }
        return drawableId;
    }

    /**
     * 设置可见性
     */
    override fun setVisibility(visibility: Int) {
        // The child renderer is given the same visibility before the container changes its own.
        this.surfaceViewRenderer?.visibility = visibility;
        super.setVisibility(visibility);
    }

    override fun onDrawForeground(canvas: Canvas?) {
        logger.debug("onDrawForeground isDraw = " + isDraw);
        // Once drawn, the border is not painted again until something sets isDraw.
        if (!this.isDraw )return
        this.isDraw = false;
        if (canvas != null) {
            // left, bottom, right and top border lines
            canvas.drawLines(floatArrayOf(
                    0F, 0F,
                    0F, this.height.toFloat(),
                    0F, this.height.toFloat(),
                    this.width.toFloat(), this.height.toFloat(),
                    this.width.toFloat(), this.height.toFloat(),
                    this.width.toFloat(), 0F,
                    this.width.toFloat(), 0F,
                    0F, 0F
            ), mLinePaint)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        try {
            // Reapplies the current background only while a track exists but is disabled, so the
            // placeholder matches the new orientation.
            if (this.videoTrack != null && !this.videoTrack!!.enabled()) {
                logger.debug("onConfigurationChanged ");
                this.setBackgroundD(this.currentIsDefault);
            }
        } catch (e: Exception) {
        }
        this.isDraw = true
    }

    companion object {
        /**
         * Aliases of the WebRTC scaling types; setObjectFit and init use FILL and FIT.
         */
        val SCALING_FILL: ScalingType = ScalingType.SCALE_ASPECT_FILL;
        val SCALING_BALANCED: ScalingType = ScalingType.SCALE_ASPECT_BALANCED;
        val SCALING_FIT: ScalingType = ScalingType.SCALE_ASPECT_FIT;
    }

}

/*
 * Wraps WebRTC's ScreenCapturerAndroid so that a media-projection permission result can feed
 * screen frames into a VideoSource. The constructor builds the capturer from the permission Intent
 * and reads width, height and frame rate from the "mandatory" constraints map. startCapture
 * creates a SurfaceTextureHelper, then initializes and starts the capturer, and keeps the helper
 * so that dispose can release it together with the capturer.
 */
package com.fenronix.media.handlers.webRtc

import android.content.Intent
import android.media.projection.MediaProjection
import com.fenronix.media.Logger
import com.fenronix.media.handlers.KHBLib
import org.webrtc.ScreenCapturerAndroid
import org.webrtc.SurfaceTextureHelper
import org.webrtc.VideoCapturer
import org.webrtc.VideoSource

class ScreenCaptureController(
    var mediaProjectionPermissionResultData: Intent? = null,
    constraints: HashMap<*, *>
) {
    /**
     * Stays null when no permission Intent was given.
     */
    var videoCapturer: VideoCapturer? = null
        private set
    private val logger: Logger = Logger("VideoCaptureController")
    private var width = DEFAULT_WIDTH
    private var height = DEFAULT_HEIGHT
    private var fps = DEFAULT_FPS
    private val cameraEventsHandler = CameraEventsHandler()
    private var activeTextureHelper: SurfaceTextureHelper? = null

    init {
        var videoConstraintsMandatory: HashMap<String, Any>? = null;

        if (
            constraints.containsKey("mandatory") && (constraints["mandatory"] is HashMap<*, *>)
        ) {
            // The values of this map are later read as Strings, whatever their declared type.
            videoConstraintsMandatory = constraints["mandatory"] as HashMap<String, Any>
        }

        videoCapturer = createScreenCapturer(mediaProjectionPermissionResultData)


        if (videoConstraintsMandatory != null) {


            // Each value must be a numeric String; for example "minWidth" set to "1920" gives
            // width 1920. A non-String value or an unparsable one throws from the constructor.
            width =
                if (videoConstraintsMandatory.containsKey("minWidth")) Integer.parseInt(
                    videoConstraintsMandatory["minWidth"] as String
                ) else DEFAULT_WIDTH

            height =
                if (videoConstraintsMandatory.containsKey("minHeight")) Integer.parseInt(
                    videoConstraintsMandatory["minHeight"] as String
                ) else DEFAULT_HEIGHT


            fps =
                if (videoConstraintsMandatory.containsKey("minFrameRate")) Integer.parseInt(
                    videoConstraintsMandatory["minFrameRate"] as String
                ) else DEFAULT_FPS
        }
    }

    fun dispose() {
        if (videoCapturer != null) {
            videoCapturer!!.dispose()
            videoCapturer = null
        }
        // The helper is released after the capturer that was drawing into it.
        activeTextureHelper?.dispose()
        activeTextureHelper = null
    }

    fun startCapture(videoSource: VideoSource) {
        var surfaceTextureHelper: SurfaceTextureHelper? = null
        try {
            surfaceTextureHelper =
                SurfaceTextureHelper.create("CaptureThread", EglUtil.getRootEglBaseContext())
            videoCapturer!!.initialize(
                surfaceTextureHelper,
                KHBLib.getInstance().appContext,
                videoSource.capturerObserver
            )
            videoCapturer!!.startCapture(width, height, fps)
            // A helper from an earlier start is released only once the new capture has started, so
            // a failed restart leaves the previous helper in place.
            activeTextureHelper?.dispose()
            activeTextureHelper = surfaceTextureHelper
        } catch (e: RuntimeException) {
            // The new helper is disposed so it does not outlive the failed start; the error is
            // only logged, and the caller gets no signal.
            surfaceTextureHelper?.dispose()
            logger.error(e.message ?: e.toString())
            return
        }
    }

    fun stopCapture(): Boolean {
        try {
            // Returns false only when stopping is interrupted; other exceptions propagate to the
            // caller.
            videoCapturer!!.stopCapture()
            return true
        } catch (e: InterruptedException) {
            return false
        }
    }


    private fun createScreenCapturer(mediaProjectionPermissionResultData: Intent?): VideoCapturer? {
        if (mediaProjectionPermissionResultData == null) {
            return null
        }
        // The projection callback is empty, so the end of the projection triggers nothing here.
        return ScreenCapturerAndroid(
            mediaProjectionPermissionResultData, object : MediaProjection.Callback() {}
        )
    }

    /**
     * Returns the first String "sourceId" found among the map entries of the "optional" list.
     * Non-map entries are skipped, and the result is null when no such entry exists.
     */
    private fun getSourceIdConstraint(mediaConstraints: HashMap<*, *>?): String? {
        if (mediaConstraints == null ||
            !mediaConstraints.containsKey("optional") ||
            mediaConstraints["optional"] !is ArrayList<*>
        ) {
            return null
        }
        val optional = mediaConstraints["optional"] as ArrayList<*>
        for (item in optional.indices) {
            if (optional[item] !is HashMap<*, *>) {
                continue
            }
            val constraint = optional[item] as HashMap<String, Any>
            if (constraint.containsKey("sourceId") && constraint["sourceId"] is String) {
                return constraint["sourceId"] as String
            }
        }
        return null
    }

    companion object {
        /**
         * Used when the "mandatory" map is absent or lacks the key.
         */
        private var DEFAULT_WIDTH = 1280;
        private var DEFAULT_HEIGHT = 720;
        private var DEFAULT_FPS = 30;

    }
}

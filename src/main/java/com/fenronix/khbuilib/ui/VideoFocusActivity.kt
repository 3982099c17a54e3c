package com.fenronix.khbuilib.ui

import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.fenronix.khbuilib.ui.view.CLZoomVideoView
import com.fenronix.media.handlers.webRtc.CLVideoView11

/**
 * One gallery tile full screen in the zoomable view (the tile handed over in Session); back goes back.
 */
class VideoFocusActivity : BaseActivity() {
    private var videoView: CLVideoView11? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val item = Session.get().videoDisplayItem
        if (item == null) {
            finish()
            return
        }
        val root = FrameLayout(this)
        root.setBackgroundColor(Color.BLACK)
        val video = CLZoomVideoView(this)
        video.setContent(item.mIContent)
        video.setVideoTrack(item.mIContent?.mediaTrack)
        video.setScalingType(CLVideoView11.SCALING_FIT)
        video.setOnClickListener { finish() }
        root.addView(video, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        root.addView(TextView(this).apply {
            text = item.mUser?.iNickname
            setTextColor(Color.WHITE)
        }, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM or Gravity.START))
        root.setOnClickListener { finish() }
        videoView = video
        setContentView(root)
    }

    override fun onDestroy() {
        videoView?.setVideoTrack(null)
        Session.get().videoDisplayItem = null
        super.onDestroy()
    }
}

package com.fenronix.khbuilib.ui

import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.ScrollView
import android.widget.TextView
import com.fenronix.khbuilib.R
import com.fenronix.khbuilib.event.MeetingDataHelper
import com.fenronix.khbuilib.event.MeetingSetEvent
import com.fenronix.media.handlers.RxBus
import com.fenronix.media.utils.VideoConfig
import com.fenronix.media.utils.VideoUtils

/**
 * Meeting settings: the video definition and what "share" shares by default. A change is kept for
 * the following meetings and sent to a running one.
 */
class MeetingSetActivity : BaseActivity() {
    private val definitions: List<Pair<String, VideoConfig>> by lazy {
        val videoUtils = VideoUtils.instance
        listOf("流畅 180P" to videoUtils.R180, "标清 360P" to videoUtils.R360, "高清 540P" to videoUtils.R540,
            "超清 720P" to videoUtils.R720, "1080P" to videoUtils.R1080)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val current = MeetingDataHelper.getMeetingSetEvent()
        val root = LinearLayout(this)
        root.orientation = LinearLayout.VERTICAL
        root.setBackgroundColor(Color.WHITE)
        root.setPadding(40, 40, 40, 40)
        root.addView(TextView(this).apply {
            text = "会议设置"
            gravity = Gravity.CENTER
            textSize = 18f
            setOnClickListener { finish() }
        })
        root.addView(TextView(this).apply { setText(R.string.video_resolution) })
        val definitionGroup = RadioGroup(this)
        definitions.forEachIndexed { index, (label, config) ->
            definitionGroup.addView(RadioButton(this).apply {
                id = index + 1
                text = label
                isChecked = config == current.videoConfig
            })
        }
        definitionGroup.setOnCheckedChangeListener { _, checkedId ->
            val config = definitions[checkedId - 1].second
            publish(MeetingSetEvent(config, MeetingDataHelper.getMeetingSetEvent().share, MeetingSetEvent.TYPE_MEETING_DEFINITION))
        }
        root.addView(definitionGroup)
        root.addView(TextView(this).apply { text = "共享方式" })
        val shareGroup = RadioGroup(this)
        listOf(MeetingSetEvent.TYPE_SHARE_SCREEN to "屏幕", MeetingSetEvent.TYPE_SHARE_WHITE_BOARD to "白板").forEach { (share, label) ->
            shareGroup.addView(RadioButton(this).apply {
                id = 100 + share
                text = label
                isChecked = share == current.share
            })
        }
        shareGroup.setOnCheckedChangeListener { _, checkedId ->
            publish(MeetingSetEvent(MeetingDataHelper.getMeetingSetEvent().videoConfig, checkedId - 100, MeetingSetEvent.TYPE_MEETING_SHARE))
        }
        root.addView(shareGroup)
        setContentView(ScrollView(this).apply { addView(root) })
    }

    private fun publish(event: MeetingSetEvent) {
        MeetingDataHelper.setMeetingSetEvent(event)
        RxBus.send(event)
    }
}

package com.fenronix.khbuilib.event

import com.fenronix.media.utils.VideoUtils

/**
 * The meeting settings in force: what the settings screen last chose (video definition, share
 * kind), read when a conference starts.
 */
object MeetingDataHelper {
    private var meetingSetEvent = MeetingSetEvent(VideoUtils.instance.R360, MeetingSetEvent.TYPE_SHARE_SCREEN, MeetingSetEvent.TYPE_MEETING_DEFINITION)

    fun getMeetingSetEvent(): MeetingSetEvent = meetingSetEvent

    fun setMeetingSetEvent(event: MeetingSetEvent) {
        meetingSetEvent = event
    }
}

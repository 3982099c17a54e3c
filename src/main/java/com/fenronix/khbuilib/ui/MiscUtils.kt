package com.fenronix.khbuilib.ui

/**
 * Small UI refreshes of the meeting screen.
 */
object MiscUtils {
    /**
     * The mic item and the participant list show the current microphone state.
     */
    @JvmStatic
    fun refreshMicRoomUI(activity: KHBActivity) {
        activity.khbMenuManager.setAudioImgRes(ConfRoom.instance.isDisconnectAudio)
        activity.khbMenuManager.munuDefault("mic", activity.isOpenMic)
        activity.mUserListDialog.notifyList()
    }
}

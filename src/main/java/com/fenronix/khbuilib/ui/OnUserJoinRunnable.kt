package com.fenronix.khbuilib.ui

import com.fenronix.media.IUser
import com.fenronix.media.LPeer
import com.fenronix.media.handlers.RxBus
import com.fenronix.media.handlers.dcenter.bean.WhiteboardEventData

/**
 * A participant joined (the local user first): the meeting screen takes them into its users, the
 * video area and the lists of the current mode.
 */
class OnUserJoinRunnable(private val listener: ActivityListenerImpl, private val user: IUser) : Runnable {
    override fun run() {
        val activity = listener.owner.activity
        val confRoom = ConfRoom.instance
        if (user is LPeer) {
            confRoom.localUser = user
        }
        if (user.isHost) {
            confRoom.currentHostPeerId = user.id
        }
        if (user.isShare) {
            confRoom.currentSharePeerId = user.id
        }
        activity.mJoinUsers[user.id] = user
        activity.mVideoModeManager.userJoin(user)
        if (user !is LPeer && confRoom.selfIsShare()) {
            // the share's page sends the newcomer what was shared before he came
            RxBus.send(WhiteboardEventData(WhiteboardEventData.SHARE_NEW_USER_JOIN, user.id))
        }
        if (confRoom.confIsIntercomMode()) {
            activity.mDialogSafeMode.reFresh(activity.mJoinUsers)
        } else if (confRoom.confIsVoiceCallMode()) {
            activity.mDialogVoiceCall.reFresh(activity.mJoinUsers)
        }
        activity.mUserListDialog.notifyList()
    }
}

package com.fenronix.khbuilib.ui

import androidx.fragment.app.DialogFragment
import com.fenronix.media.Consumer
import com.fenronix.media.IUser
import com.fenronix.media.handlers.dcenter.MsgSendTransferStation

/**
 * A tap on a participant of the user list: the operations sheet (DialogUserListOpt) on them. Anyone
 * may stop watching their video; the host and co-hosts also close their camera, broadcast or focus
 * their video, change their host role and remove them, each sent to the room.
 */
internal class KHBActivityUserOpt(private val activity: KHBActivity) {

    fun show(user: IUser) {
        val room = ConfRoom.getInstance()
        val video = user.defaultVideoContent
        val items = OptItemsProvider()
        if (video != null && !video.paused()) items.add(PauseVideoOpt())
        if ((room.seltIsHost() || room.seltIsJointHost()) && !room.isSelf(user.id)) {
            if (video != null) {
                if (!video.remotePaused()) items.add(CloseVideoOpt())
                items.add(if (video.broadcast()) CloseBrodcastOpt() else OpenBrodcastOpt())
                items.add(if (room.focusVideoInfo?.peerId == user.id) CancelSelectFocusVideoOpt() else SelectFocusVideoOpt())
            }
            if (room.seltIsHost()) items.add(if (user.isHost) CancelHostOpt() else SetHostOpt())
            if (!user.isHost) items.add(if (user.isJointHost) CancelJointHostOpt() else SetJointHostOpt())
            items.add(DeleteOpt())
        }
        if (items.isEmpty()) return
        val dialog = OptDialogProvider()
        dialog.setOptContent(items)
        dialog.setExtraData(user)
        dialog.listener = object : DialogUserListOpt.OnOptClickListener {
            override fun OnClick(dialog: DialogFragment, optItem: OptItem) {
                act(user, optItem.content)
                dialog.dismiss()
            }
        }
        dialog.show(activity.supportFragmentManager, "DialogUserListOpt")
    }

    private fun act(user: IUser, what: String) {
        val send = MsgSendTransferStation.instance
        val video = user.defaultVideoContent
        val deviceId = video?.contentAppData?.deviceId ?: ""
        val producerId = (video as? Consumer)?.producerId ?: video?.getID() ?: ""
        val host = ConfRoom.getInstance().currentHostPeerId
        when (what) {
            PauseVideoOpt().content -> video?.pause(video.contentAppData)
            CloseVideoOpt().content -> send.deviceControl(user.id, "video", deviceId, false)
            OpenBrodcastOpt().content -> send.broadcast(user.id, producerId, deviceId, true)
            CloseBrodcastOpt().content -> send.broadcast(user.id, producerId, deviceId, false)
            SelectFocusVideoOpt().content -> send.selectFocusVideo(user.id, deviceId, producerId, video?.getID() ?: "")
            CancelSelectFocusVideoOpt().content -> send.cancelFocusVideo()
            SetHostOpt().content -> send.applyHost("user", user.id, "", host)
            SetJointHostOpt().content -> send.applyHost("cohost", user.id, "", host)
            CancelHostOpt().content, CancelJointHostOpt().content -> send.applyHost("none", user.id, "", host)
            DeleteOpt().content -> send.removePeer(user.id, "您已被主持人移出会议")
        }
        activity.mUserListDialog.notifyList()
    }
}

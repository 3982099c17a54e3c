package com.fenronix.media.app.listener

import com.fenronix.media.Consumer
import com.fenronix.media.ConsumerAppData
import com.fenronix.media.ContentChangeStatus
import com.fenronix.media.IContent
import com.fenronix.media.IUser
import com.fenronix.media.Producer

/**
 * What the room tells the meeting screen. A listener overrides the events it handles.
 */
interface ActivityListener {
    fun onUserJoin(user: IUser) {}
    fun onUserLeave(user: IUser?) {}
    fun onJoinSucceed() {}
    fun onError(error: String) {}
    fun onContentChangeStatus(contentChangeStatus: ContentChangeStatus) {}
    fun onAddContent(content: IContent?, isJoin: Boolean) {}
    fun onRemoveContent(content: IContent?) {}
    fun onActiveSpeaker(userId: String) {}

    fun onNewUserJoined(newUser: IUser?) {}
    fun onPeersSnapshot(users: HashMap<String, IUser>) {}
    fun onJoined() {}
    fun onJoining() {}
    fun onEnded() {}
    fun onEnding() {}
    fun onNoAnyProducer() {}
    fun onRemoteUser(peer: IUser?) {}
    fun onProducing(producer: Producer?) {}
    fun onConsumeProgress(progress: Int, consumer: Consumer?) {}
    fun onError(error: Exception?) {}
    fun onUserLeave(consumerAppData: ConsumerAppData?, user: IUser?) {}
    fun onFail() {}
}

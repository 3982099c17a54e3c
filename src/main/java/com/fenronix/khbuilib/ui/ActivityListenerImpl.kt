/*
 * Turns conference media callbacks into screen updates on the owning activity, wrapping each
 * callback's work in runOnUiThread before it touches views or dialogs. Most handlers branch on the
 * conference mode read from ConfRoom.instance (voice call, broadcast, main, free, intercom) and on
 * the content kind "audio" or "video". They then forward to the activity's VideoModeManager,
 * safe-mode and voice-call dialogs, and user list. Producer content is handled as the local user's
 * tracks: it fills mLVideoProducer and mLAudioProducer and is paused or resumed to follow
 * isOpenCamera and isOpenMic. Those fields, mCurrentSpeakers and mJoinUsers live on the activity
 * and are changed here only inside UI-thread blocks.
 */
package com.fenronix.khbuilib.ui

import android.util.Log
import android.widget.Toast
import com.fenronix.khbuilib.engine.KHBEngine
import com.fenronix.khbuilib.ui.wm.VideoModeManager
import com.fenronix.media.Consumer
import com.fenronix.media.ContentChangeStatus
import com.fenronix.media.IContent
import com.fenronix.media.IUser
import com.fenronix.media.Producer
import com.fenronix.media.app.listener.ActivityListener

/**
 * Keeps no state of its own; every handler reaches the screen through owner.activity, so the
 * owner's activity must stay valid while callbacks arrive.
 */
class ActivityListenerImpl(internal val owner:KHBActivityListenerOwner) :ActivityListener{
    override fun onActiveSpeaker(userId: String) {
        // The focus check reads ConfRoom on the calling thread before any UI work is posted, so
        // nothing is queued while a video is focused.
        if (ConfRoom.instance.focusVideoInfo != null) {
            //现在是在视频聚焦模式 不更新气泡状态
            return
        }
        owner.activity.runOnUiThread {
            kotlin.run {
                // Voice-call mode sends the speaker to the call dialog, broadcast mode ignores it,
                // and all other modes go to the video manager. If userId is not in mJoinUsers, get
                // returns null and that null is passed on unchanged.
                if (ConfRoom.instance.confIsVoiceCallMode()) {
                    var user = owner.activity.mJoinUsers.get(userId)
                    owner.activity.mDialogVoiceCall.setActiveSpeaker(user)
                } else if (ConfRoom.instance.confIsBroadcastMode()) {
                } else {
                    var user = owner.activity.mJoinUsers.get(userId)
                    owner.activity.mVideoModeManager.activeSpeaker(user)

                }

            }
        }
    }


    override fun onJoinSucceed() {
        owner.activity.runOnUiThread(object :Runnable{
            override fun run() {
                // the meeting screen's own handling of a successful join
                owner.activity.activityListener.onJoined()
                // Runs after onJoined inside the same runnable, so the mic-room refresh sees
                // whatever onJoined has already changed.
                MiscUtils.refreshMicRoomUI(owner.activity)

            }


        })
    }



    override fun onError(error: String) {
        owner.activity.runOnUiThread { ->
            Toast.makeText(owner.activity.context,"Error: ",Toast.LENGTH_LONG).show()
            // Any reported error ends the meeting screen after the toast is queued.
            owner.activity.finish()
        }
    }

    override fun onContentChangeStatus(contentChangeStatus: ContentChangeStatus) {
        owner.activity.runOnUiThread {
            val content = contentChangeStatus.content
            owner.activity.logger.debug("activityListener onContentChangeStatus ${contentChangeStatus} ")
            // A status with no content carries no media change, so only the list is redrawn and
            // the mode handling and the final notifyList below are skipped.
            if (content == null) {
                // 可能是更新了用户信息
                owner.activity.mUserListDialog.notifyList()
                return@runOnUiThread
            }
            // Local changes are acted on only in intercom mode; in other modes they fall through
            // to the list refresh at the end.
            when (contentChangeStatus.source) {
                "local" -> {
                    if (ConfRoom.instance.confIsIntercomMode()) {
                        when (contentChangeStatus.status) {
                            "resume" -> {
                                // A local resume counts as speaking only for audio that is not
                                // paused remotely. Producer content is added to mCurrentSpeakers
                                // but does not replace the speaker label, so only non-Producer
                                // content names a speaker.
                                if (content.iKind == "audio" && !content.remotePaused()) {
                                    owner.activity.mCurrentSpeakers.add(content)
                                    if (content !is Producer)
                                        owner.activity.mDialogSafeMode.upDateCurrentSpeaker("${content.user()?.iNickname}")

                                    // The video manager is called with show=true here only when
                                    // the content still reports itself paused after the resume
                                    // event.
                                    if (content.paused()) {
                                        owner.activity.mVideoModeManager.dealWithContent(true, content,false)
                                    }
                                    // When the content has no user, the id falls back to "" before
                                    // the isSelf check.
                                    if (ConfRoom.instance.isSelf(content.user()?.id?:""))
                                        KHBEngine.instance.getConfActionListener()?.onLocalSpeak(true)
                                }
                            }
                            "pause" -> {
                                if (content.iKind == "audio") {
                                    owner.activity.mCurrentSpeakers.remove(content)
                                    // The label is cleared only once the list is empty. Example:
                                    // with A and B speaking and A pausing, the size drops to 1 and
                                    // the label keeps its last name.
                                    if (owner.activity.mCurrentSpeakers.size == 0)
                                        owner.activity.mDialogSafeMode.upDateCurrentSpeaker("")
                                    if (ConfRoom.instance.isSelf(content.user()?.id?:""))
                                        KHBEngine.instance.getConfActionListener()?.onLocalSpeak(false)
                                }
                            }
                        }
                    }
                }
                "remote" -> {
                    // Remote resumes show the content in broadcast, main and free modes; intercom
                    // mode reacts only to audio, also recording the speaker.
                    when (contentChangeStatus.status) {
                        "resume" -> {
                            if (ConfRoom.instance.confIsBroadcastMode()) {
                                owner.activity.mVideoModeManager.dealWithContent(true, content,false)
                            } else if (ConfRoom.instance.confIsMainMode()) {
                                owner.activity.mVideoModeManager.dealWithContent(true, content,false)
                            } else if (ConfRoom.instance.confIsFreeMode()) {
                                owner.activity.mVideoModeManager.dealWithContent(true, content,false)
                            } else if (ConfRoom.instance.confIsIntercomMode()) {
                                if (content.iKind == "audio") {
                                    owner.activity.mCurrentSpeakers.add(content)
                                    if (content !is Producer)
                                        owner.activity.mDialogSafeMode.upDateCurrentSpeaker("${content.user()?.iNickname}")
                                    owner.activity.mVideoModeManager.dealWithContent(true, content,false)
                                }
                            }
                        }
                        "pause" -> {
                            // In broadcast mode a remote audio pause changes nothing on screen;
                            // only video is hidden.
                            if (ConfRoom.instance.confIsBroadcastMode()) {
                                if (content.iKind == "video") {
                                    owner.activity.mVideoModeManager.dealWithContent(false, content,false)
                                }
                            } else if (ConfRoom.instance.confIsMainMode()) {
                                owner.activity.mVideoModeManager.dealWithContent(false, content,false)
                            } else if (ConfRoom.instance.confIsFreeMode()) {
                                owner.activity.mVideoModeManager.dealWithContent(false, content,false)
                            } else if (ConfRoom.instance.confIsIntercomMode()) {
                                if (content.iKind == "audio") {
                                    owner.activity.mCurrentSpeakers.remove(content)
                                    if (owner.activity.mCurrentSpeakers.size == 0)
                                        owner.activity.mDialogSafeMode.upDateCurrentSpeaker("")
                                }
                            }
                        }
                    }
                }
            }
            // Reached for every non-null content, whatever its source, mode or status.
            owner.activity.mUserListDialog.notifyList()
        }
    }

    override fun onAddContent(content: IContent?, isJoin: Boolean) {
        owner.activity.runOnUiThread {
            // Decides whether newly added content belongs to the focused video by comparing ids
            // with focusVideoInfo. A Consumer also matches through its producerId. Example: with a
            // focused producerId of "p1", a consumer whose producerId is "p1" is focused.
            if (ConfRoom.instance.focusVideoInfo != null && content != null) {
                val producerId = ConfRoom.instance.focusVideoInfo?.producerId
                val consumerId = ConfRoom.instance.focusVideoInfo?.consumerId
                var isFocus = false
                if(content is Consumer)
                    isFocus = content.id == consumerId || content.id == producerId|| content.producerId == consumerId|| content.producerId == producerId
                else isFocus = content.id == consumerId || content.id == producerId
               if (isFocus){
                    owner.activity.mVideoModeManager.focusVideo(ConfRoom.instance.focusVideoInfo, content)
               }
            }
            Log.v("KHBActivity99", "activityListener onAddContent content = $content  kind = ${content?.iKind} isJoin = $isJoin ")
            owner.activity.logger.debug("activityListener onAddContent content = $content  kind = ${content?.iKind} isJoin = $isJoin ")
            // Screen-share source is tested before kind, so a screen Producer never updates
            // mLVideoProducer.
            when (content) {
                is Producer -> {
                    when {
                        content.getAppData()?.source == "screen" -> {
                            //分享屏幕
                            if (ConfRoom.instance.currentSharePeerId == content?.user()?.id)
                                owner.activity.mVideoModeManager.refreshShare(true,"application",content?.user())
                        }
                        content.kind() == "video" -> {
                            // Stored before the intercom check, so the safe-mode dialog receives
                            // the new producer.
                            owner.activity.mLVideoProducer = content
                            if (ConfRoom.instance.confIsIntercomMode()) {
                                owner.activity.mDialogSafeMode.setVieo(owner.activity.mLVideoProducer)
                                return@runOnUiThread
                            }
                            // Brings the producer's state in line with isOpenCamera: it is resumed
                            // only if currently paused, but paused without first checking.
                            if (owner.activity.isOpenCamera) {
                                if (owner.activity.mLVideoProducer?.paused() == true) owner.activity.mLVideoProducer?.resume(owner.activity.mLVideoProducer?.getAppData())
                            } else {
                                owner.activity.logger.debug("pause() K1")
                                owner.activity.mLVideoProducer?.pause(owner.activity.mLVideoProducer?.getAppData())
                            }
                            // Camera video is placed only in free, broadcast and main modes; any
                            // other mode leaves the layout unchanged. Main mode hides it when it
                            // is remotely paused.
                            if (owner.activity.isOpenCamera) {
                                when {
                                    ConfRoom.instance.confIsFreeMode() -> {
                                        owner.activity.mVideoModeManager.dealWithContent(true, content,isJoin)
                                    }
                                    ConfRoom.instance.confIsBroadcastMode() -> {
                                        owner.activity.mVideoModeManager.dealWithContent(true, content,isJoin)
                                    }
                                    ConfRoom.instance.confIsMainMode() -> {
                                        if (content.remotePaused()) {
                                            owner.activity.mVideoModeManager.dealWithContent(false, content,isJoin)
                                        } else {
                                            owner.activity.mVideoModeManager.dealWithContent(true, content,isJoin)
                                        }
                                    }
                                }
                            }
                        }
                        content.kind() == "audio" -> {
                            owner.activity.mLAudioProducer = content
                            // Intercom mode always resumes local audio and reports local speech,
                            // regardless of isOpenMic.
                            if (ConfRoom.instance.confIsIntercomMode()) {
                                owner.activity.mLAudioProducer?.resume(owner.activity.mLAudioProducer?.getAppData())
                                KHBEngine.instance.getConfActionListener()?.onLocalSpeak(true)
                            } else {
                                if (owner.activity.isOpenMic) {
                                    owner.activity.mLAudioProducer?.resume(owner.activity.mLAudioProducer?.getAppData())
                                } else {
                                    owner.activity.logger.debug("K2 pause()")
                                    owner.activity.mLAudioProducer?.pause(owner.activity.mLAudioProducer?.getAppData())
                                }
                            }
                        }
                    }
                }
                is Consumer -> {
                    // Consumer content is handled as remote media: the screen-share check runs
                    // first, then the first matching mode decides the action.
                    owner.activity.logger.debug("khbActivity get a Consumer ${content.kind} content ： paused = ${content.paused()}  remotePause = ${content.remotelyPaused}  localPause = ${content.localPaused()}")
                    when {
                        content?.appData?.source == "screen" -> {
                            //分享屏幕
                            if (ConfRoom.instance.currentSharePeerId == content?.user()?.id)
                                owner.activity.mVideoModeManager.refreshShare(false,"application",content.peer)
                        }
                        // Broadcast mode shows remote video and audio the same way.
                        ConfRoom.instance.confIsBroadcastMode() -> {
                            when (content.iKind) {
                                "video" -> {
                                    owner.activity.mVideoModeManager.dealWithContent(true, content,isJoin)
                                }
                                "audio" -> {
                                    owner.activity.mVideoModeManager.dealWithContent(true, content,isJoin)
                                }
                            }
                        }
                        // Main mode shows or hides the consumer according to remotelyPaused.
                        ConfRoom.instance.confIsMainMode() -> {
                            if (!content.remotelyPaused) {
                                owner.activity.mVideoModeManager.dealWithContent(true, content,isJoin)
                            } else {
                                owner.activity.mVideoModeManager.dealWithContent(false, content,isJoin)
                            }
                        }
                        // Free mode shows video only when it is not remotely paused. Paused audio
                        // is resumed directly and is never passed to the video manager.
                        ConfRoom.instance.confIsFreeMode() -> {
                            when (content.iKind) {
                                "video" -> {
                                    if (!content.remotelyPaused) {
                                        owner.activity.mVideoModeManager.dealWithContent(true, content,isJoin)
                                    }
                                }
                                "audio" -> {
                                        if (content.paused()) {
                                            owner.activity.logger.debug("khbActivity get a Consumer is paused and need resume!")
                                            content.resume(content.appData)
                                        }
                                }
                            }
                        }
                        // Intercom mode ignores video. Paused audio names its user as speaker and
                        // is resumed.
                        ConfRoom.instance.confIsIntercomMode() -> {
                            when (content.iKind) {
                                "video" -> {
                                }
                                "audio" -> {
                                    if (content.paused()) {
                                        owner.activity.mDialogSafeMode.upDateCurrentSpeaker("${content.user()?.iNickname?:""}")
                                        content.resume(content.appData)
                                    }
                                }
                            }
                        }
                        // Voice-call mode passes the local audio producer, not this consumer, to
                        // the call dialog.
                        ConfRoom.instance.confIsVoiceCallMode() -> {
                            when (content.iKind) {
                                "audio" -> {
                                    owner.activity.mDialogVoiceCall.setContent(owner.activity.mLAudioProducer)
                                }
                            }
                        }
                    }
                }
            }
            // Runs for every added content, including null, unless the intercom video branch
            // returned early.
            owner.activity.mUserListDialog.notifyList()
        }
    }

    override fun onRemoveContent(content: IContent?) {
        owner.activity.runOnUiThread {
            owner.activity.logger.debug("activityListener onRemoveContent content = $content")
            // Runs before the type check, so every removal, including null content, is first
            // hidden in the video layout.
            owner.activity.mVideoModeManager.dealWithContent(false, content,false)
            when(content){
                is Producer ->{
                    owner.activity.mUserListDialog.notifyList()
                    when(content.kind()){
                        "video" ->{
                            // Removing a screen-share producer leaves the camera flag, menu and
                            // mLVideoProducer as they are.
                            if (content.getAppData()?.source != "screen"){
                                owner.activity.isOpenCamera = false
                                owner.activity.khbMenuManager.munuDefault("video",owner.activity.isOpenCamera)
                                owner.activity.mLVideoProducer = null
                            }
                        }
                        "audio" ->{
                            // Losing the audio producer turns the mic flag off, resets its menu
                            // item, and drops the stored producer.
                            owner.activity.isOpenMic = false
                            owner.activity.khbMenuManager.munuDefault("mic",owner.activity.isOpenMic)
                            owner.activity.mLAudioProducer = null
                        }
                    }
                }
                is Consumer ->{
                    owner.activity.mUserListDialog.notifyList()
                }
            }
        }
    }

    override fun onUserLeave(user: IUser?) {
        // A null user is only logged; nothing else changes.
        owner.activity.runOnUiThread {kotlin.run {
            owner.activity.logger.debug("activityListener onUserLeave peerId = ${user?.id} appData = ${user?.iNickname}离开房间!")
            if (user != null) {
                owner.activity.mJoinUsers.remove(user.id)
                owner.activity.mUserListDialog.removeUser(user)
                // When the leaving user was sharing, the sharer id is cleared before closeShare
                // runs, and share cleanup happens before the general userLeave call below.
                if (user.id == ConfRoom.instance.currentSharePeerId) {
                    //如果是共享屏幕的用户离开了房间
                    ConfRoom.instance.currentSharePeerId = ""
                    owner.activity.mVideoModeManager.closeShare()
                }
                owner.activity.mVideoModeManager.userLeave(user)
            }

        }}
    }

    override fun onUserJoin(user: IUser) {
        // All join handling lives in OnUserJoinRunnable, which receives this listener and the
        // joining user.
        owner.activity.runOnUiThread(OnUserJoinRunnable(this,user))
    }

}

/*
 * Builds the meeting's "more" dialog and routes each tapped tag to an action on the owning
 * KHBActivity. The three speech tags open the multilingual setting dialog in modes 1, 2 or 3. They
 * do so at once when SpeechManager is already running, and otherwise only after the user confirms
 * a tag-specific tips dialog. The subtitle tag opens mode 4 with no prompt. The two file tags open
 * the upload chooser on the UI thread, and the disconnect-audio tag pauses local audio, refreshes
 * the mic menu and drops the voice connection.
 */
package com.fenronix.khbuilib.ui

import com.fenronix.khbuilib.R
import com.fenronix.khbuilib.ui.dialog.DiaUtils
import com.fenronix.khbuilib.ui.wm.SpeechManager

/**
 * Acts as a function object: each invoke creates a fresh DialogMore whose click listener is bound
 * to the same activity, so callers can build the dialog only when it is needed.
 */
internal class KHBActivityMoreDialog(private val activity: KHBActivity) : () -> DialogMore {
    override fun invoke(): DialogMore {
        return DialogMore().also {
            it.setDialogMoreOnClickListener(object : DialogMoreOnClickListener {
                override fun onClick(tag: String) {
                    // Tags are matched by exact string equality. The first six are fixed literals,
                    // while the last is read from resources at click time and so follows the
                    // current locale. A tag that matches none of them does nothing.
                    if (tag == "多语同传及速记") {
                        // The trailing argument selects the setting mode for this tag. Here it is
                        // 1, and the next two branches pass 2 and 3 in the same pattern.
                        if (SpeechManager.getInstance().isRunning) {
                            DiaUtils.getInstance()
                                .showDialogMultilingualSetting(activity.supportFragmentManager, activity.mDialogMultilingualSettingListener, 1)
                        } else {
                            // When recognition is not running, the user first sees the tips
                            // message. The confirm callback opens the same setting dialog in mode
                            // 1 and then closes the tips dialog.
                            DiaUtils.getInstance().dialogTips(
                                activity.context!!,
                                { it ->
                                    DiaUtils.getInstance()
                                        .showDialogMultilingualSetting(activity.supportFragmentManager, activity.mDialogMultilingualSettingListener, 1)
                                    // Dismissing after the call means the tips dialog stays on
                                    // screen until the setting dialog has been requested.
                                    it.dismiss()
                                },
                                R.string.tips_use_more_language_and_shorthand_setting
                            )
                        }
                    } else if (tag == "AI中文会议速记") {
                        // Same check and flow as the first tag, but with mode 2 and its own tips
                        // message.
                        if (SpeechManager.getInstance().isRunning) {
                            DiaUtils.getInstance()
                                .showDialogMultilingualSetting(activity.supportFragmentManager, activity.mDialogMultilingualSettingListener, 2)
                        } else {
                            DiaUtils.getInstance().dialogTips(
                                activity.context!!,
                                { it ->
                                    DiaUtils.getInstance()
                                        .showDialogMultilingualSetting(activity.supportFragmentManager, activity.mDialogMultilingualSettingListener, 2)
                                    it.dismiss()
                                },
                                R.string.tips_use_ai_shorthand_setting
                            )
                        }
                    } else if (tag == "AI识别翻译") {
                        // Same check and flow again, with mode 3 and the translation tips message.
                        if (SpeechManager.getInstance().isRunning) {
                            DiaUtils.getInstance()
                                .showDialogMultilingualSetting(activity.supportFragmentManager, activity.mDialogMultilingualSettingListener, 3)
                        } else {
                            DiaUtils.getInstance().dialogTips(
                                activity.context!!,
                                { it ->
                                    DiaUtils.getInstance()
                                        .showDialogMultilingualSetting(activity.supportFragmentManager, activity.mDialogMultilingualSettingListener, 3)
                                    it.dismiss()
                                },
                                R.string.tips_use_ai_translate_setting
                            )
                        }
                    } else if (tag == "字幕") {
                        // Subtitles skip the running check, so mode 4 opens whether or not
                        // SpeechManager is active.
                        DiaUtils.getInstance()
                            .showDialogMultilingualSetting(activity.supportFragmentManager, activity.mDialogMultilingualSettingListener, 4)
                    } else if (tag == "添加当前会议文件") {
                        // The first argument is true here and false in the cloud-drive branch
                        // below; that flag is the only difference between the two uploads. If
                        // mVideoModeManager is null, the call is skipped.
                        activity.runOnUiThread {
                            activity.mVideoModeManager?.openUploadDoc(
                                true,
                                activity.whiteboardFileChooser
                            )
                        }
                    } else if (tag == "添加文件到云盘") {
                        activity.runOnUiThread { activity.mVideoModeManager?.openUploadDoc(
                            false,
                            activity.whiteboardFileChooser
                        ) }
                    } else if (tag == activity.context.resources.getString(R.string.meeting_more_disconnect_audio)) {
                        activity.runOnUiThread {
                            // The flag is set before the menu refresh because setAudioImgRes on
                            // the last line of this block reads it back from ConfRoom.
                            ConfRoom.getInstance().isDisconnectAudio = true
                            if (activity.mLAudioProducer != null) {
                                activity.mLAudioProducer?.pause()
                            }
                            // The mic menu item is redrawn from the activity's current isOpenMic
                            // value, not from the new disconnect flag.
                            activity.khbMenuManager.munuDefault("mic", activity.isOpenMic)
                            activity.khbMenuManager.setAudioImgRes(ConfRoom.getInstance().isDisconnectAudio)
                        }
                        // This call runs on the calling thread, outside the posted block. If
                        // onClick already runs on the UI thread, the block above has finished
                        // first. It is skipped when app is null.
                        activity.app?.disconnectVoice()
                    }
                }
            })

        }
    }

}

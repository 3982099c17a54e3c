/*
 * Receives speech recognizer callbacks for KHBActivity and routes the text by
 * ConfRoom.multilingualStatus. Interim text only updates the local subtitle line. In modes 1 and
 * 2, final text is shown, broadcast to the room and optionally reported as a shorthand record. In
 * mode 3 it goes to TranslateManager, whose answer arrives through activity.mTranslateListener.
 * Final results are dropped for any other status value.
 */
package com.fenronix.khbuilib.ui

import com.fenronix.khbuilib.engine.KHBEngine
import com.fenronix.khbuilib.engine.bean.ShorthandContent
import com.fenronix.khbuilib.ui.wm.LanguageParseUtil
import com.fenronix.khbuilib.ui.wm.OnCompletedListener
import com.fenronix.khbuilib.ui.wm.SpeechManager
import com.fenronix.khbuilib.ui.wm.TranslateManager
import com.fenronix.khbuilib.utils.SPUtils
import com.fenronix.media.handlers.dcenter.MsgSendTransferStation

/**
 * The Void? type argument means start and stop carry no result, so those callbacks only log.
 */
internal class KHBActivityOnCompletedListener(private val activity: KHBActivity) :
    OnCompletedListener<Void?> {
    override fun onStartCompleted(taskResult: Void?) {
        activity.logger.debug("OnCompletedListener start")
    }

    override fun onStopCompleted(taskResult: Void?) {
        activity.logger.debug("OnCompletedListener stop")
    }

    override fun onRecognizing(result: String) {
        activity.logger.debug("OnCompletedListener onRecognizing result = $result")
        // Interim results go to the translate-source line in mode 3 and to the plain source line
        // otherwise.
        // recognition events come on the recognizer's thread: the subtitle views are changed on the UI thread
        activity.runOnUiThread {
        if (ConfRoom.getInstance().multilingualStatus == 3) {
            activity.khbSubtitleManager.addTranslateSrcContent("我:", result)
        } else {
            activity.khbSubtitleManager.addSrcContent(result, "我:")
        }
        }
    }

    override fun onRecognized(result: String) {
        activity.logger.debug("OnCompletedListener onRecognized result = $result")

        // The status is read once per final result, so a mode change takes effect from the next
        // recognized sentence.
        when (ConfRoom.getInstance().multilingualStatus) {
            1, 2 -> {
                activity.runOnUiThread { activity.khbSubtitleManager.addSrcContent(result, "我:") }
                // The broadcast happens whatever the shorthand preference is, and it includes
                // empty results.
                MsgSendTransferStation.instance.sendSpeechRecognitionContent(
                    activity.roomID, activity.nickname,
                    SpeechManager.getInstance().speechRecognitionLanguage,
                    result
                )
                // The preference is re-read from the application context on every result, so
                // toggling it applies to the next sentence.
                val isOpenShortHand = SPUtils.getBoolean(
                    activity.context.getApplicationContext(),
                    "key_b_save_shorthand",
                    false
                )
                // Empty results are not recorded even when shorthand saving is on.
                if (isOpenShortHand && result.isNotEmpty()) {
                    // The two empty strings fill the translated-text and target-language fields;
                    // in modes 1 and 2 this listener has no translation to put there.
                    val shorthandContent = ShorthandContent(
                        activity.roomID.toString(), activity.peerID,
                        activity.nickname, result,
                        SpeechManager.getInstance().speechRecognitionLanguage, "", "",
                        System.currentTimeMillis()
                    )
                    // If no ConfActionListener is registered, the record is discarded.
                    KHBEngine.getInstance().getConfActionListener()?.onShorthand(shorthandContent)
                }
            }

            3 -> {
                // AI识别翻译：将识别结果翻译成自己设置的语言
                val stringDefault = SPUtils.getString(
                    activity.context!!,
                    "key_s_self_translate_language",
                    "简体中文"
                ) ?: ""
                // The target language name comes from preferences, defaults to the stored default
                // name, and is converted by LanguageParseUtil.parse. The translated text is
                // delivered asynchronously to activity.mTranslateListener.
                TranslateManager.instance.translate(
                    activity.peerID,
                    activity.nickname,
                    SpeechManager.getInstance().speechRecognitionLanguage,
                    LanguageParseUtil.parse(stringDefault), result, activity.mTranslateListener
                )
            }
        }


    }
}

/*
 * Handles translation responses. It reads the source text and speaker details from the extras map,
 * parses the body into a TranslateResult and shows the first translation beside the source in the
 * subtitles. In statuses 1 and 3, with shorthand saving on and non-empty source text, it also
 * reports a ShorthandContent holding both texts and both languages. Errors only log, and bitmap
 * results are ignored.
 */
package com.fenronix.khbuilib.ui

import android.graphics.Bitmap

import com.fenronix.khbuilib.engine.KHBEngine
import com.fenronix.khbuilib.engine.bean.ShorthandContent
import com.fenronix.khbuilib.network.NetCallBack
import com.fenronix.khbuilib.ui.bean.TranslateResult
import com.fenronix.khbuilib.utils.SPUtils
import com.fenronix.media.utils.JSONUtils

import java.util.HashMap

 internal class KHBActivityTranslateListener(private val activity: KHBActivity)  : NetCallBack {
    override fun resultStr(extra: HashMap<String, String>?, result: String?) {
        activity.logger.debug("TranslateManager result = $result")
        // These stay null when extra is null or a key is missing; later uses replace them with "".
        var srcContent: String? = null
        var senderID: String? = null
        var sourceNickname: String? = null
        var srcLanguage: String? = null
        var dstLanguage: String? = null
        try {
            if (extra != null) {
                srcContent = extra["srcContent"]
                senderID = extra["peerId"]
                sourceNickname = extra["nickname"]
                srcLanguage = extra["srcLanguage"]
                dstLanguage = extra["targetLanguage"]
            }
            // 去掉结果首尾各一个字符后再解析
            val rm = JSONUtils.getInstance().fromJson<Any>(
                result?.substring(1, result.length - 1), TranslateResult::class.java
            ) as TranslateResult
            val translations = rm.translations
            // Only the first translation is used. An empty translations list throws on get(0) and
            // lands in the catch, so nothing is shown or recorded.
            var dstContent = translations?.get(0)?.text
            if (dstContent == null) {
                dstContent = ""
            }
            activity.khbSubtitleManager.addTranslateContent(sourceNickname ?: "", srcContent ?: "", dstContent)
            val status: Int = ConfRoom.getInstance().multilingualStatus
            // Status 2 is excluded, so in that mode translations are displayed but never saved as
            // shorthand.
            if (status == 1 || status == 3) {
                val b = SPUtils.getBoolean(
                    activity.context.getApplicationContext(),
                    "key_b_save_shorthand",
                    false
                )
                if (b) {
                    // The record is built only when source text is present, so a translation
                    // arriving without srcContent is shown but not saved.
                    if (srcContent != null && srcContent.isNotEmpty()) {
                        val shorthandContent = ShorthandContent(
                            activity.roomID.toString(), senderID ?: "",
                            sourceNickname ?: "", srcContent, srcLanguage ?: "",
                            dstContent, dstLanguage ?: "", System.currentTimeMillis()
                        )
                        KHBEngine.getInstance().getConfActionListener()
                            ?.onShorthand(shorthandContent)
                    }
                }
            }
        } catch (e: Exception) {
        }
    }

    override fun resultBitmap(bitmap: Bitmap?) {

    }

    override fun error(msg: String?) {
        // Errors are only logged; the subtitles are not updated.
        activity.logger.debug("TranslateManager error = $msg")

    }
}

/*
 * Maps a language display name to its locale tag; null and unrecognised names fall back to zh-CN.
 */
package com.fenronix.khbuilib.ui.wm

object LanguageParseUtil {
    fun parse(language: String?) : String{
         return when(language){
            "简体中文"-> "zh-CN"
            "法语" -> "fr-FR"
            "德语" -> "de-DE"
            "阿拉伯语"-> "ar-EG"
            "日语"-> "ja-JP"
            "韩语" -> "ko-KR"
            "英文" -> "en-US"
            "俄语" -> "ru-RU"
             else -> "zh-CN"
        }
    }
}

package com.fenronix.khbuilib.network

import com.android.meeting.utils.MeetingHost

/**
 * Address of the text translation service (Translator v3 REST: POST [{"Text": …}] with the
 * Ocp-Apim-Subscription-Key header, answer [{"translations":[{"text": …, "to": …}]}]).
 */
object TranslateNetUtil {
    var translateHost = "https://api.cognitive.microsofttranslator.com"

    /** the host goes through the app's config-server setting (MeetingHost) */
    fun packageTranslateUrl(targetLanguage: String): String =
        MeetingHost.url("$translateHost/translate?api-version=3.0&to=$targetLanguage")
}

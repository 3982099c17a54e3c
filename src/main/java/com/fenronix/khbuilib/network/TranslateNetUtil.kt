package com.fenronix.khbuilib.network

/**
 * Address of the text translation service (Translator v3 REST: POST [{"Text": …}] with the
 * Ocp-Apim-Subscription-Key header, answer [{"translations":[{"text": …, "to": …}]}]).
 */
object TranslateNetUtil {
    var translateHost = "https://api.cognitive.microsofttranslator.com"

    fun packageTranslateUrl(targetLanguage: String): String =
        "$translateHost/translate?api-version=3.0&to=$targetLanguage"
}

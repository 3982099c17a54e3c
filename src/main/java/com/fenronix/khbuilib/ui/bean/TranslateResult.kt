package com.fenronix.khbuilib.ui.bean

/**
 * One entry of the translation service's answer: the text in each target language.
 */
class TranslateResult {
    var translations: List<Translation>? = null

    class Translation {
        var text: String? = null
        var to: String? = null
    }
}

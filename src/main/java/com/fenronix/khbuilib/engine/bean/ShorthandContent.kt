/*
 * Holds a conference user's source text and its target-language text with both language codes;
 * only ts lacks a default.
 */
package com.fenronix.khbuilib.engine.bean

data class ShorthandContent(
    var confId : String = "",
    var userId : String = "",
    var userNickname : String ="",
    var srcContent: String = "",
    var srcLanguage: String = "",
    var targetContent: String = "",
    var targetLanguage: String = "",
    var ts: Long
)

package com.fenronix.khbuilib.utils

import net.sourceforge.pinyin4j.PinyinHelper

/**
 * Index letter of a name's first character: a Latin letter stands for itself, a Chinese
 * character gives the first letter of its pinyin; anything else has none.
 */
object FirstLetterUtils {
    fun getFirstLetter(c: Char): Char? {
        if (c in 'a'..'z' || c in 'A'..'Z') return c
        val pinyin = PinyinHelper.toHanyuPinyinStringArray(c)
        return pinyin?.firstOrNull()?.firstOrNull()
    }
}

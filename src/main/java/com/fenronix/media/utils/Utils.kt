package com.fenronix.media.utils

import java.util.Random

object Utils {
    private val random = Random()

    /** a random positive number of up to seven digits, for message and session ids */
    fun randomNumber(): Int = random.nextInt(10000000)

    /** a deep copy made through JSON */
    fun <T> clone(obj: T, cls: Class<T>): T = JSONUtils.instance.fromJson(JSONUtils.instance.toJson(obj), cls)
}

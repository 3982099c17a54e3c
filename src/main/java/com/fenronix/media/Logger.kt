package com.fenronix.media

import android.util.Log

/**
 * Android log with a fixed tag: a String tag is used as given, any other object gives its class name.
 */
class Logger(tag: Any) {
    private val tag: String = tag as? String ?: tag.javaClass.simpleName

    fun debug(msg: String) {
        Log.d(tag, msg)
    }

    fun error(msg: String) {
        Log.e(tag, msg)
    }

    companion object {
        /** A logger tagged with the calling class */
        fun create(): Logger = Logger(Throwable().stackTrace[1].className.substringAfterLast('.').substringBefore('$'))

        fun get(tag: String): Logger = Logger(tag)
    }
}

fun Any.createLogger(): Logger = Logger(javaClass.simpleName)

package com.fenronix.khbuilib.network

import android.graphics.Bitmap

/**
 * Result of an HttpAsync request: the text answer with the extras the request carried, a
 * downloaded bitmap, or an error message.
 */
interface NetCallBack {
    fun resultStr(extra: HashMap<String, String>?, result: String?)

    fun resultBitmap(bitmap: Bitmap?)

    fun error(msg: String?)
}

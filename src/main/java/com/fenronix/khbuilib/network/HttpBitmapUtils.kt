package com.fenronix.khbuilib.network

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

class HttpBitmapUtils {
    /**
     * null when the address cannot be read or does not answer 200.
     */
    fun downBitmap(urlPath: String): Bitmap? {
        try {
            val httpc = URL(urlPath).openConnection() as HttpURLConnection
            httpc.connectTimeout = 60000
            httpc.readTimeout = 60000
            if (httpc.responseCode == HttpURLConnection.HTTP_OK) {
                httpc.inputStream.use { return BitmapFactory.decodeStream(it) }
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return null
    }
}

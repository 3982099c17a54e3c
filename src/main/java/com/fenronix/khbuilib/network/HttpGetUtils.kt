/*
 * Performs a blocking HTTP GET and returns the response body as one string, or null on failure.
 */
package com.fenronix.khbuilib.network

import android.util.Log

import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.URL

class HttpGetUtils {
    fun getStr(urlPath: String): String? {
        var result: String? = null
        try {
            Log.e("", "查看请求地址是否错误" +urlPath)
            val url = URL(urlPath)
            val httpc = url.openConnection() as HttpURLConnection
            httpc.setRequestMethod("GET")
            // Connecting and reading each time out after 60 seconds.
            httpc.setConnectTimeout(60000)
            httpc.setReadTimeout(60000)
            httpc.setDoInput(true)
            // Only status 200 yields a body; any other code leaves result null, as do the
            // malformed URL and I/O errors caught below.
            if (httpc.getResponseCode() == 200) {
                val br = BufferedReader(InputStreamReader(httpc.getInputStream()))
                val sb = StringBuffer()
                var respuestaTxt = br.readLine()
                // readLine drops line terminators, so a multi-line body comes back joined without
                // newlines.
                while (respuestaTxt != null) {
                    sb.append(respuestaTxt)
                    respuestaTxt = br.readLine()
                }
                br.close()
                result = sb.toString()
                Log.e("", "查看返回值" +result)
            }
        } catch (e: MalformedURLException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return result
    }
}

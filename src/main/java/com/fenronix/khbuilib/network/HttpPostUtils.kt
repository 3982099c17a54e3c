/*
 * Sends a JSON POST synchronously and returns the body of a 200 response, or null when the status
 * differs or any exception is thrown. HTTPS connections use a socket factory from a TLS context
 * built around MyX509TrustManager, and plain HTTP skips that step. Caller headers are set before
 * the fixed ones, so a caller's Connection, Charset, Content-Type or accept value is overwritten.
 */
package com.fenronix.khbuilib.network

import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.URL
import java.security.KeyManagementException
import java.security.NoSuchAlgorithmException
import java.security.SecureRandom

import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManager

class HttpPostUtils{
    fun PostStr(urlPath: String?, Params: String, headers: HashMap<String, String>?): String? {
        var result: String? = null
        try {
            val tm = arrayOf<TrustManager>(MyX509TrustManager())
            val sslContext = SSLContext.getInstance("TLS")
            sslContext.init(null, tm, SecureRandom())
            // 从上述SSLContext对象中得到SSLSocketFactory对象
            val ssf = sslContext.getSocketFactory()
            val url = URL(urlPath)
            val httpc = url.openConnection() as HttpURLConnection
            (httpc as? HttpsURLConnection)?.setSSLSocketFactory(ssf)
            httpc.setRequestMethod("POST")
            // 设置是否向HttpURLConnection输出
            httpc.setDoOutput(true)
            // 设置是否从HttpURLConnection读入，默认情况下是true;
            httpc.setDoInput(true)
            // Post 请求不能使用缓存
            httpc.setUseCaches(false)
            // Kotlin's toByteArray encodes as UTF-8, which matches the declared charset and the
            // bytes written below, so this counts bytes, not characters. For example, one Chinese
            // character counts as 3.
            httpc.setRequestProperty("Content-Length", Params.toByteArray().size.toString())
            if (headers != null) {
                for (key in headers.keys) {
                    httpc.setRequestProperty(key, headers.get(key))
                }
            }
            httpc.setRequestProperty("Connection", "Keep-Alive")// 维持长连接
            httpc.setRequestProperty("Charset", "UTF-8")
            httpc.setRequestProperty("Content-Type", "application/json; charset=UTF-8")
            httpc.setRequestProperty("accept", "application/json")
            //设置超时
            httpc.setConnectTimeout(60000)
            httpc.setReadTimeout(60000)
            httpc.setDoInput(true)
            httpc.setDoOutput(true)
            // Opening the output stream connects, and the body must be fully written and closed
            // before the response code is read.
            val os = httpc.getOutputStream()
            os.write(Params.toByteArray())
            os.flush()
            os.close()
            httpc.getResponseCode()
            // Only HTTP_OK (200) is read; other success codes such as 201 or 204 also leave result
            // null.
            if (httpc.getResponseCode() == HttpURLConnection.HTTP_OK) {
                val br = BufferedReader(InputStreamReader(httpc.getInputStream()))
                val sb = StringBuffer()
                var respuestaTxt = br.readLine()
                while (respuestaTxt != null) {
                    sb.append(respuestaTxt)
                    respuestaTxt = br.readLine()
                }
                br.close()
                result = sb.toString()
            }
        } catch (e: MalformedURLException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        } catch (e: KeyManagementException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return result
    }
}

/*
 * Sends text to a translation service. Each call builds a JSON body holding the text, a
 * subscription-key header and a map of request details, and hands them to one shared AsyncControl
 * for a POST. The result comes back through the NetCallBack, which each call passes to setCall on
 * that shared object.
 */
package com.fenronix.khbuilib.ui.wm

import android.util.Log
import com.fenronix.khbuilib.network.AsyncControl
import com.fenronix.khbuilib.network.NetCallBack
import com.fenronix.khbuilib.network.TranslateNetUtil
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import org.json.JSONArray
import org.json.JSONObject

/**
 * Singleton that posts text to the translation service
 */
class TranslateManager private constructor() {

    private val TranslateSubscriptionKey: String = "YOUR_TRANSLATE_SUBSCRIPTION_KEY"

    private val mAsyncControl : AsyncControl by lazy { AsyncControl() }

    fun translate(peerId:String = "", nickname:String = "", srcLanguage:String = "",
                  targetLanguage:String = "", content : String = "",
                  callback : NetCallBack) {
        // When the text or target language is empty, it returns before any request, and the
        // callback is never called.
        if(content.isEmpty() || targetLanguage.isEmpty()) return
        mAsyncControl.setCall(callback)
        val url = TranslateNetUtil.packageTranslateUrl(targetLanguage)
        val header = HashMap<String,String>()
        header["Ocp-Apim-Subscription-Key"] = TranslateSubscriptionKey

        // The body is a JSON array with one object, so content "hi" becomes [{"Text":"hi"}].
        val r = JSONArray()
        val o = JSONObject()
        o.put("Text",content)
        r.put(o)
        Log.i("TranslateManage","translate r ${r}")
        // These details go to startAsync apart from the JSON body, which carries only the text.
        val extrasMap = HashMap<String,String>()
        extrasMap["peerId"] = peerId;
        extrasMap["nickname"] = nickname;
        extrasMap["srcContent"] = content;
        extrasMap["srcLanguage"] = srcLanguage;
        extrasMap["targetLanguage"] = targetLanguage;
        mAsyncControl.startAsync("POST",url,r.toString(),extrasMap,header)
    }


    companion object {

        val instance: TranslateManager by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            TranslateManager()
        }

        private var s_executorService: ExecutorService = Executors.newCachedThreadPool()
    }
}

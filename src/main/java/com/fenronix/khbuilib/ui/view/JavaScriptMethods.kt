/*
 * Connects a WebView page's JavaScript to native code. Methods marked @JavascriptInterface take
 * strings from the page and forward whiteboard payloads through MsgSendTransferStation. They also
 * report touch, load and share-end events to the registered WhiteboardClickListener, and listener
 * calls are skipped while none is set.
 */
package com.fenronix.khbuilib.ui.view

import android.content.Context
import android.util.Log
import android.webkit.JavascriptInterface
import android.webkit.WebView

import com.fenronix.media.Logger
import com.fenronix.media.handlers.dcenter.MsgSendTransferStation

import org.json.JSONObject

/**
 * @JavascriptInterface
 * 只有被该注解标识的JS方法才会被允许和H5交互
 */
class JavaScriptMethods(private var mContext: Context, private var mWebView: WebView) {

    /**
     * Recipient for sendHist; it must be set before sendHist runs, because both of its branches
     * dereference it with !!.
     */
    var targetPeerId: String? = null//对方的
    private var logger: Logger = Logger("WhiteboardWebView JavaScriptMethods")

    private var listener: WhiteboardClickListener? = null

    fun setOnClickListener(listener: WhiteboardClickListener) {
        this.listener = listener
    }

    /**
     * Java与JS交互以及输出日志测试
     */
    @JavascriptInterface
    fun log(msg: String) {
        Log.i("TAGTAGTAG", msg)
    }

    @JavascriptInterface
    fun send(data: String) {
        logger.debug("JavascriptInterface-send:" + data)
        try {
            // A payload that parses as JSON is broadcast to "_all_" as a JSONObject; if parsing or
            // that send throws, the raw string is sent instead.
            val jsonObject= JSONObject(data)
            MsgSendTransferStation.instance.sendWhiteboardMsg(jsonObject, "_all_")
        } catch (e: Exception) {
            MsgSendTransferStation.instance.sendWhiteboardMsg(data, "_all_")
        }
    }

    @JavascriptInterface
    fun sendHist(data: String) {
        logger.debug("JavascriptInterface-sendHist:" + data)
        try {
            val jsonObject= JSONObject(data)
            MsgSendTransferStation.instance.sendWhiteboardMsg(jsonObject, targetPeerId!!)
        } catch (e: Exception) {
            MsgSendTransferStation.instance.sendWhiteboardMsg(data, targetPeerId!!)
        }
    }

    @JavascriptInterface
    fun touchTool(data: String) {
        logger.debug("JavascriptInterface-touchTool:" + data)
        // The listener tells events apart by this code: 1 for a tool touch, 2 for touch and 3 for
        // endShare with an empty payload.
        listener?.onWhiteboardClick(1,data)
    }

    @JavascriptInterface
    fun touch(data: String) {
        logger.debug("JavascriptInterface-touch:" + data)
        listener?.onWhiteboardClick(2,data)
    }

    /**
     * 页面加载回调
     */
    @JavascriptInterface
    fun onload() {
        // WebView calls interface methods on a background thread, not the main thread, so
        // listeners that touch views must post to the UI thread.
        logger.debug("onload "+ Thread.currentThread())
        listener?.onWhiteboardLoaded()
    }

    @JavascriptInterface
    fun endShare() {
        logger.debug("endShare "+ Thread.currentThread())
        listener?.onWhiteboardClick(3,"")
    }
}

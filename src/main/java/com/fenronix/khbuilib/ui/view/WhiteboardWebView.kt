/*
 * Hosts a shared whiteboard or document page from the app's assets in a WebView and passes
 * conference data between that page and the native side. openShare subscribes to whiteboard events
 * on RxBus and loads the page for the share type. Messages that arrive before the page reports
 * itself loaded through the JavaScriptMethods bridge are queued in msgDatas. update later hands
 * each queued message to the page's onMessage function and empties the queue. When a page finishes
 * loading, onPageFinished passes it the room settings through setShare, flushes the queue and sets
 * the drawing tool bar. release drops the subscription and the queue and resets the loaded flag.
 */
package com.fenronix.khbuilib.ui.view

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.net.http.SslError
import android.util.AttributeSet
import android.util.Log
import android.webkit.ConsoleMessage
import android.webkit.SslErrorHandler
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebStorage
import android.webkit.WebView
import android.webkit.WebViewClient
import com.fenronix.khbuilib.ui.ConfRoom
import com.fenronix.media.Logger
import com.fenronix.media.handlers.RxBus
import com.fenronix.media.handlers.registerInBus
import com.fenronix.media.handlers.dcenter.bean.WhiteboardEventData
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import org.json.JSONObject

@SuppressLint("JavascriptInterface")
class WhiteboardWebView(context: Context, attrs: AttributeSet) : WebView(context, attrs) {
    /**
     * Thread that built the view; update compares against it to decide whether page calls must be
     * posted to the view's handler.
     */
    private lateinit var currentThread: Thread
    var jsm: JavaScriptMethods? = null
    var whiteboardClickListener: WhiteboardClickListener? = null

    var setShare = false

    fun setWhiteboardFileChooser(whiteboardFileChooser: WhiteboardFileChooser) {
        this.whiteboardFileChooser = whiteboardFileChooser
    }

    private var whiteboardFileChooser: WhiteboardFileChooser? = null

    @Volatile
    private var msgDatas = ArrayList<String>()

    private var logger = Logger("WhiteboardWebView")


    var isTest = false
    /**
     * Set when the page reports loaded through the bridge and cleared by release; until then,
     * incoming messages are only queued.
     */
    var isInit = false

    init {
        // Recorded first, so update can later tell whether it runs on the constructing thread.
        currentThread = Thread.currentThread()
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true

        // File URLs may load, but pages from file URLs cannot read other files or other origins,
        // and HTTP content inside HTTPS pages is blocked.
        settings.allowFileAccessFromFileURLs = false
        settings.allowFileAccess = true
        settings.setSupportZoom(true)
        settings.builtInZoomControls = true
        settings.useWideViewPort = true
        settings.loadWithOverviewMode = true
        settings.allowUniversalAccessFromFileURLs = false
        settings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW

        this.jsm = JavaScriptMethods(context, this)
        jsm?.apply {

        } ?: run {
            throw NullPointerException()
        }
        // The bridge reports page events here: a load flushes queued messages, and clicks go on to
        // whiteboardClickListener if one is set.
        jsm?.setOnClickListener(object : WhiteboardClickListener {
            override fun onWhiteboardLoaded() {

                logger.debug("onWhiteboardLoaded onWhiteboardLoaded update ${Thread.currentThread()}")
                this@WhiteboardWebView.isInit = true
                if (msgDatas != null && msgDatas.size > 0) {
                    update(msgDatas)
                }
            }

            override fun onWhiteboardClick(type: Int, data: String) {
                whiteboardClickListener?.onWhiteboardClick(type, data)
            }

        })
        // isTest is still false while init runs, so the bridge is added here as the page's Share
        // object.
        if (!isTest) {
            addJavascriptInterface(jsm, "Share")
        }
        webViewClient = MyWebViewClient()
        webChromeClient=  MyWebChromeClient()
        setShare = true

    }

    /**
     * Synchronized on the view, so callers from the subscriber, the bridge and onPageFinished
     * flush the list one at a time.
     */
    @Synchronized
    private fun update(msgDatas: ArrayList<String>) {

        if (!isTest) {
            logger.debug("update $msgDatas ${Thread.currentThread()}")
            // Each message becomes one onMessage call. A literal backslash-n pair in the text
            // becomes <br> first, so the text a\nb reaches the page as onMessage("a<br>b").
            for (m in msgDatas) {
                logger.debug("update msg = $m")
                // quoted as a script string, so a quote in the peer's text stays inside it
                var send = JSONObject.quote(m.replace("\\n", "<br>"))
                // WebView calls belong on the view's thread. From another thread, such as the
                // bridge callback's, the call is posted with the text already quoted.
                if (Thread.currentThread() != currentThread) {
                    handler.post {
                        loadUrl("javaScript:onMessage(" + send + ")")
                    }
                } else {
                    loadUrl("javaScript:onMessage(" + send + ")")
                }
            }
        }
        // Cleared at once, even when the calls were only posted, because each posted call holds
        // its own copy of the text.
        this@WhiteboardWebView.msgDatas.clear()
    }

    private inner class MyWebViewClient : WebViewClient() {
        /**
         * Cancelling stops the load of a resource with a certificate error instead of continuing.
         */
        override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
            handler?.cancel()
        }

        fun onConsoleMessage(cm: ConsoleMessage): Boolean {
            val msg = String.format(
                "%s @ %d: %s",
                cm.message(),
                cm.lineNumber(),
                cm.sourceId()
            )
            Log.d("CONTENT", msg)
            return true
        }


        /**
         * Runs after every page load, so each reload receives the settings again.
         */
        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            if (!isTest) {
                // Missing conference values become empty strings; openShare sets localShare before
                // it loads the page.
                val share = HashMap<String, Any>()
                share.put("isMeShare", localShare);
                var roomID = ConfRoom.getInstance().confConfig?.roomID ?: ""
                share.put("roomId", roomID);

                var userID = ConfRoom.getInstance().confConfig?.userId ?: ""
                share.put("userId", userID);

                var token = ConfRoom.getInstance().confConfig?.userToken ?: ""
                share.put("token", token);

                var docServer = ConfRoom.getInstance().confConfig?.docServer ?: ""
                share.put("webUrl", docServer);


                var lang = ConfRoom.getInstance().confConfig?.language ?: ""
                share.put("lang", lang);
                var shareStr = JSONObject(share as Map<*, *>)
                logger.debug("onPageFinished setShare")
                // The JSON text reaches setShare inside single quotes, as one string argument.
                loadUrl("javaScript:setShare('$shareStr')")
                // keep the user token out of the log
                shareStr.remove("token")
                Log.v("whiteboardweb9999", "${shareStr}")
                // Flushes messages queued before this load, alongside the flush done when the
                // bridge reports the page loaded.
                if (msgDatas != null && msgDatas.size > 0) {
                    update(msgDatas)
                }
                updateToolBarStatus()
            }


        }
    }

    var localShare: Boolean = false
    /**
     * localShare must be set before the page loads, since onPageFinished reads it, and the
     * subscription must exist before events can be received.
     */
    fun openShare(share: Boolean, type: String) {
        this.localShare = share
        // Observed on the main thread, so update runs without posting when the view was built
        // there.
        var dp = RxBus.rxBus.ofType(WhiteboardEventData::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer<WhiteboardEventData> {
                // "whiteboard" and "document" events are handled alike: the data is queued, and
                // flushed at once if the page is loaded.
                when (it.type) {
                    "whiteboard" -> {
                        logger.debug("openShare update " + "isInit = " + this.isInit + " msgDatas set " + it.data)
                        if (this.isInit) {
                            logger.debug("openShare update  ${Thread.currentThread()}" + "  msgDatas = " + it.data)
                            this.msgDatas.add(it.data)
                            update(this.msgDatas)
                        } else {
                            logger.debug("openShare update " + "msgDatas set " + it.data)
                            this.msgDatas.add(it.data)
                        }

                    }

                    "document" -> {
                        logger.debug("openShare update " + "isInit = " + this.isInit + " msgDatas set " + it.data)
                        if (this.isInit) {
                            logger.debug("openShare update  ${Thread.currentThread()}" + "  msgDatas = " + it.data)
                            this.msgDatas.add(it.data)
                            update(this.msgDatas)
                        } else {
                            logger.debug("openShare update " + "msgDatas set " + it.data)
                            this.msgDatas.add(it.data)
                        }

                    }
                    "new_user_join" -> {
                        // For a joining peer, the bridge records the peer's id, then the page's
                        // sendHistDraw and sendNewPeerFile functions are called.
                        jsm?.apply {
                            targetPeerId = it.data
                            if (!isTest) {
                                loadUrl("javaScript:sendHistDraw()")
                            }
                            loadUrl("javaScript:sendNewPeerFile()")
                        } ?: run {
                            throw NullPointerException()
                        }

                    }
                }
            })
        // Registered with the view as its key, so RxBus.unRegister(this) in release ends the
        // subscription.
        dp.registerInBus(this)
        // A type not listed here loads no page.
        when (type) {
            SHARE_TYPE_COULDDOC -> {
                loadUrl("file:///android_asset/could-doc.html")
            }
            SHARE_TYPE_DOCUMENT -> {
                // For document shares, the asset depends on the room's current document type, with
                // document.html as the fallback.
                when (ConfRoom.getInstance().currentShareDocumentType) {
                    SHARE_TYPE_DOCUMENT_PICTURE -> {
                        loadUrl("file:///android_asset/image-doc.html")
                    }
                    SHARE_TYPE_DOCUMENT_LOCAL -> {
                        loadUrl("file:///android_asset/local-doc.html")
                    }
                    SHARE_TYPE_DOCUMENT_CLOUD -> {
                        loadUrl("file:///android_asset/could-doc.html")
                    }
                    SHARE_TYPE_DOCUMENT -> {
                        loadUrl("file:///android_asset/document.html")
                    }
                    else -> {
                        loadUrl("file:///android_asset/document.html")
                    }
                }
            }
            SHARE_TYPE_LOCALDOC -> {
                loadUrl("file:///android_asset/local-doc.html")
            }
            SHARE_TYPE_WHITEBOARD -> {
                loadUrl("file:///android_asset/drawh5.html")
            }

        }

    }

    fun updateToolBarStatus() {
        var show = false
        // The drawing tools show when any of the three ConfRoom checks on the local user is true.
        show = ConfRoom.getInstance().seltIsHost()
        show = show || ConfRoom.getInstance().seltIsJointHost()
        show = show || ConfRoom.getInstance().selfIsShare()
        loadUrl("javaScript:setDrawTool($show)")

    }

    /** opens or closes the page's drawing tool bar */
    fun openWhiteboardTab(isOpen: Boolean) {
        loadUrl("javaScript:setDrawTool($isOpen)")
    }

    fun release() {
        // Afterwards isInit is false, so events from a later openShare queue until that page
        // reports loaded.
        msgDatas.clear()
        RxBus.unRegister(this)
        this.isInit = false
    }

    private inner class MyWebChromeClient : WebChromeClient() {
        override fun onProgressChanged(view: WebView?, newProgress: Int) {
            super.onProgressChanged(view, newProgress)

        }

        /**
         * Returning true claims the request, and the chooser given to setWhiteboardFileChooser
         * then answers filePathCallback.
         */
        override fun onShowFileChooser(
            webView: WebView?,
            filePathCallback: ValueCallback<Array<Uri>>?,
            fileChooserParams: FileChooserParams?
        ): Boolean {
            if (whiteboardFileChooser != null) {
                whiteboardFileChooser!!.onShowFileChooser(webView, filePathCallback, fileChooserParams)
            }
            return true
        }
    }

    companion object {

        /**
         * Values accepted as openShare's type; the document-picture, document-local and
         * document-cloud values are compared with ConfRoom's currentShareDocumentType.
         */
        const val SHARE_TYPE_WHITEBOARD = "whiteboard"
        const val SHARE_TYPE_DOCUMENT_PICTURE = "document-picture"
        const val SHARE_TYPE_DOCUMENT_LOCAL = "document-local"
        const val SHARE_TYPE_DOCUMENT_CLOUD = "document-cloud"
        const val SHARE_TYPE_LOCALDOC = "local-doc"
        const val SHARE_TYPE_COULDDOC = "cloud-doc"
        const val SHARE_TYPE_DOCUMENT = "document"
    }

    fun clearHistoryData() {
        // clearCache(true) also removes disk files, and WebStorage data is cleared for every
        // origin in the app, not only for this view.
        clearCache(true)
        WebStorage.getInstance().deleteAllData()
        clearHistory()
    }
}

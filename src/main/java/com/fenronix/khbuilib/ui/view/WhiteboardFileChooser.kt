package com.fenronix.khbuilib.ui.view

import android.content.Intent
import android.net.Uri
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import com.fenronix.khbuilib.ui.KHBActivity

/**
 * Lets the whiteboard / document page pick a file: the system picker is opened from the meeting
 * screen, whose activity result hands the chosen file back to the page.
 */
class WhiteboardFileChooser(private val activity: KHBActivity) {

    /**
     * Ends a pick still waiting for a file, so the page is not left waiting.
     */
    fun whiteboardClean() {
        activity.mFilePathCallback?.onReceiveValue(null)
        activity.mFilePathCallback = null
    }

    fun onShowFileChooser(webView: WebView?, filePathCallback: ValueCallback<Array<Uri>>?, fileChooserParams: WebChromeClient.FileChooserParams?): Boolean {
        whiteboardClean()
        activity.mFilePathCallback = filePathCallback
        val intent = fileChooserParams?.createIntent()
            ?: Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*")
        activity.startActivityForResult(Intent.createChooser(intent, null), KHBActivity.SELECT_FILE_REQUEST_CODE)
        return true
    }
}

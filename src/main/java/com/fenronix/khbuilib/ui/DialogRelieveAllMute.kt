/*
 * Confirmation dialog for lifting a mute on all participants. The confirm entry calls the
 * registered Listener's relieveAllMute and closes the dialog, while cancel only closes it. The
 * window is styled as full-width, centred, title-less and borderless before the content view is
 * returned.
 */
package com.fenronix.khbuilib.ui

import android.graphics.drawable.ColorDrawable
import com.fenronix.media.createLogger
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.TextView

import com.fenronix.khbuilib.R
import com.fenronix.media.Logger

/**
 * 解除全体静音
 */
class DialogRelieveAllMute : CompatBaseDialogFragment() {
    private val logger: Logger by lazy {
        createLogger()
    }

    /**
     * Set true when the view is created and back to false only by the cancel listener, so
     * dismissals through the two buttons leave it true.
     */
    var isShow = false
    var relieve = true
    private var mRootView: View? = null
    /**
     * Must be set through setListener before the confirm tap, otherwise reading it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mListener: Listener

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    private fun configDialog() {
        // 设置dialog的布局和style
        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val window = dialog!!.window
        window!!.decorView.setPadding(0, 0, 0, 0)
        val lp = window.attributes
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        lp.gravity = Gravity.CENTER
        lp.windowAnimations = R.style.BottomDialogAnimation
        window.attributes = lp
        // A ColorDrawable with no colour replaces the default window background, so only the
        // inflated layout is drawn.
        window.setBackgroundDrawable(ColorDrawable())
    }

    fun setListener(listener: Listener) {
        mListener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Runs here because the dialog already exists but has no content yet, and requesting a
        // window feature after content is added throws.
        configDialog()
        isShow = true
        mRootView = inflater.inflate(R.layout.dialog_relieve_all_mute, null)
        dialog!!.setOnCancelListener { isShow = false }
        mRootView?.let {
            it.findViewById<TextView>(R.id.tv_relieve_all_mute)?.setOnClickListener {
                mListener.relieveAllMute()
                dismiss()
            }
        }
        mRootView?.let {
            it.findViewById<TextView>(R.id.tv_cancel)?.setOnClickListener {
                dismiss()
            }
        }
        return mRootView
    }

    interface Listener {
        fun relieveAllMute()
    }
}

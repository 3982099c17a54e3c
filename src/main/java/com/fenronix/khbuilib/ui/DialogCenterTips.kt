/*
 * Shows a full-width, centered tip with one line of text and a confirm view that closes it. The
 * text must come in through showContent, which stores it and then calls show(). onCreateView later
 * copies the stored text into tipsContent.
 */
package com.fenronix.khbuilib.ui

import android.annotation.SuppressLint
import com.fenronix.media.createLogger
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.TextView

import androidx.fragment.app.FragmentManager

import com.fenronix.khbuilib.R
import com.fenronix.media.Logger

@SuppressLint("ValidFragment")
class DialogCenterTips : CompatBaseDialogFragment() {
    private var mRootView: View? = null

    private val logger: Logger by lazy { createLogger() }

    /**
     * This is a plain field that is not saved in arguments. The text is empty if show() is called
     * directly or if the system recreates the fragment.
     */
    private var mShowContent = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * The window setup matches the other dialogs except that the width fills the screen. It must
     * run before inflation because the title feature is requested here.
     */
    private fun configDialog() {
        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val window = dialog!!.window
        window!!.decorView.setPadding(0, 0, 0, 0)

        val lp = window.attributes
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        lp.gravity = Gravity.CENTER
        lp.windowAnimations = R.style.BottomDialogAnimation
        window.attributes = lp
        window.setBackgroundDrawable(ColorDrawable())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        configDialog()

        mRootView = inflater.inflate(R.layout.dialog_center_tips, null)

        mRootView?.apply {
            findViewById<TextView>(R.id.tipConfirm)?.apply {
                setOnClickListener(object :View.OnClickListener{
                    override fun onClick(v: View?) {
                        dismiss()
                    }

                })
            }
        }


        mRootView?.apply {
            findViewById<TextView>(R.id.tipsContent)?.apply {
                text = mShowContent
            }
        }

        return mRootView
    }

    /**
     * The content has to be set before show(). show() only schedules the fragment, and
     * onCreateView reads mShowContent later when it runs.
     */
    fun showContent(fragmentManager: FragmentManager ,content:String){
        mShowContent = content
        show(fragmentManager, "DialogCenterTips")
    }
}

/*
 * Shows a full-width, centered tip with two actions. The confirm view only closes it. The
 * join-audio view first forwards the click to mOnJoinAudioClickListener and then closes it. The
 * caller supplies the join behaviour by setting that listener before the user taps.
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

import com.fenronix.khbuilib.R
import com.fenronix.media.Logger

@SuppressLint("ValidFragment")
class DialogJoinAudioTips : CompatBaseDialogFragment() {
    private var mRootView: View? = null

    private val logger: Logger by lazy { createLogger() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * Full width, centered, with wrap-content height and a transparent background. It runs before
     * inflation because the title feature must be requested before content is set.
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

    /**
     * Optional. When it is null, tapping join audio just closes the dialog.
     */
    var mOnJoinAudioClickListener : View.OnClickListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        configDialog()

        mRootView = inflater.inflate(R.layout.dialog_join_audio_tips, null)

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
            findViewById<TextView>(R.id.tipJoinAudio)?.apply {
                setOnClickListener(object : View.OnClickListener{
                    override fun onClick(v: View?) {
                        // The listener is called before dismiss() and receives the clicked view v
                        // unchanged.
                        mOnJoinAudioClickListener?.let {
                            it.onClick(v)
                        }
                        dismiss()
                    }

                })
            }
        }
        return mRootView;
    }

}

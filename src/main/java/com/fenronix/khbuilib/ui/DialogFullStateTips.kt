/*
 * Shows a full-screen tip that cannot be cancelled and whose text can be refreshed while it is
 * open. showContent either pushes new text into the visible view or calls show(), and the isShow
 * flag decides which. dismiss, onDestroy and onDetach all clear that flag, so a later call shows
 * the dialog again. The close view and the back key report "end" to the listener instead of
 * closing the dialog.
 */
package com.fenronix.khbuilib.ui

import android.graphics.drawable.ColorDrawable
import com.fenronix.media.createLogger
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.TextView

import androidx.fragment.app.FragmentManager

import com.fenronix.khbuilib.R
import com.fenronix.media.Logger

class DialogFullStateTips : CompatBaseDialogFragment() {

    private var mRootView: View? = null

    private val logger: Logger by lazy { createLogger() }

    private var mCurrentContent = ""

    /**
     * True from the first showContent call until dismiss, destroy or detach. showContent reads it
     * while holding the object's lock.
     */
    private var isShow = false

    var listener: OnDialogFullStateTipsClickListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    private fun configDialog() {
        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val window = dialog!!.window
        window!!.decorView.setPadding(0, 0, 0, 0)

        val lp = window.attributes
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.MATCH_PARENT
        lp.gravity = Gravity.BOTTOM
        lp.windowAnimations = R.style.BottomDialogAnimation
        window.attributes = lp
        window.setBackgroundDrawable(ColorDrawable())
        // Back presses and outside taps no longer dismiss the dialog. The key listener below is
        // the only back handling.
        isCancelable = false
        // Fires for both key down and key up; only key up tells the listener "end", so one back
        // press gives it once; returning false leaves the event unhandled.
        dialog!!.setOnKeyListener { dialog, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
                listener?.onClick("end")
            }
            false
        }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        configDialog()

        mRootView = inflater.inflate(R.layout.dialog_full_state_tips, null)

        mRootView?.apply {
            findViewById<TextView>(R.id.mTIMoreClose)?.apply {
                setOnClickListener(object : View.OnClickListener{
                    override fun onClick(v: View?) {
                        // This only notifies the listener and logs. The click does not dismiss the
                        // dialog itself.
                        listener?.onClick("end")
                        logger.debug("close")
                    }

                })
            }
        }


        mRootView?.apply {
            findViewById<TextView>(R.id.mContent)?.apply {
                text = mCurrentContent
            }
        }

        return mRootView;
    }


    override fun dismiss() {
        isShow = false
        super.dismiss()
    }

    override fun onDestroy() {
        super.onDestroy()
        isShow = false
    }

    override fun onDetach() {
        super.onDetach()
        isShow = false
    }
    /**
     * Example: two calls arrive before the view exists. The first sees isShow false and calls
     * show(). The second sees isShow true but mRootView still null, so only mCurrentContent
     * changes, and onCreateView then displays the second text.
     */
    @Synchronized
    fun showContent(fragmentManager: FragmentManager, content:String){
        this.mCurrentContent = content

        if (isShow){
            mRootView?.apply {
                findViewById<TextView>(R.id.mContent)?.apply {
                    text = mCurrentContent
                }
            }
        }
        else {
            show(fragmentManager, "DialogFullStateTips")


        }
        isShow = true
    }
}

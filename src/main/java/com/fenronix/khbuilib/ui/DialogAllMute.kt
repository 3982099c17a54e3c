/*
 * Shows a centered dialog at its own size where the user picks a mute mode with a switch and
 * confirms it. The switch only records its state in relieve. The confirm view sends that value to
 * MsgSendTransferStation.allMute, posts an "all_mute" event with the same value on RxBus, and
 * closes. The cancel view closes without sending anything. onCreateView calls configDialog before
 * inflating, because the title feature must be requested before content is set.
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
import android.widget.CompoundButton
import android.widget.Switch
import android.widget.TextView

import com.fenronix.khbuilib.R
import com.fenronix.media.Logger
import com.fenronix.media.handlers.RxBus
import com.fenronix.media.handlers.dcenter.MsgSendTransferStation
import com.fenronix.media.handlers.dcenter.bean.Body
import com.fenronix.media.handlers.dcenter.bean.MsgData
import com.fenronix.media.handlers.dcenter.bean.PubMsgEventData

/**
 * @ClassName DialogAllMute
 * @Description 全部禁言
 */
class DialogAllMute : CompatBaseDialogFragment() {

    private var mRootView:View ?= null

    private val logger: Logger by lazy { createLogger() }

    /**
     * This is the value sent on confirm. It starts true and changes only when the switch is
     * toggled, so confirming without touching the switch sends true, whatever checked state the
     * layout gives the switch.
     */
    var relieve:Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * Removes the title bar, padding and default background, so only the inflated layout shows,
     * with BottomDialogAnimation.
     */
    private fun configDialog(){
        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val window = dialog!!.window
        window!!.decorView.setPadding(0, 0, 0, 0)

        val lp = window.attributes
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        lp.gravity = Gravity.CENTER
        lp.windowAnimations = R.style.BottomDialogAnimation
        window.attributes = lp
        // A ColorDrawable built with no color has color 0, so the window background is fully
        // transparent.
        window.setBackgroundDrawable(ColorDrawable())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        configDialog()
        // The layout is inflated with a null parent, so the layout root's layout_ attributes are
        // not applied.
        mRootView = inflater.inflate(R.layout.dialog_all_mute_set,null)

        mRootView?.apply {
            findViewById<Switch>(R.id.mSwitch)?.apply {
                setOnCheckedChangeListener(object :CompoundButton.OnCheckedChangeListener {
                    override fun onCheckedChanged(buttonView: CompoundButton, check: Boolean) {
                        relieve = check
                    }
                })
            }
        }

        mRootView?.apply {
            findViewById<TextView>(R.id.tv_all_mute)?.apply {
                setOnClickListener(object :View.OnClickListener {
                    override fun onClick(v: View?) {
                        //all mute or mute all
                        MsgSendTransferStation.instance.allMute(relieve)
                        //local refresh
                        val msgData = MsgData()
                        val body = Body()
                        // The local event carries the same relieve value as the network call, so
                        // local views refresh to match what was sent.
                        body.relieve = relieve
                        msgData.body = body
                        RxBus.send(PubMsgEventData("all_mute", msgData))
                        dismiss()
                    }

                })
            }
        }

        mRootView?.apply {
            findViewById<TextView>(R.id.tv_cancel)?.apply {
                setOnClickListener(object :View.OnClickListener{
                    override fun onClick(v: View?) {
                        dismiss()
                    }

                })
            }
        }

        return mRootView
    }
}

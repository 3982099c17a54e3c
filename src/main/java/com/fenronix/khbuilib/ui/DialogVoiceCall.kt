/*
 * Shows a full-screen voice-call panel in a dialog that animates in from the bottom. Clicks on the
 * hang-up, mic, speaker and participants buttons, and the back key, are forwarded as string
 * actions to the IKHBMenu given through setMenuActionListener. Without that listener, clicks only
 * change the local icons. The owner pushes call state back in through reFresh, setBroadStatus,
 * onStateChanged, hangUpState and setActiveSpeaker, which update the mic icon, the participant
 * count and the current-speaker label. isOpenMic is written both by showMicState and by the click
 * toggle in changeButtonUI, so the next click always flips from whichever state was set last.
 */
package com.fenronix.khbuilib.ui

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import com.fenronix.khbuilib.R
import com.fenronix.khbuilib.ui.wm.IKHBMenu
import com.fenronix.khbuilib.utils.DisplayUtils
import com.fenronix.media.IContent
import com.fenronix.media.IUser
import com.fenronix.media.Logger

class DialogVoiceCall : CompatBaseDialogFragment() {

    private var mRootView: View? = null

    private val logger: Logger by lazy { Logger(this) }
    private var mTitleString = ""
    private var mRoomId = ""
    private var audioContent: IContent? = null
    private var iKHBMenu: IKHBMenu? =  null
    /**
     * Both flags start as open; a later showMicState call can overwrite isOpenMic, while
     * isOpenSpeaker changes only through clicks.
     */
    private var isOpenSpeaker: Boolean = true
    private var isOpenMic: Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    private fun configDialog(){
        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val window = dialog!!.window!!
        window.decorView.setPadding(0, 0, 0, 0)
        val lp = window.attributes
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.MATCH_PARENT
        lp.gravity = Gravity.BOTTOM
        // Applies the BottomDialogAnimation style to the window's enter and exit animations.
        lp.windowAnimations = R.style.BottomDialogAnimation

        window.attributes = lp
        window.setBackgroundDrawable(ColorDrawable())
        // Back key ends the call instead of just closing the dialog
        dialog!!.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // The action fires only on ACTION_UP, so one press sends "end" once. Returning
                // true for both down and up consumes the back key, so it does not also cancel the
                // dialog.
                if (event.action == KeyEvent.ACTION_UP) iKHBMenu?.onMenuAction(null,"end","ACTION_CLICK")
                true
            } else false
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        configDialog()
        mRootView = inflater.inflate(R.layout.dialog_voice_call, null)


        mRootView?.also {
            val view = it.findViewById<TextView?>(R.id.tvVoiceCallHangUp)
            view?.setOnClickListener {
                logger.debug("close")
                iKHBMenu?.onMenuAction(null,"end","ACTION_CLICK")
            }
        }

        mRootView?.also {
            val view = it.findViewById<TextView?>(R.id.tvVoiceCallMicDes)
            view?.setOnClickListener {
                logger.debug("voice call mic")
                // The icon toggles before the listener hears of the click, so it flips even when
                // no listener is set.
                changeButtonUI(R.id.tvVoiceCallMicDes)
                iKHBMenu?.onMenuAction(null,"voice_mode_audio","ACTION_CLICK")
            }
        }

        mRootView?.also {
            val view = it.findViewById<TextView?>(R.id.tvVoiceCallSound)
            view?.setOnClickListener {
                logger.debug("voice call speaker")
                changeButtonUI(R.id.tvVoiceCallSound)
                iKHBMenu?.onMenuAction(null,"voice_mode_speaker","ACTION_CLICK")

            }
        }

        mRootView?.also {
            val view = it.findViewById<TextView?>(R.id.tvVoiceCallConfUser)
            view?.setOnClickListener {
                logger.debug("voice call conf users")
                // This action passes the clicked view, while every other action in this class
                // passes null.
                iKHBMenu?.onMenuAction(it,"user","ACTION_CLICK")
            }
        }

        return mRootView
    }

    override fun dismiss() {
        super.dismiss()
    }

    fun setMenuActionListener(ikhbMenu:IKHBMenu){
        iKHBMenu = ikhbMenu
    }

    /** participants in the call: the count on the participants button */
    fun reFresh(users: HashMap<String, IUser>) {
        // Before onCreateView, mRootView is null and the count update is dropped; the label shows
        // the map's size in parentheses.
        mRootView?.findViewById<TextView>(R.id.tvVoiceCallConfUser)?.text = "参会人(${users.size})"
    }

    /**
     * isBroadMode: the own microphone is sending; isShow: the panel stays on screen.
     */
    fun setBroadStatus(isBroadMode: Boolean, wifi: Boolean, isShow: Boolean) {
        logger.debug("setBroadStatus broad = $isBroadMode wifi = $wifi show = $isShow")
        showMicState(isBroadMode)
        // wifi is only logged here. The panel dismisses itself only when isShow is false and the
        // fragment is currently added.
        if (!isShow && isAdded) dismiss()
    }

    /** the call is hung up: the microphone shows closed */
    fun hangUpState() {
        showMicState(false)
    }

    /** the local user's microphone changed */
    fun onStateChanged(user: IUser?) {
        // A null user or a null audio content makes the comparison null == false, which is false,
        // so the mic shows closed.
        showMicState(user?.defaultAudioContent?.paused() == false)
    }

    private fun showMicState(isOpen: Boolean) {
        isOpenMic = isOpen
        // The flag is stored even when no view exists yet, so a later click toggles from the last
        // reported state.
        val micView = mRootView?.findViewById<TextView>(R.id.tvVoiceCallMicDes) ?: return
        val drawable = resources.getDrawable(if (isOpen) R.mipmap.khb_voice_call_mic_open else R.mipmap.khb_voice_call_mic_close)
        drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
        micView.setCompoundDrawables(null, drawable, null, null)
    }

    fun setTitile(title:String){
        mRoomId = title
        // mRoomId keeps the raw title, while mTitleString keeps the form returned by
        // DisplayUtils.wrapRoomID.
        mTitleString = DisplayUtils.wrapRoomID(title)
    }

    fun setContent(audioContent: IContent?){
        this.audioContent = audioContent
    }

    fun setActiveSpeaker(user:IUser?){
        if(user == null){
            // Calls view!!, so this method must only run after the view is created; otherwise it
            // throws. A null user hides both speaker labels and clears the name.
            view!!.findViewById<TextView>(R.id.tvVoiceCallCurrentSpeaker).text = ""
            view!!.findViewById<TextView>(R.id.tvVoiceCallCurrentSpeaker).visibility = View.GONE
            view!!.findViewById<TextView>(R.id.tvVoiceCallCurrentSpeakerDes).visibility = View.GONE
        }else{
            view!!.findViewById<TextView>(R.id.tvVoiceCallCurrentSpeaker).visibility = View.VISIBLE
            view!!.findViewById<TextView>(R.id.tvVoiceCallCurrentSpeakerDes).visibility = View.VISIBLE
            view!!.findViewById<TextView>(R.id.tvVoiceCallCurrentSpeaker).text = user.iNickname
        }
    }

    private fun changeButtonUI(whichId:Int){
        if(whichId == R.id.tvVoiceCallMicDes){
            // The flag flips before the icon is chosen, so the icon shows the new state: an open
            // mic becomes the closed icon after one click.
            isOpenMic = !isOpenMic
            val drawable = resources.getDrawable(if(!isOpenMic) R.mipmap.khb_voice_call_mic_close else R.mipmap.khb_voice_call_mic_open)
            drawable!!.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
            // Each mic or speaker click therefore sends two actions in order: this one first, then
            // the "voice_mode_audio" or "voice_mode_speaker" action from the click handler.
            iKHBMenu?.onMenuAction(view,"safe_mode_video_close","ACTION_CLICK")
            view!!.findViewById<TextView>(R.id.tvVoiceCallMicDes).setCompoundDrawables(null, drawable, null, null)
        }else if(whichId == R.id.tvVoiceCallSound){
            isOpenSpeaker = !isOpenSpeaker
            // A speaker that is turned off shows the "normal" icon rather than a closed one.
            val drawable = resources.getDrawable(if(isOpenSpeaker) R.mipmap.khb_voice_call_sound_open else R.mipmap.khb_voice_call_sound_normal)
            drawable!!.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
            iKHBMenu?.onMenuAction(view,"safe_mode_video_close","ACTION_CLICK")
            view!!.findViewById<TextView>(R.id.tvVoiceCallSound).setCompoundDrawables(null, drawable, null, null)
        }
    }
}

/*
 * A full-screen dialog fragment, anchored to the bottom of the screen, for a meeting's safe mode:
 * press-and-hold to speak, video toggle, chat, participants, sound and camera buttons. The host
 * sets the listener, the menu listener and the title before the dialog is shown. onCreateView then
 * configures the window, inflates the layout and wires every button. Holding the speak button
 * starts a looping animation and asks SafeModeListener whether the microphone opened; releasing it
 * resets the UI and calls eventUp. Other buttons forward string action keys to
 * IKHBMenu.onMenuAction. The public update methods reach views through mRootView, so they do
 * nothing before the view exists.
 */
package com.fenronix.khbuilib.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.fenronix.khbuilib.R
import com.fenronix.khbuilib.ui.view.TabItem
import com.fenronix.khbuilib.ui.wm.IKHBMenu
import com.fenronix.khbuilib.utils.AnimationHelper
import com.fenronix.khbuilib.utils.DisplayUtils
import com.fenronix.khbuilib.utils.ViewShotCallback
import com.fenronix.media.IUser
import com.fenronix.media.Logger
import com.fenronix.media.Producer
import com.fenronix.media.handlers.webRtc.CLVideoView

import org.webrtc.RendererCommon

/**
 * Title, room id and listeners are read when the view is built, so setTitile, setListener and
 * setMenuActionListener belong before the dialog is shown.
 */
class DialogSafeMode: CompatBaseDialogFragment() {
    private val logger by lazy { Logger.create() }

    /**
     * Null until setMenuActionListener runs; until then every menu button click is silently
     * dropped by the safe calls.
     */
    private  var iKHBMenu: IKHBMenu? = null
    //自身mic button状态
    interface SafeModeListener{
        fun onLongClick():Boolean
        fun eventUp()
        fun close()
    }
    private var mListener: SafeModeListener? = null
    /**
     * Flipped on each click of the video button and reset to false only by dismiss.
     */
    private var isOpenVideo:Boolean = false
    /**
     * Null before onCreateView, so upDateCurrentSpeaker, updateSelfMicStatus and reFresh called
     * earlier change nothing.
     */
    private var mRootView: View? = null
    private var mTitleString = ""
    /**
     * Raw id from setTitile; while it is empty the chat button does nothing.
     */
    private var mRoomId = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }


    fun setListener(safeModeListener: SafeModeListener){
        this.mListener = safeModeListener
    }

    /**
     * An empty name hides the speaker group and shows the status line instead; "Alice" shows the
     * group with that name and hides the status line.
     */
    fun upDateCurrentSpeaker(currentSpeaker:String){
        if (currentSpeaker.isEmpty()){
            mRootView?.findViewById<LinearLayout>(R.id.llCurrentSpeakerGroup)?.visibility = View.GONE
            mRootView?.findViewById<TextView>(R.id.tv_speaker_status)?.visibility = View.VISIBLE
        }else{
            mRootView?.findViewById<TextView>(R.id.tv_speaker_status)?.visibility = View.GONE
            mRootView?.findViewById<LinearLayout>(R.id.llCurrentSpeakerGroup)?.visibility = View.VISIBLE
            mRootView?.findViewById<TextView>(R.id.tv_current_speaker)?.text = currentSpeaker
        }
    }



    /**
     * Only the true branch sets visibility; false changes text and colour and leaves visibility as
     * it was.
     */
    fun updateSelfMicStatus(isOpen:Boolean) {
        if (isOpen){
            mRootView?.findViewById<TextView>(R.id.tv_speaker_status)?.visibility = View.VISIBLE
            mRootView?.findViewById<TextView>(R.id.tv_speaker_status)?.text = "您的麦克风已被打开"
            mRootView?.findViewById<TextView>(R.id.tv_speaker_status)?.setTextColor(resources.getColor(R.color.colorAccent))
        }else
        {
            mRootView?.findViewById<TextView>(R.id.tv_speaker_status)?.text = "您的麦克风已被静止"
            mRootView?.findViewById<TextView>(R.id.tv_speaker_status)?.setTextColor(Color.parseColor("#ffffff"))
        }
    }

    private
    fun configDialog(){
        // requestWindowFeature must run before the dialog's content is set, which is why
        // configDialog is the first step of onCreateView.
        requireDialog().requestWindowFeature(Window.FEATURE_NO_TITLE)
        requireDialog().window!!.apply {
            decorView.setPadding(0, 0, 0, 0)
            attributes.apply {
                width = ViewGroup.LayoutParams.MATCH_PARENT
                height = ViewGroup.LayoutParams.MATCH_PARENT
                gravity = Gravity.BOTTOM
                windowAnimations = com.fenronix.khbuilib.R.style.BottomDialogAnimation
                // apply hands back the same attributes object, and assigning it to the window's
                // attributes makes the window apply the new size, gravity and animation.
                this@apply
            }.let{
                attributes = it
            }
            setBackgroundDrawable(ColorDrawable())
        }

        // The back key is consumed here, so the dialog does not dismiss itself and closing is left
        // to the listener. The check looks only at keyCode, so every back key event reaches close.
        requireDialog().setOnKeyListener { dialog, keyCode, event ->
            return@setOnKeyListener if (keyCode == KeyEvent.KEYCODE_BACK){
                mListener?.close()
                true
            }else{
                false
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        configDialog()

        // Inflated without a parent; the window attributes set above decide the size.
        mRootView = inflater.inflate(R.layout.dialog_safe_mode, null)
        //关闭窗口
        mRootView?.findViewById<TextView>(R.id.mTIMoreClose)?.also {
            it.setOnClickListener {
                logger.debug("close")
                mListener?.close()
            }
        }
        mRootView?.findViewById<FrameLayout>(R.id.flPressSpeakGroup)?.also {
            it.setOnLongClickListener {
                logger.debug("OnLongClick")
                changeButtonUI(true,it)
                // The UI switches to the speaking state before the listener is asked; true shows
                // the opened-mic text, while false or no listener shows the muted text.
                updateSelfMicStatus(mListener?.onLongClick() == true)
                // Returning false leaves the long click unconsumed.
                false
            }
        }
        // Every ACTION_UP or ACTION_CANCEL resets the mic text and button and notifies the
        // listener, even if no long press began.
        mRootView?.findViewById<FrameLayout>(R.id.flPressSpeakGroup)?.setOnTouchListener { view, motionEvent ->
            if (motionEvent.action == MotionEvent.ACTION_UP || motionEvent.action == MotionEvent.ACTION_CANCEL){
                logger.debug("ACTION_UP")
                //更新Ui
                updateSelfMicStatus(false)
                changeButtonUI(false, view)
                mListener?.eventUp()
            }
            // Returning false lets the view's own touch handling continue, which is what detects
            // the long press; consuming the event here would stop the long-click listener from
            // firing.
            false
        }
        mRootView?.findViewById<TextView>(R.id.ivSafeModeChat)?.setOnClickListener {
            if(mRoomId != ""){
                try {
                    // Implicit intent matched by action string. If no activity handles it, the
                    // exception is caught and printed and nothing else happens.
                    val intent = Intent("com.kaihuibao.khb.nextActivity")

                    intent.putExtras(Bundle().also {
                        it.putBoolean("isGroup", true)
                        it.putString("id", mRoomId.toString())
                        it.putBoolean("isFromConf", true)
                    })
                    intent.putExtra("tag", "ChatFragment")
                    startActivity(intent)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        mRootView?.findViewById<TextView>(R.id.ivSafeModeConfUser)?.also {
            it.setOnClickListener { v ->
                iKHBMenu?.onMenuAction(v, "user", "ACTION_CLICK")
            }
        }
        mRootView?.findViewById<TextView>(R.id.ivSafeVideo)?.also {
            it.setOnClickListener { v ->
                if (isOpenVideo){
                    mRootView?.findViewById<TextView>(R.id.ivSafeVideo)?.text = context?.getText(R.string.safe_mode_send_video)
                    val vector: Drawable = resources.getDrawable(R.mipmap.khb_safe_mode_video_icon)
                    // setCompoundDrawables draws with the drawable's current bounds, so they are
                    // set to the intrinsic size first.
                    vector.setBounds(0, 0, vector.intrinsicWidth, vector.intrinsicHeight)
                    iKHBMenu?.onMenuAction(v, "safe_mode_video_close", "ACTION_CLICK")
                    mRootView?.findViewById<TextView>(R.id.ivSafeVideo)?.setCompoundDrawables(null, vector, null, null)
                }else{
                    mRootView?.findViewById<TextView>(R.id.ivSafeVideo)?.text = context?.getText(R.string.safe_mode_close_video)
                    val vector: Drawable = resources.getDrawable(R.mipmap.khb_safe_mode_video_selected_icon)
                    vector.setBounds(0, 0, vector.intrinsicWidth, vector.intrinsicHeight)
                    iKHBMenu?.onMenuAction(v, "safe_mode_video", "ACTION_CLICK")
                    mRootView?.findViewById<TextView>(R.id.ivSafeVideo)?.setCompoundDrawables(null, vector, null, null)
                }
                isOpenVideo = !isOpenVideo
            }
        }
        mRootView?.findViewById<ImageView>(R.id.ivTakePicture)?.also {
            it.setOnClickListener {
            }
        }

        mRootView?.findViewById<ImageView>(R.id.mTIVideoClose)?.also {
            it.setOnClickListener { v ->
                iKHBMenu?.onMenuAction(v, "safe_mode_video_close", "ACTION_CLICK")
            }
        }
        mRootView?.findViewById<TabItem>(R.id.mTISound)?.also {
            it.setOnClickListener { v ->
                iKHBMenu?.onMenuAction(v, "sound", "ACTION_CLICK")
                (v as TabItem).autoChangeStatus(!v.mIsDefault)
            }
        }
        mRootView?.findViewById<TabItem>(R.id.mTISCamera)?.also {
            it.setOnClickListener { v ->
                iKHBMenu?.onMenuAction(v, "switch_camera", "ACTION_CLICK")
                (v as TabItem).autoChangeStatus(!v.mIsDefault)
            }
        }
        mRootView?.findViewById<TextView>(R.id.tvSafeModeTitle)?.also {
            // The title is applied only here, so setTitile after the view is built does not change
            // the shown text.
            it.text = mTitleString
        }
        return mRootView
    }

    /**
     * Replaced with a new set on every long press; cancelled on release or hang-up.
     */
    private var viewAnimator: AnimatorSet? = null
    /**
     * One lazily built listener shared by every animator set. Restarting in onAnimationEnd makes
     * the animation loop while the button is held.
     */
    private val animatorListener:AnimatorListenerAdapter by lazy {
        object : AnimatorListenerAdapter(){
            override fun onAnimationStart(animation: Animator) {
                super.onAnimationStart(animation)
                logger.debug("onAnimationStart")
            }

            override fun onAnimationEnd(animation: Animator) {
                viewAnimator?.start()
                logger.debug("onAnimationEnd")
            }

            override fun onAnimationCancel(animation: Animator) {
                super.onAnimationCancel(animation)
                logger.debug("onAnimationCancel")
                // Removes the listeners from the set before ending it, so the restart in
                // onAnimationEnd no longer runs for this set.
                viewAnimator?.removeAllListeners()
                viewAnimator?.end()
            }

            override fun onAnimationRepeat(animation: Animator) {
                super.onAnimationRepeat(animation)
                logger.debug("onAnimationRepeat")
            }
        }
    }


    private fun changeUI(isVideo:Boolean){
        val v = requireView().findViewById<TextView>(R.id.tvPressSpeakDes)
        // Text size is 10 in video layout and 18 otherwise.
        v.textSize = if(isVideo) 10f else 18f

        //按住说话按钮背景
        requireView().findViewById<ImageView>(R.id.ivPressSpeakBG).setImageResource(if (isVideo)R.mipmap.khb_safe_mode_video_press_speak_bg else R.mipmap.khb_safe_mode_press_speak_bg)

        // These four lines flip visibility on every call whatever isVideo is, so two calls restore
        // the original state.
        requireView().findViewById<ImageView>(R.id.mTIVideoClose).visibility = if (requireView().findViewById<ImageView>(R.id.mTIVideoClose).visibility == View.VISIBLE)View.GONE else View.VISIBLE
        requireView().findViewById<TextView>(R.id.mTIMoreClose).visibility = if (requireView().findViewById<TextView>(R.id.mTIMoreClose).visibility == View.VISIBLE)View.GONE else View.VISIBLE
        requireView().findViewById<ImageView>(R.id.ivTakePicture).visibility = if (requireView().findViewById<ImageView>(R.id.ivTakePicture).visibility == View.VISIBLE)View.GONE else View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.llSafeModeMoreGroup).visibility = if (requireView().findViewById<LinearLayout>(R.id.llSafeModeMoreGroup).visibility == View.VISIBLE)View.GONE else View.VISIBLE
    }



    private fun changeButtonUI(isStart:Boolean, v:View){
        if (isStart){
            //按住说话按钮
            requireView().findViewById<TextView>(R.id.tvPressSpeakDes).text = context?.getText(R.string.safe_mode_loosen_end_speak)
            // A fresh translate set on the pressed view each time, looped by animatorListener
            // until cancel.
            viewAnimator = AnimationHelper.translate(1800, v)
            viewAnimator?.addListener(animatorListener)
            viewAnimator?.start()

        }else {
            //按住说话按钮
            requireView().findViewById<TextView>(R.id.tvPressSpeakDes).text = context?.getText(R.string.safe_mode_press_speak)

            viewAnimator?.cancel()
        }
    }


    override fun dismiss() {
        // Clears the video flag so the video button's next click starts from the closed state.
        isOpenVideo = false
        super.dismiss()
    }


    fun setMenuActionListener(ikhbMenu: IKHBMenu){
        iKHBMenu = ikhbMenu
    }

    /** participants in the meeting: the count on the participants button */
    fun reFresh(users: HashMap<String, IUser>) {
        // Shows the map's size, so a map of 5 users gives "参会人(5)".
        mRootView?.findViewById<TextView>(R.id.ivSafeModeConfUser)?.text = "参会人(${users.size})"
    }

    /** whether the own microphone is sending */
    fun setBroadStatus(isBroad: Boolean) {
        updateSelfMicStatus(isBroad)
    }

    /** ends speaking as releasing the press-to-speak button does */
    fun hangUpState() {
        updateSelfMicStatus(false)
        // Unlike releasing the button, this leaves the press-to-speak label text as it was.
        viewAnimator?.cancel()
        mListener?.eventUp()
    }


    /**
     * requireView throws if the view is not created or already destroyed. A null producer passes a
     * null track and null content.
     */
    fun setVieo(producer: Producer?) {
        requireView().findViewById<CLVideoView>(R.id.clvvVideoView)?.apply {
            setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL)
        }
        requireView().findViewById<CLVideoView>(R.id.clvvVideoView)?.setVideoTrack(producer?.track)
        requireView().findViewById<CLVideoView>(R.id.clvvVideoView)?.also {
            it.setContent(producer)
        }
    }

    /**
     * Puts the captured bitmap into the take-picture image.
     */
    private val viewShotCallback:ViewShotCallback by lazy {
        object : ViewShotCallback{
            override fun onShotComplete(bitmap: Bitmap) {
                requireView().findViewById<ImageView>(R.id.ivTakePicture)?.setImageBitmap(bitmap)
            }
        }
    }

    fun setTitile(title:String){
        // Keeps the raw id for the chat intent and a display form from DisplayUtils.wrapRoomID for
        // the title.
        mRoomId = title
        mTitleString = DisplayUtils.wrapRoomID(title)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        // Only logs the new orientation before the normal handling.
        logger.debug("onConfigurationChanged ${newConfig?.orientation}")
        super.onConfigurationChanged(newConfig)
    }
}

/*
 * Runs the meeting screen. initData reads the conference config from the launching intent, and
 * onCreate uses it to build an Appv32 client with the server, room, peer and user values, register
 * its listeners and join. The client's callbacks are then reflected in the menus, the mode dialogs
 * and a full-screen state overlay. The mic and camera flags and the two local producers are shared
 * by the menu actions, the Appv32 callbacks, the RxBus handlers and the dialog listeners.
 * Room-wide state (host, sharer, focus, mute, lock) lives in the ConfRoom singleton, and each bus
 * event is dispatched on its type string by one of the *Switch methods. A delayed handler hides
 * the tool bars DELAYED_TIME after they are shown, and onDestroy releases the share, unregisters
 * from the bus, leaves the room and clears the shared state.
 */
package com.fenronix.khbuilib.ui

import android.animation.LayoutTransition
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.media.projection.MediaProjectionManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.webkit.ValueCallback
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintSet

import com.fenronix.khbuilib.R
import com.fenronix.khbuilib.app.Appv32
import com.fenronix.khbuilib.chat.ChatData
import com.fenronix.khbuilib.chat.DialogUserChat
import com.fenronix.khbuilib.engine.KHBConfConfig
import com.fenronix.khbuilib.engine.KHBEngine
import com.fenronix.khbuilib.engine.bean.ShorthandContent
import com.fenronix.khbuilib.event.MeetingDataHelper
import com.fenronix.khbuilib.event.MeetingSetEvent
import com.fenronix.khbuilib.ui.adapter.OnUserItemClickListener
import com.fenronix.khbuilib.ui.bean.ConfFunction
import com.fenronix.khbuilib.ui.dialog.DiaUtils
import com.fenronix.khbuilib.ui.dialog.DialogMeetInfo
import com.fenronix.khbuilib.ui.dialog.listener.OnBtnClickL
import com.fenronix.khbuilib.ui.view.WhiteboardFileChooser
import com.fenronix.khbuilib.ui.wm.IKHBMenu
import com.fenronix.khbuilib.ui.wm.KHBMenuManager
import com.fenronix.khbuilib.ui.wm.KHBSubtitleManager
import com.fenronix.khbuilib.ui.wm.LanguageParseUtil
import com.fenronix.khbuilib.ui.wm.LocalClickListener
import com.fenronix.khbuilib.ui.wm.OnCompletedListener
import com.fenronix.khbuilib.ui.wm.SoundDataStream
import com.fenronix.khbuilib.ui.wm.SpeechManager
import com.fenronix.khbuilib.ui.wm.TranslateManager
import com.fenronix.khbuilib.ui.wm.VideoModeManager
import com.fenronix.khbuilib.utils.NotificationUtils
import com.fenronix.khbuilib.utils.SPUtils
import com.fenronix.media.ConsumerAppData
import com.fenronix.media.IContent
import com.fenronix.media.IUser
import com.fenronix.media.LPeer
import com.fenronix.media.Logger
import com.fenronix.media.Producer
import com.fenronix.media.app.listener.ActivityListener
import com.fenronix.media.app.listener.KHBDevicesListener
import com.fenronix.media.app.listener.NetworkStateListener
import com.fenronix.media.app.listener.OnMsgEvenDataListener
import com.fenronix.media.handlers.RxBus
import com.fenronix.media.handlers.registerInBus
import com.fenronix.media.handlers.dcenter.MsgSendTransferStation
import com.fenronix.media.handlers.dcenter.bean.Body
import com.fenronix.media.handlers.dcenter.bean.CLCloseEventData
import com.fenronix.media.handlers.dcenter.bean.ChatEventData
import com.fenronix.media.handlers.dcenter.bean.FocusVideoInfo
import com.fenronix.media.handlers.dcenter.bean.PeerDataChangeEventData
import com.fenronix.media.handlers.dcenter.bean.ProducerChangeData
import com.fenronix.media.handlers.dcenter.bean.PubMsgEventData
import com.fenronix.media.utils.VideoUtils
import com.google.gson.JsonObject

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer

import org.webrtc.audio.JavaAudioDeviceModule

class KHBActivity : BaseActivity() {
    /**
     * These view properties run findViewById on every read and cache nothing, so they resolve only
     * after setContentView in onCreate. ll_input_message_layout is typed nullable, so a layout
     * without that id yields null there.
     */
    private val rootConstraintLayout: ViewGroup get() = findViewById(R.id.rootConstraintLayout)
    private val bottomView: View get() = findViewById(R.id.bottomView)
    private val vDevicePermissionsFailed: View get() = findViewById(R.id.vDevicePermissionsFailed)
    private val buttonAction: View get() = findViewById(R.id.buttonAction)
    private val buttonAction2: View get() = findViewById(R.id.buttonAction2)
    private val buttonAction3: View get() = findViewById(R.id.buttonAction3)
    private val ll_input_message_layout: View? get() = findViewById(R.id.ll_input_message_layout)
    /**
     * Created in onCreate and handed to KHBEngine. Every call goes through ?., so calls made while
     * it is still null do nothing.
     */
    internal var app: Appv32? = null

    var exitDialog: Dialog? = null

    private var mediaProjectionPermissionResultData: Intent? = null
    /**
     * Replaced by initData from the conference extras. onCreate matches it against mainCamera,
     * mainBroadcast, intercom, voiceCall and freeCamera to pick the starting mic and camera state;
     * any other value starts without local media.
     */
    private var confMode = "freeCamera"

    var num = 0

    val context by lazy { this }
    internal var logger = Logger("KHBActivity")
    /**
     * These defaults stay only when initData fails. It overwrites them one by one from
     * KHBConfConfig, so an exception part way leaves the fields assigned before it updated and the
     * rest at these values.
     */
    private var server = "http://203.0.113.10:4443"
    internal var roomID = "100";
    internal var peerID = "111111";
    private var userID = "ss"
    private var imAccount = "imAccount"
    private var meetName: String? = ""
    private var yaoqingLianJie: String? = ""

    /**
     * The default name is made distinct per launch by appending System.currentTimeMillis().
     */
    internal var nickname = "Android" + System.currentTimeMillis()

    /**
     * Read only by the retry handler, which asks for local video only when the camera flag is on
     * and this is false.
     */
    private var isDisableAEC = false

    private var isJoin = false

    /**
     * True while the back camera is active. It is passed to initMedia and flipped by each camera()
     * switch, so the switch_camera menu item mirrors it.
     */
    private var isBack = false
    var isOpenCamera = false

    @Volatile
    var isOpenMic = false
    /**
     * Set by initData to true when the conference extras report isCreateUser == 1, and passed to
     * Appv32.isOW before join.
     */
    private var isOW = false


    /**
     * Local camera producer. onProducing sets it when a producer of rawKind video arrives, and
     * onReconnectDeal and onDestroy clear it. While it is null, the video toggle asks app to
     * produce instead of resuming.
     */
    var mLVideoProducer: Producer? = null

    /**
     * Local microphone producer. onProducing stores every producer that is not video here, and the
     * audio toggle, all_mute, relieve_all_mute, deviceControl and the safe-mode press all read it.
     */
    var mLAudioProducer: Producer? = null

    /**
     * 是否关闭多语言同声传译后的控制
     */
    private var mCloseMulti = true


    /**
     * Maps peer id to user. onPeersSnapshot clears and refills this same instance, which is also
     * stored in ConfRoom.joinUsers, so both see the latest snapshot. Event handlers look their
     * targets up here and skip the user-specific work when an id is absent.
     */
    val mJoinUsers by lazy { HashMap<String, IUser>() }

    //当前发言人
    val mCurrentSpeakers by lazy { ArrayList<IContent>() }

    val mChatDialog by lazy { DialogUserChat() }

    /**
     * Offered on relieve_all_mute while the mic is off, and dismissed again by a later all_mute.
     */
    private val mdialogrelieveallmute by lazy { DialogRelieveAllMute() }
    /**
     * Intercom-mode dialog. It shares menuAction with the menu bar, and its listener lets the
     * local audio producer run only while the talk button is held.
     */
    val mDialogSafeMode: DialogSafeMode by lazy {
        DialogSafeMode().apply {
            setMenuActionListener(menuAction)
            // press to speak: the microphone sends while the button is held
            setListener(object : DialogSafeMode.SafeModeListener {
                // Resumes the local audio producer and reports whether one exists. With no
                // producer, the long press returns false.
                override fun onLongClick(): Boolean {
                    app?.resumeAudio(mLAudioProducer)
                    return mLAudioProducer != null
                }

                // On release, pauses the same producer; when app is null the elvis turns the
                // result into Unit.
                override fun eventUp() = app?.pauseAudio(mLAudioProducer) ?: Unit

                override fun close() = dismiss()
            })
        }
    }
    /**
     * Voice-call-mode dialog. It also uses menuAction, and onPeersSnapshot and the audio toggle
     * refresh it.
     */
    val mDialogVoiceCall: DialogVoiceCall by lazy {
        val dialogVoiceCall = DialogVoiceCall()
        dialogVoiceCall.setMenuActionListener(menuAction)
        dialogVoiceCall
    }


    /**
     * Auto-hide for the tool bars. onCreate and toolVisibilityAction post it DELAYED_TIME (5000
     * ms) after the menu is shown, and it hides the menu and the bottom bar on the UI thread, but
     * only while isShowToolBar is true.
     */
    private val mDelayedRunnable by lazy {
        object : Runnable {
            override fun run() {
                runOnUiThread {
                    if (isShowToolBar) {
                        khbMenuManager.hintMenu()
                        bottomView.visibility = View.GONE
                        onShowState(false)
                    }
                }
            }
        }
    }


    val whiteboardFileChooser by lazy {
        WhiteboardFileChooser(this)
    }



    val mVideoModeManager by lazy {
        VideoModeManager(this)
    }

    //用户列表
    val mUserListDialog by lazy {
        // Lazy, so server, nickname and roomID are read at first access. Touching this before
        // initData runs would freeze the default values into the dialog.
        val userListDialog = DialogUserList()
        userListDialog.setVarData(server, nickname, roomID)
        userListDialog.setOnUserItemClickListener(mUserItemClickListener)
        userListDialog
    }
    /**
     * Also fills its fields at first access. The owner starts empty, and peerDataChangeEventSwitch
     * fills it through updateOwer when a host change names a user with a nickname.
     */
    val mdialogMeetInfo by lazy {
        val dialogMeetInfo = DialogMeetInfo()
        dialogMeetInfo.meetname = meetName ?: ""
        dialogMeetInfo.ower = ""
        dialogMeetInfo.roomid = roomID
        dialogMeetInfo.userid = userID
        dialogMeetInfo.yaoqing = yaoqingLianJie ?: ""
        dialogMeetInfo
    }

    /**
     * Subtitle overlay inflated from subtitleViewStub on first use. The multilingual listener and
     * the subtitle menu items drive it.
     */
    val khbSubtitleManager by lazy {
        KHBSubtitleManager(this, findViewById<ViewStub>(R.id.subtitleViewStub))
    }



    /**
     * Completion callback whose failure path posts its toast through runOnUiThread, so it can be
     * called from a worker thread.
     */
    val mOnCompletedListener by lazy {
        object : OnCompletedListener<Void> {
            override fun onCompleted() {
                logger.debug("onCompleted")
            }

            override fun onFailed(description: String?) {
                logger.debug("onFailed : $description")
                runOnUiThread {
                    Toast.makeText(context, "发送讯飞聊天消息失败", Toast.LENGTH_SHORT).show()
                }
            }

        }
    }

    /**
     * Drives the multilingual setting dialog shown on multSiminterpreting. start records the
     * chosen mode in ConfRoom, routes audio samples through mSamplesReadyCallback, starts
     * SpeechManager with the saved language and then opens the subtitles. end stops recognition,
     * resets the status to STATUS_NONE and closes the subtitles.
     */
    val mDialogMultilingualSettingListener by lazy {
        object : DialogMultilingualSettingListener {
            override fun onClickSettingBtn() {
                //跳转至设置界面
                mMoreDialog.show(supportFragmentManager, "mMoreDialog")
            }

            override fun start(from: Int) {
                ConfRoom.getInstance().multilingualStatus = from
                app?.setSamplesReadyCallback(mSamplesReadyCallback)
                // The language is read from the key_s_self_language preference, with the value
                // given here as the fallback, and is parsed by LanguageParseUtil.
                SpeechManager.getInstance().start(KHBActivityOnCompletedListener(this@KHBActivity),
                    LanguageParseUtil.parse(SPUtils.getString(context, "key_s_self_language", "简体中文")))
                setting(from)
            }

            override fun setting(from: Int) {
                khbSubtitleManager.setting()
                khbSubtitleManager.open()
                khbMenuManager.munuDefault("subtitle", true)
            }

            override fun end() {
                SpeechManager.getInstance().stop()
                ConfRoom.getInstance().multilingualStatus = ConfRoom.STATUS_NONE
                khbSubtitleManager.close()
                khbMenuManager.munuDefault("subtitle", false)
            }
        }
    }

    /**
     * Handles a tap on a user in the list. Any of that user's contents that are locally paused are
     * resumed, and the per-user options view opens only when none were paused and the item is not
     * null. For a user with a paused video and a live audio, the tap resumes the video and opens
     * nothing.
     */
    private val mUserItemClickListener by lazy {
        object : OnUserItemClickListener {
            override fun onClick(itemView: View, position: Int, item: IUser?) {
                logger.error("用户列表点击")
                // 观看该用户的视频和音频：恢复其已暂停的媒体；都在观看时打开对其的操作
                val paused = item?.contents?.filter { it.localPaused() } ?: emptyList()
                paused.forEach { it.resume(it.contentAppData) }
                if (paused.isEmpty() && item != null) KHBActivityUserOpt(this@KHBActivity).show(item)
            }
        }
    }

    internal val mTranslateListener by lazy { KHBActivityTranslateListener(this) }

    /**
     * Built by invoking a KHBActivityMoreDialog bound to this activity; the multilingual listener
     * shows it as the settings page.
     */
    val mMoreDialog by lazy {
        KHBActivityMoreDialog(this)()
    }

    private val mShareDialog by lazy {
        DialogShare()
    }
    /**
     * Menu bar built from two view stubs. panel() later switches it with 1 for vertical and 0 for
     * horizontal, and onCreate and onReconnectDeal pass 1 to switchOrientation.
     */
    val khbMenuManager by lazy {
        KHBMenuManager(
            this, findViewById(R.id.horizontalViewStub),
            findViewById(R.id.verticalViewStub), 1
        )
    }

    /**
     * Both message callbacks are empty; onCreate registers the listener anyway.
     */
    private val onMessageListener by lazy {
        object : OnMsgEvenDataListener {
            override fun onFaceRegistered() {

            }

            override fun onIsGreen(isGreen: Boolean) {

            }

        }
    }

    /**
     * Receives the Appv32 callbacks. Every callback not overridden here is delegated to
     * ActivityListenerImpl through KHBActivityListenerOwner, and the overrides that touch views
     * wrap their work in runOnUiThread.
     */
    internal val activityListener by lazy {
        object : ActivityListener by ActivityListenerImpl(KHBActivityListenerOwner(this@KHBActivity)) {
            override fun onNewUserJoined(newUser: IUser?) {
            }

            /**
             * Refills mJoinUsers in place, then lets whichever mode dialog is active (intercom or
             * voice call) redraw from the new users.
             */
            override fun onPeersSnapshot(users: HashMap<String, IUser>) {
                runOnUiThread {
                    mJoinUsers.clear()
                    mJoinUsers.putAll(users)
                    ConfRoom.getInstance().joinUsers = mJoinUsers

                    if (ConfRoom.getInstance().confIsIntercomMode()) {
                        mDialogSafeMode.reFresh(users)
                    } else if (ConfRoom.getInstance().confIsVoiceCallMode()) {
                        mDialogVoiceCall.reFresh(users)
                    }
                }
            }

            override fun onJoined() {
                runOnUiThread {
                    // A successful join clears the permission view and the state overlay, then
                    // announces the room. If the local user is host, its id is recorded as the
                    // current host and the voice connection starts before the list refreshes.
                    vDevicePermissionsFailed.visibility = View.GONE
                    removeStateView()
                    toastView()
                    val localUser = ConfRoom.getInstance().localUser
                    if (ConfRoom.getInstance().seltIsHost()) {
                        ConfRoom.getInstance().currentHostPeerId = localUser?.id
                        app?.startConnectVoice()
                    }
                    mUserListDialog.notifyList()
                }
            }

            override fun onEnded() {
                runOnUiThread {
                    // Marks the connection as no longer in progress.
                    ConfRoom.getInstance().connecting = false
                }
            }

            override fun onNoAnyProducer() {

            }

            override fun onJoining() {
                runOnUiThread {
                    val string = resources.getString(R.string.joining)
                    showStateView(string)
                }
            }

            override fun onRemoteUser(peer: IUser?) {
            }

            override fun onEnding() {

            }

            /**
             * A producer of rawKind video becomes mLVideoProducer; any other, including null,
             * becomes mLAudioProducer. In broadcast mode with the camera on, the new video is
             * announced with its device id, or android-opt-video when none is set.
             */
            override fun onProducing(producer: Producer?) {
                runOnUiThread {
                    if (producer?.rawKind == "video") {
                        mLVideoProducer = producer
                        if (ConfRoom.getInstance().confIsBroadcastMode()) {
                            if (isOpenCamera) {
                                MsgSendTransferStation.instance
                                    .broadcast(
                                        peerID,
                                        producer?.getID() ?: "",
                                        producer?.contentAppData?.deviceId ?: "android-opt-video",
                                        true
                                    )
                            }
                        }
                    } else {
                        mLAudioProducer = producer
                        // Keeps the stream in line with the mic flag: a new, unpaused audio
                        // producer arriving while isOpenMic is false is paused at once.
                        if (!isOpenMic && producer != null && !producer.paused()) {
                            app?.pauseAudio(producer)
                        }
                    }
                }
            }

            override fun onConsumeProgress(progress: Int, consumer: com.fenronix.media.Consumer?) {
                runOnUiThread {
                    // Forwards consumer loading progress to the user list.
                    mUserListDialog.updateProgress(progress, consumer)
                }

            }

            override fun onError(error: Exception?) {
                runOnUiThread {
                    removeStateView()
                    Toast.makeText(
                        context.applicationContext,
                        error?.message,
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }

            override fun onUserLeave(
                consumerAppData: ConsumerAppData?,
                user: IUser?
            ) {
                runOnUiThread {
                    // Clears any focused video and removes the leaving user's consumer from the
                    // list. Both arguments must be non-null, since they are asserted with !!.
                    ConfRoom.getInstance().focusVideoInfo = null
                    mUserListDialog.userLeave(consumerAppData!!, user!!)
                }
            }

            override fun onFail() {
                runOnUiThread {
                    // Shows the join_failed overlay, which hides the menus until removeStateView
                    // runs.
                    val string = resources.getString(R.string.join_failed)
                    showStateView(string)
                }

            }

        }
    }

    /**
     * Menu actions shared by the menu bar and both mode dialogs.
     */
    val menuAction by lazy {
        object : IKHBMenu {
            override fun panel(isVirtical: Boolean) {
                // Vertical maps to orientation 1 and horizontal to 0. The tool-menu state passed
                // to the video and subtitle managers is the opposite of isVirtical.
                khbMenuManager.switchOrientation(if (isVirtical) 1 else 0)
                onShowState(!isVirtical)
                mVideoModeManager.setToolMenuState(!isVirtical)
                khbSubtitleManager.setToolMenuState(!isVirtical)
            }

            override fun audio() {
                // joinAudio returns true when meeting audio is disconnected, after showing the
                // join tip in place of the toggle. The mic toggle runs only when it returns false.
                if (!joinAudio()) {
                    if (mLAudioProducer != null) {
                        // With a producer present, the flag flips and the producer follows. Going
                        // from off to on with a paused producer resumes it; going from on to off
                        // with a running producer pauses it.
                        isOpenMic = !isOpenMic
                        if (isOpenMic && mLAudioProducer != null && mLAudioProducer!!.paused()) {
                            app?.resumeAudio(mLAudioProducer)
                        } else if (mLAudioProducer != null && !mLAudioProducer!!.paused()) {
                            app?.pauseAudio(mLAudioProducer)
                        }
                    } else {
                        // Without a producer, app is asked to produce audio only when the mic is
                        // being turned on; the flag flips either way.
                        if (!isOpenMic) {
                            app?.produceAudio()
                        }
                        isOpenMic = !isOpenMic
                    }
                    khbMenuManager.munuDefault("mic", isOpenMic)
                    if (ConfRoom.getInstance().confIsVoiceCallMode()) {
                        //如果是对讲模式  需要通知所有用户下麦或上麦
                        mDialogVoiceCall.onStateChanged(ConfRoom.getInstance().localUser)
                    }
                    mUserListDialog.notifyList()
                }
            }

            override fun video() {
                // The same toggle for the camera, except that without a producer produceVideo is
                // called on every press before the flag flips.
                if (mLVideoProducer != null) {
                    isOpenCamera = !isOpenCamera
                    if (isOpenCamera && mLVideoProducer != null && mLVideoProducer!!.paused()) {
                        app?.resumeVideo(mLVideoProducer)
                    } else if (mLVideoProducer != null && !mLVideoProducer!!.paused()) {
                        app?.pauseVideo(mLVideoProducer)
                    }
                } else {
                    app?.produceVideo()
                    isOpenCamera = !isOpenCamera
                }
                khbMenuManager.munuDefault("video", isOpenCamera)
                mUserListDialog.notifyList()
            }

            override fun exit() {
                onBackPressed()
            }

            override fun chat() {
                //打开聊天界面
                if (!mChatDialog.isAdded) {
                    mChatDialog.show(supportFragmentManager, "userListChat")
                }
                // Opening the chat counts as reading every message: the counter resets and both
                // the list dialog badge and this activity's badge refresh.
                ChatData.unReadNum = 0
                mUserListDialog.updateChatUnreadNum()
                updateChatUnreadNum()
            }

            override fun whiteboard() {
                whiteboardFileChooser.whiteboardClean()
            }

            override fun menber() {
                val ll_input_message_layout =
                    findViewById<LinearLayout>(R.id.ll_input_message_layout)
                // Hides the message input row before the member list is shown.
                ll_input_message_layout.visibility = View.GONE
                mUserListDialog.show(supportFragmentManager, "userList")
            }

            override fun doucentermodel() {
                // Locks the room locally first and then tells the server. Later lock-room and
                // unlock-room messages keep isLockRoom in step.
                ConfRoom.getInstance().isLockRoom = true
                MsgSendTransferStation.instance.lockRoom()
                val logger = Logger(this@KHBActivity.toString())
                    logger.error("锁定主持人点击")
                val string = resources.getString(R.string.IsLocked)
                Toast.makeText(
                    context.applicationContext, string, Toast.LENGTH_SHORT
                ).show()
            }

            override fun vodeoUpLoad() {
                // There are three outcomes. A host with an unlocked room gets the menu shown and
                // the upload page opened; a host with a locked room gets the IsLocked toast;
                // anyone else gets limitDocPermission.
                if (ConfRoom.getInstance().seltIsHost()) {
                    if (!ConfRoom.getInstance().isLockRoom) {
                        khbMenuManager.showMenu()
                        bottomView.visibility = View.VISIBLE
                        mVideoModeManager.openUploadDoc(true, whiteboardFileChooser)
                    } else {
                        val string = resources.getString(R.string.IsLocked)
                        Toast.makeText(
                            context.applicationContext,
                            string,
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                } else {
                    val string = resources.getString(R.string.limitDocPermission)
                    Toast.makeText(
                        context.applicationContext,
                        string,
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }

            override fun camera() {
                app?.switchCamera()
                // isBack flips after each switch request so the switch_camera menu state follows
                // it.
                isBack = !isBack
                khbMenuManager.munuDefault("switch_camera", isBack)

            }

            override fun share() {
                disposeShare()
            }

            override fun videoMode(isGallery: Boolean) {
                //切换模式
                ConfRoom.getInstance().selectVideoInfo = null
                mVideoModeManager.switchMode(if (isGallery) "gallery" else "thumbnail")
            }

            override fun safeModeTips() {

            }

            override fun safeModeOpen() {
                // Sets the broadcast status before the intercom dialog is shown.
                mDialogSafeMode.setBroadStatus(true)
                mDialogSafeMode.show(supportFragmentManager, "mDialogSafeMode")
            }

            override fun voiceCallOpen() {
                mDialogVoiceCall.show(supportFragmentManager, "mDialogVoiceCall")
            }

            override fun openWebView(url: String?) {
                //主持人打开网页
                if (ConfRoom.getInstance().seltIsHost()) {
                    // Non-hosts get no response. For the host, the menu is shown while the page
                    // opens.
                    khbMenuManager.showMenu()
                    bottomView.visibility = View.VISIBLE
                    mVideoModeManager.openWeb(true, url)
                }
            }

            override fun shortCut() {
                //截图
                val logger = Logger(this@KHBActivity.toString())
                logger.error("无截屏方法")
            }


            override fun localDesktop() {
                GuideDialog.startAlertChild(this@KHBActivity)
            }

            override fun subtitleTransparent() {
                khbSubtitleManager.switchMode()
            }

            override fun subtitleRecord() {

            }

            override fun subtitleFont() {

            }

            override fun subtitleInverse() {
                khbSubtitleManager.inverse()
            }

            override fun subtitleReset() {
                khbSubtitleManager.reset()
            }

            override fun subtitleClose() {
                khbSubtitleManager.close()
                khbMenuManager.munuDefault("subtitle", false)
            }

            override fun tool(isOpen: Boolean) {
                //切换页签
                khbSubtitleManager.setSubtitleButton(KHBSubtitleManager.SUBTITLE_BUTTON_TOOL_BUTTON, isOpen)
                // whiteboardView can be null; in that case only the subtitle button changes.
                val whiteboardView = mVideoModeManager.whiteboardView
                if (whiteboardView != null)
                    whiteboardView.openWhiteboardTab(isOpen)
            }
        }
    }

    val mSoundDataStream by lazy {
        // Microphone stream handed to SpeechManager in onCreate.
        SoundDataStream()
    }

    private val mSamplesReadyCallback by lazy { KHBActivitySamplesReadyCallback(this) }

    /**
     * 是否保存开启扬声器前的状态
     *
     */
    var saveSpeakerPhoneOn = true

    /**
     * Retry action for the full-state tips. Only when permissions are granted does it reinitialise
     * capture and local media and drop the overlay; in broadcast mode the mic is not started here.
     * Without permissions it shows a toast.
     */
    private val dialogFullStateTipsClickListener by lazy {
        object : OnDialogFullStateTipsClickListener {
            override fun onClickExit() {
                onBackPressed()
            }

            override fun onClickRetry() {
                if (app != null && app!!.checkPermissions(this@KHBActivity)) {
                    app?.initMedia(isBack)
                    app?.initLocalMedia(
                        isOpenCamera && !isDisableAEC,
                        if (!ConfRoom.getInstance().confIsBroadcastMode()) isOpenMic else false
                    )
                    removeStateView()
                    logger.debug("点击重试")
                } else {
                    runOnUiThread {
                        Toast.makeText(
                            context.applicationContext,
                            "权限不足",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }

            }

        }
    }

    private val kHBDevicesListener by lazy {
        object : KHBDevicesListener {
            override fun onLowBattery(battery: Int) {
                // Warns at 5 percent or less, once per meeting. ConfRoom.checkBatteryLow is set
                // after the first dialog, so reports of 5 and then 3 show the dialog only for 5.
                if (battery <= 5) {
                    runOnUiThread {
                        if (!ConfRoom.getInstance().checkBatteryLow) {
                            DiaUtils.getInstance()
                                .showTitleTipConfirm(
                                    this@KHBActivity,
                                    resources.getString(R.string.battery_too_low_please_charge)
                                )
                            ConfRoom.getInstance().checkBatteryLow = true
                        }
                    }
                }
            }

            override fun onMedia() {
                runOnUiThread {
                    // Reinitialises capture when permissions allow and, while the camera is on,
                    // switches the camera.
                    if (app != null && app!!.checkPermissions(this@KHBActivity)) {
                        app?.initMedia(isBack)
                    }
                    if (isOpenCamera) {
                        app?.switchCamera()
                        logger.debug("无获取设备权限 2 $isBack")
                    }
                }

            }

            override fun onNoDevicesOrPermission() {
                runOnUiThread {
                    // Shows the permission overlay, which stays until a join, a connected network
                    // state or a successful retry removes it.
                    val string = resources.getString(R.string.no_camera_or_mic_permission)
                    showStateView(string)
                }
            }

        }
    }


    private val networkStateListener by lazy {
        object : NetworkStateListener {
            override fun onNetworkState(state: String, msg: String?) {
                // A reconnecting event first resets local media state through onReconnectDeal. The
                // state is then reduced to 0 (offline), 1 (connecting) or 2 (connected). For
                // example, EVENT_RECONNECTING gives 1 and the unstable overlay, EVENT_RECONNECT
                // gives 2 and removes the overlay, and any unlisted value gives 0.
                if (state == NetworkStateListener.EVENT_RECONNECTING) onReconnectDeal()
                onStateChanges(when (state) {
                    NetworkStateListener.EVENT_CONNECT, NetworkStateListener.EVENT_RECONNECT -> 2
                    NetworkStateListener.EVENT_CONNECTING, NetworkStateListener.EVENT_RECONNECTING -> 1
                    else -> 0
                })
            }

            fun onStateChanges(state: Int) {
                runOnUiThread {
                    logger.debug("网络状态是否变化 $state")
                    when (state) {
                        0 -> {
                            val string = resources.getString(R.string.network_off_line)
                            showStateView(string)
                        }
                        1 -> {
                            val string = resources.getString(R.string.network_unstable)
                            showStateView(string)

                        }
                        2 -> {
                            removeStateView()
                        }
                    }
                }
            }

        }
    }

    private var isShowToolBar = true


    private fun toolVisibilityAction() {
        // Cancels the pending auto-hide first, so an old timer cannot hide a menu that was just
        // shown. Showing the menu restarts the 5000 ms timer; hiding it leaves no timer running.
        if (!isShowToolBar) return
        runOnUiThread {
            mDelayedHandler?.removeCallbacks(mDelayedRunnable)
            if (khbMenuManager.menuVisibility() == View.VISIBLE) {
                khbMenuManager.hintMenu()
                bottomView.visibility = View.GONE
                onShowState(false)
            } else {
                khbMenuManager.showMenu()
                bottomView.visibility = View.VISIBLE
                onShowState(true)
                mDelayedHandler?.postDelayed(mDelayedRunnable, DELAYED_TIME)
            }
        }
    }

    private fun joinAudio(): Boolean {
        // Returns true while meeting audio is disconnected, after showing a tip whose button
        // rejoins audio. That button clears the flag and updates the audio icon, turns the mic on,
        // resumes a paused producer or asks for a new one, reconnects voice and refreshes the
        // list. The method returns at once, before the user answers.
        if (ConfRoom.getInstance().isDisconnectAudio) {
            DiaUtils.getInstance()
                .showJoinAudioTips(supportFragmentManager, object : View.OnClickListener {
                    override fun onClick(it: View) {
                        ConfRoom.getInstance().isDisconnectAudio = false
                        khbMenuManager.setAudioImgRes(ConfRoom.getInstance().isDisconnectAudio)
                        isOpenMic = true
                        if (mLAudioProducer != null) {
                            if (isOpenMic) {
                                if (mLAudioProducer?.paused() == true) {
                                    mLAudioProducer?.resume(JsonObject())
                                }
                            } else if (mLAudioProducer?.paused() != true) {
                                logger.debug("pause() K3")
                                mLAudioProducer?.pause(JsonObject())
                            }
                        } else {
                            app?.produceAudio()
                        }

                        app?.connectVoice()
                        mUserListDialog.notifyList()
                    }

                })
            return true
        } else {
            return false
        }
    }


    private fun disposeShare() {
        // Decides what the share button does. With no local id, nothing happens. If the local user
        // is already sharing, a none share message stops it. If another peer is sharing, a
        // non-host is blocked when sharing is limited or the host may replace shares; otherwise
        // the share dialog opens. If nobody is sharing, a non-host is blocked only when sharing is
        // limited. Example: another peer sharing, non-host, allCanShare true, hostCanReplaceShare
        // false, so the dialog opens.
        val confRoom = ConfRoom.getInstance()
        val currentSharePeerId = confRoom.currentSharePeerId
        val selfPeerId = confRoom.localUser?.id
        if (selfPeerId == null) {
            return
        }
        if (currentSharePeerId != null) {
            if (confRoom.isSelf(currentSharePeerId)) {
                MsgSendTransferStation.instance.shareWhiteboardMsg("none", selfPeerId, currentSharePeerId)
            } else {
                if (!confRoom.isHost && (!confRoom.allCanShare || confRoom.hostCanReplaceShare)) {
                    DiaUtils.getInstance().showCenterTips(supportFragmentManager, "他人正在共享，此时您无法进行共享")
                } else {
                    if (!mShareDialog.isAdded)
                        mShareDialog.show(supportFragmentManager, { "mShareDialog" }.toString())
                }
            }
        } else {
            if (!confRoom.isHost && !confRoom.allCanShare) {
                DiaUtils.getInstance().showCenterTips(supportFragmentManager, "主持人锁定了参与人的共享权限,只有主持人可共享")
            } else {
                if (!mShareDialog.isAdded)
                    mShareDialog.show(supportFragmentManager, { "mShareDialog" }.toString())
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val startTime = System.currentTimeMillis()


        setContentView(R.layout.activity_khb)
        // The window resizes for the keyboard and keeps it hidden on entry. The layout transition
        // animates size changes inside the root layout.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE or WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        val layoutTransition = LayoutTransition()
        layoutTransition.enableTransitionType(LayoutTransition.CHANGING)
        rootConstraintLayout.layoutTransition = layoutTransition

        // initData must run before the mode switch and the Appv32 setup below, since both read the
        // fields it fills. initObserve only subscribes, so its handlers run only once events
        // arrive.
        initObserve()
        initData()

        // Sets the starting state per mode. mainCamera, mainBroadcast and intercom start with mic
        // and camera off; voiceCall starts with the mic on and the camera off; freeCamera keeps
        // the config flags. Only freeCamera returns true, asking Appv32 to set up local media at
        // join, and only mainCamera locks the layout.
        val isInitLocalMedia = when (confMode) {
            "mainCamera" -> {
                isOpenCamera = false
                isOpenMic = false
                mVideoModeManager.lockLayout(true)
                false
            }
            "mainBroadcast" -> {
                isOpenCamera = false
                isOpenMic = false
                mVideoModeManager.lockLayout(false)
                false
            }

            "intercom" -> {
                isOpenCamera = false
                isOpenMic = false
                false
            }

            "voiceCall" -> {
                isOpenCamera = false
                isOpenMic = true
                false
            }
            "freeCamera" -> {
                mVideoModeManager.lockLayout(false)
                true
            }
            else -> false
        }

        khbMenuManager.setMenuActionListener(menuAction)
        khbMenuManager.roomName(roomID)
        khbMenuManager.switchOrientation(1)
        khbMenuManager.munuDefault("video", isOpenCamera)
        khbMenuManager.munuDefault("switch_camera", isBack)
        khbMenuManager.munuDefault("mic", isOpenMic)
        // Broadcast and main modes start with everyone muted.
        ConfRoom.getInstance().allMute = ConfRoom.getInstance().confIsBroadcastMode() || ConfRoom.getInstance().confIsMainMode()
        val middleTime = System.currentTimeMillis()
        // Every setting and listener is handed to Appv32 before join(), so the first callbacks
        // already find their listeners registered.
        app = Appv32(applicationContext)
        app?.server(server)
        app?.room(roomID)
        app?.peerID(peerID)
        app?.userID(userID)
        app?.imAccount(imAccount)
        app?.nickname(nickname)
        app?.setOnActivityListener(activityListener)
        app?.setOnNetwrokStateListener(networkStateListener)
        app?.setOnKHBDevicesListener(kHBDevicesListener)
        app?.setOnMessageListener(onMessageListener)
        app?.initMedia(isBack)
        app?.isInitLocalMedia(isInitLocalMedia)
        app?.isProduce(isOpenCamera, isOpenMic)
        app?.isOW(isOW)
        app?.setVideoConfig(MeetingDataHelper.getMeetingSetEvent().videoConfig)

        app?.join()
        // If audio was disconnected beforehand, voice is dropped again right after joining.
        if (ConfRoom.getInstance().isDisconnectAudio) {
            app?.disconnectVoice()
        }

        // With the back camera, setIsBack(false) runs after 1000 ms; otherwise it runs at once.
        if (isBack) {
            Handler().postDelayed({
                mVideoModeManager.setIsBack(false)
            }, 1000)
        } else {
            mVideoModeManager.setIsBack(false)
        }
        SpeechManager.getInstance().setMicrophoneStream(mSoundDataStream)
        initConstraintLayoutParam()

        rootConstraintLayout.setOnClickListener{
            toolVisibilityAction()
        }
        mVideoModeManager.setOnLocalClickListener(object : LocalClickListener {
            override fun onClick(v: Any?) {
                // 2 and 3 come from the share page's 结束共享; any other tap shows or hides the menus
                if (v !is Int) {
                    toolVisibilityAction()
                } else if (ConfRoom.getInstance().selfIsShare()) {
                    disposeShare()
                }
            }
        })
        mVideoModeManager.setWhiteboardFileChooser(whiteboardFileChooser)
        // These three buttons are hidden here, while their click handlers are still attached
        // below.
        buttonAction.visibility = View.GONE
        buttonAction2.visibility = View.GONE
        val layout = findViewById<FrameLayout>(R.id.layoutUserListBottomChat)
        // Tapping the chat area shows the input row and toggles the soft keyboard.
        layout?.setOnClickListener {
            ll_input_message_layout?.visibility = View.VISIBLE
            val inputManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputManager.toggleSoftInput(0, InputMethodManager.SHOW_IMPLICIT)
        }
        buttonAction3.visibility = View.GONE
        buttonAction.setOnClickListener {
            //主持人上传文档
            mVideoModeManager?.openUploadDoc(true, whiteboardFileChooser)
        }
        buttonAction2.setOnClickListener {
            if (ConfRoom.getInstance().confIsIntercomMode()) {
                // In intercom mode, a synthetic ACTION_DOWN at (0,0) with zero times is dispatched
                // to the window before the dialog goes to its hang-up state.
                dispatchTouchEvent(MotionEvent.obtain(0L, 0L, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
                mDialogSafeMode.hangUpState()
            } else if (ConfRoom.getInstance().confIsVoiceCallMode()) {
                mDialogVoiceCall.hangUpState()
                mDialogVoiceCall.setBroadStatus(isBroadMode = false, wifi = false, isShow = false)
            }
        }
        buttonAction3.setOnClickListener {
            // Sends a broadcast intent carrying the server and nickname as extras.
            this@KHBActivity.sendBroadcast(
                Intent("com.xiao.qaoqing")
                    .putExtra("server", server)
                    .putExtra("nickname", nickname)
            )
        }
        // Publishes the client to the engine singleton; onDestroy later calls KHBEngine.release.
        KHBEngine.getInstance().app = app

        // The handler is kept in the companion object; onDestroy removes all of its callbacks and
        // nulls it.
        mDelayedHandler = Handler()
        mDelayedHandler?.postDelayed(mDelayedRunnable, DELAYED_TIME)
        val endTime = System.currentTimeMillis()
        // Logs the setup time before the Appv32 was created, after it, and in total.
        logger.debug("onCreate startTime : $startTime  middleTime : $middleTime endTime : $endTime diff1 : ${middleTime - startTime} diff2 : ${endTime - middleTime} diff3 : ${endTime - startTime}  ")

        // Only hosts and co-hosts have the audio icon set from the disconnect flag here.
        if (ConfRoom.getInstance().seltIsHost() || ConfRoom.getInstance().seltIsJointHost()) {
            khbMenuManager.setAudioImgRes(ConfRoom.getInstance().isDisconnectAudio)
        }

        //进入加载中状态
        val string = resources.getString(R.string.loading)
        // The loading overlay stays until onJoined or a connected network state calls
        // removeStateView.
        showStateView(string)

    }

    private fun initObserve() {
        // Each bus subscription is delivered on the main thread and registered against this
        // activity; onDestroy calls RxBus.unRegister(this).
        RxBus.getRxBus().ofType(MeetingSetEvent::class.java).observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer {
                meetingSetEventSwitch(it)
            }).registerInBus(this)

        RxBus.getRxBus().ofType(PeerDataChangeEventData::class.java).observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer {
                peerDataChangeEventSwitch(it)
            }).registerInBus(this)

        RxBus.getRxBus().ofType(PubMsgEventData::class.java).observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer { pubMsgEventSwitch(it) }).registerInBus(this)

        RxBus.getRxBus().ofType(ProducerChangeData::class.java).observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer {
                logger.debug("被广播peername:${it.target} deviceId:${it.deviceId}  producerId:${it.producerId}")
                producerDataChangeEventSwitch(it)
            }).registerInBus(this)

        RxBus.getRxBus().ofType(CLCloseEventData::class.java).observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer {
                meetingErrorSwitch(it)
            }).registerInBus(this)

        RxBus.getRxBus().ofType(ChatEventData::class.java).observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer {
                // A new chat message is appended and counted as unread; chat() resets the count to
                // zero.
                ChatData.get().chatMsgList.add(it)
                ChatData.unReadNum = ChatData.unReadNum + 1
                mUserListDialog?.updateChatUnreadNum()
                updateChatUnreadNum()
            }).registerInBus(this)
    }

    private fun meetingSetEventSwitch(it: MeetingSetEvent?) {
        // Only type 1 is handled: it applies the event's video config as the new resolution. Other
        // types are ignored.
        when (it?.type) {
            1 -> {
                app?.changeResolution(it.videoConfig)
            }
        }
    }

    private fun meetingErrorSwitch(it: CLCloseEventData) {
        // Runs only when the event has an action. Two actions get fixed texts and any other shows
        // the event's msg. Codes 6 and 7 then close the activity: for example, action applyHost
        // with code 6 shows the wrong-password toast and finishes.
        it?.action?.run {
            var string = ""
            when (it?.action) {
                "applyHost" -> {
                    string = "申请主持人密码错误"
                }
                "relieveAllMute" -> {
                    string = "已经取消全体静音"
                }
                else -> {
                    string = it.msg
                }
            }
            Toast.makeText(
                this@KHBActivity,
                string,
                Toast.LENGTH_SHORT
            ).show()

            if (it.code == 6 || it.code == 7) {
                finish()
            }
        }
    }

    private fun producerDataChangeEventSwitch(it: ProducerChangeData?) {
        if (it == null) {
            return
        }
        // The target peer is looked up in mJoinUsers. An unknown peer leaves contents null, so
        // neither branch changes any content beyond the refresh and notify calls.
        val targetPeerId = it.target
        val targetUser = mJoinUsers[targetPeerId]
        val contentId = it.producerId
        val deviceId = it.deviceId
        // A missing data block or broadcast flag counts as not broadcast.
        val isBroadcast = if (it.data?.broadcast == true) true else false
        val contents = targetUser?.contents
        var content: IContent? = null
        logger.debug("producerDataChangeEventSwitch event.instructType = ${it.instructType} targetPeerId = $targetPeerId  contentId = $contentId deviceId = $deviceId isBroadcast = $isBroadcast")
        // For mainDevice, the search predicate clears mainDevice on each content it visits. Every
        // content up to and including the match is cleared, those after it keep their flag, and
        // the match then takes the event's value. With contents A, B, C and B matching by id or
        // device id, A and B are cleared, C is untouched and B gets the new flag. The view
        // refreshes only when that value is true.
        when (it.instructType) {
            "mainDevice" -> {
                // 查找目标内容的同时，清除已遍历内容的主设备标记
                content = contents?.firstOrNull {
                    it.contentAppData?.mainDevice = false
                    it.getID().toString() == contentId || it.contentAppData?.deviceId == deviceId
                }
                content?.run {
                    this.contentAppData?.mainDevice = it.data?.mainDevice ?: false
                }

                if (it.data?.mainDevice == true) {
                    mVideoModeManager.refreshView()
                }
            }
            "broadcast" -> {
                // For broadcast, the matching content takes the flag. For video, true shows it;
                // false hides it only for a participant who is neither host nor co-host and does
                // not own it.
                content = contents?.firstOrNull {
                    it.getID().toString() == contentId || it.contentAppData?.deviceId == deviceId
                }
                contents?.run {
                    content?.contentAppData?.broadcast = isBroadcast
                }

                if (content?.iKind == "video") {
                    if (isBroadcast) {
                        mVideoModeManager.dealWithContent(true, content, false)
                    } else {
                        if (!ConfRoom.getInstance().seltIsHost() && !ConfRoom.getInstance().seltIsJointHost() && (!ConfRoom.getInstance().isSelf(targetPeerId))) {
                            mVideoModeManager.dealWithContent(false, content, false)
                        }
                    }
                }
                mUserListDialog.notifyList()
            }
        }
    }

    private fun peerDataChangeEventSwitch(it: PeerDataChangeEventData?) {
        when (it?.type) {
            "host" -> {
                //当前主持人被改变
                val hostPeerId = it.data.target
                // host: the target user's host type is set first, then the local flags follow the
                // type.
                val type = it.data.data?.host
                val targetUser = mJoinUsers[hostPeerId]
                targetUser?.setHostType(type)
                // auto and user make the target the current host and set isHost when it is the
                // local user. none only clears isHost for the local user and leaves
                // currentHostPeerId as it was. cohost only shows a toast to the local user.
                when (type) {
                    "auto", "user" -> {
                        if (ConfRoom.getInstance().localUser?.id == hostPeerId) {
                            ConfRoom.getInstance().isHost = true
                            Toast.makeText(
                                this@KHBActivity,
                                "您已成为主持人",
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                        ConfRoom.getInstance().currentHostPeerId = hostPeerId
                    }
                    "none" -> {
                        if (ConfRoom.getInstance().localUser?.id == hostPeerId) {
                            ConfRoom.getInstance().isHost = false
                            Toast.makeText(
                                this@KHBActivity,
                                "您被已取消主持人",
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }
                    "cohost" -> {
                        if (ConfRoom.getInstance().isSelf(targetUser?.getID() ?: "dddddd")) {
                            Toast.makeText(
                                this@KHBActivity,
                                "您已成为联席主持人",
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }

                }
                // When the changed user is the local one and is an LPeer, it replaces
                // ConfRoom.localUser.
                if (ConfRoom.getInstance().isSelf(targetUser?.getID() ?: "dddddd") && targetUser is LPeer) {
                    ConfRoom.getInstance().localUser = targetUser
                }

                // In main mode, the layout stays unlocked only for a host who is not also a
                // co-host.
                if (ConfRoom.getInstance().confIsMainMode()) {
                    /*是否是主持人*/
                    val isHost = !ConfRoom.getInstance().seltIsHost()
                    val isCohost = !ConfRoom.getInstance().seltIsJointHost()
                    logger.debug("主持人变更 ： 是否锁定布局 = $isHost  $isCohost")
                    //如果是主持人且不是联席主持 是可以切换布局的 否则 不能切换布局
                    mVideoModeManager.lockLayout(!(ConfRoom.getInstance().seltIsHost() && !ConfRoom.getInstance().seltIsJointHost()))
                }


                logger.debug("当前主持人(peerName):$hostPeerId")
                mUserListDialog.notifyList()

                // The owner name in the meeting info dialog follows the target's nickname when it
                // has one.
                targetUser?.iNickname?.run {
                    mdialogMeetInfo.updateOwer(targetUser.iNickname)
                }
                mVideoModeManager.updateWhiteboardToolBarStatus()
            }

            "hand_state" -> {
                //手势状态
                val changeData = it.data
                // hand_state only logs the change and refreshes the list.
                logger.debug("举手状态变更 : ${changeData}")
                mUserListDialog.notifyList()
            }

            "share" -> {
                //共享人改变
                val sharePeerId = it.data.target
                // share: none clears the current sharer and re-enables the share item if the
                // sharer was the local user. Any other type records the sharer and disables the
                // item for the local user.
                val shareType = it.data.data?.share
                val isSelf = ConfRoom.getInstance().isSelf(sharePeerId)
                if (shareType == "none") {
                    ConfRoom.getInstance().currentSharePeerId = null
                    if (isSelf) {
                        khbMenuManager.munuDefault("share", true)
                    }
                } else {
                    ConfRoom.getInstance().currentSharePeerId = sharePeerId
                    if (isSelf) {
                        khbMenuManager.munuDefault("share", false)
                    }
                }
                logger.debug("当前共享人(peerName):${sharePeerId} 共享类型:$shareType")
                // The view switch runs only when the sharer is in mJoinUsers and its isShare is
                // not null. After shareType is stored, a true isShare hides the chat bar and opens
                // the share view, and an application share by the local user also asks for
                // screen-capture consent. A false isShare restores the chat bar, stops the local
                // screen if the local user was the sharer, and closes the share view.
                mJoinUsers[sharePeerId]?.isShare?.run {
                    mJoinUsers[sharePeerId]?.shareType = shareType
                    if (mJoinUsers[sharePeerId]?.isShare == true) {
                        findViewById<FrameLayout>(R.id.layoutUserListBottomChat).visibility = View.GONE
                        mVideoModeManager.openShare(isSelf, mJoinUsers[sharePeerId]!!.shareType, mJoinUsers[sharePeerId]!!)
                        if (mJoinUsers[sharePeerId]?.shareType == "application" && isSelf) {
                            //打开屏幕分享  需要用户同意授权
                            startScreenCapture()
                        }
                    } else {
                        findViewById<FrameLayout>(R.id.layoutUserListBottomChat).visibility = View.VISIBLE
                        if (isSelf) {
                            app?.stopScreen()
                        }
                        mVideoModeManager.closeShare()
                    }
                    mUserListDialog.notifyList()
                }
            }

            "focus" -> {
                // focus only logs how many items are focused.
                val focusData = it.data.focusData
                logger.debug("当前焦点数:${focusData?.focus?.size}")

            }

            "video_list" -> {
                // video_list redraws the single row for the target peer.
                val target = it.data.target
                mUserListDialog?.notifyListByPeer(target)
            }
        }
    }

    private fun pubMsgEventSwitch(it: PubMsgEventData) {
        // Branches that return skip the notifyList at the end; all others fall through to it.
        logger.debug("pubMsgEventSwitch:thread : ${Thread.currentThread().name}")
        var nickname: String? = ""
        when (it.type) {
            "focusVideo" -> {
                // focusVideo stores the four ids as the focused video and clears any manual
                // selection.
                val peerId = it.data.body?.peerId
                val producerId = it.data.body?.producerId
                val consumerId = it.data.body?.consumerId
                val deviceId = it.data.body?.deviceId
                ConfRoom.getInstance().focusVideoInfo = FocusVideoInfo(
                    peerId, producerId, consumerId, deviceId
                )

                ConfRoom.getInstance().selectVideoInfo = null
                Log.v("FocusvideoInfo99", "一开始就有焦点视频")

                //目前根据producerId 或者consumerId 查询对应速流
                val targetUser = mJoinUsers[peerId]
                // A consumer matches when its own id or its producerId equals either the event's
                // consumerId or producerId; any other content matches on its own id only. If
                // nothing matches, focusVideo receives null content.
                val content = targetUser?.contents?.firstOrNull {
                    if (it is com.fenronix.media.Consumer) {
                        it.getID() == consumerId || it.getID() == producerId || it.producerId == consumerId || it.producerId == producerId
                    } else {
                        it.getID() == consumerId || it.getID() == producerId
                    }
                }
                mVideoModeManager.focusVideo(ConfRoom.getInstance().focusVideoInfo, content)
                return
            }
            "cancelFocusVideo" -> {
                // cancelFocusVideo only clears the stored focus and returns without redrawing.
                ConfRoom.getInstance().focusVideoInfo = null
                return
            }
            "multSiminterpreting" -> {
                // While mCloseMulti is true, which is its initial value, this branch and the other
                // multilingual branches, Recognizer included, return at once and skip the final
                // notifyList.
                if (mCloseMulti)
                    return
                //主持人开启了多语音同传
                ConfRoom.getInstance().multilingualStatus = 1

                Toast.makeText(
                    context.applicationContext,
                    "主持人要进行多语同传及速记,请进行相关设置!",
                    Toast.LENGTH_LONG
                ).show()
                ConfRoom.getInstance().isOpenMultilingualSimultaneousInterpreting = true
                // Records that interpreting is on and shows the setting dialog driven by
                // mDialogMultilingualSettingListener.
                DiaUtils.getInstance()
                    .showDialogMultilingualSetting(
                        supportFragmentManager,
                        mDialogMultilingualSettingListener
                    )
            }
            "closeMultSiminterpreting" -> {
                if (mCloseMulti)
                    return
                // Closing resets the status to 0 and stops both the subtitles and recognition.
                ConfRoom.getInstance().multilingualStatus = 0
                ConfRoom.getInstance().isOpenMultilingualSimultaneousInterpreting = false
                khbSubtitleManager.close()
                SpeechManager.getInstance().stop()
            }

            "chineseShorthand" -> {
                if (mCloseMulti)
                    return
                //主持人开启了中文速记模式
                ConfRoom.getInstance().multilingualStatus = 2
            }
            "closeChineseShorthand" -> {
                if (mCloseMulti)
                    return
                ConfRoom.getInstance().multilingualStatus = 0
            }
            "Recognizer" -> {
                if (mCloseMulti)
                    return
                nickname = it.data.body?.nickname
                val confId = it.data.body?.conf_id
                val srcLanCode = it.data.body?.srcLanCode
                val srcText = it.data.body?.srcText


                logger.debug("TYPE_RECOGNIZER confId = $confId nickname = $nickname srcLanCode = $srcLanCode srcText = $srcText")
                val language = LanguageParseUtil.parse(
                    SPUtils.getString(
                        context.applicationContext,
                        "key_s_self_language",
                        "简体中文"
                    )
                )
                // Status 2 puts the recognised text straight into the subtitles. When the
                // key_b_save_shorthand preference is on and the text is not empty, it also passes
                // a ShorthandContent to the engine's conference action listener. Status 1
                // translates the text from srcLanCode into the local language, with the result
                // going to mTranslateListener. Any other status does nothing.
                when (ConfRoom.getInstance().multilingualStatus) {
                    2 -> {
                        //加入本地字幕
                        khbSubtitleManager.addTranslateContent(if (nickname != null) nickname else "", srcText ?: "", "")

                        if (SPUtils.getBoolean(
                                context.applicationContext,
                                "key_b_save_shorthand",
                                false
                            )
                            && !srcText.isNullOrEmpty()
                        ) {

                            val shortHand = ShorthandContent(
                                (confId ?: "").toString(),
                                it.data.from ?: "",
                                if (nickname != null) nickname else "",
                                srcText ?: "",
                                srcLanCode ?: "",
                                "",
                                "",
                                 System.currentTimeMillis()
                            )
                            KHBEngine.getInstance().getConfActionListener()?.onShorthand(shortHand)
                        }

                    }
                    1 -> {
                        TranslateManager.instance
                            .translate(
                                it.data.from ?: "",
                                if (nickname != null) nickname else "",
                                srcLanCode ?: "",
                                language,
                                srcText ?: "",
                                mTranslateListener
                            )
                    }
                }
            }
            "all_mute" -> {
                // all_mute: relieve must be present in the body, as it is asserted with !! and
                // stored as allMuteRelieve. The handler then marks everyone muted, closes an open
                // relieve dialog, turns the mic flag off and pauses the local audio producer.
                ConfRoom.getInstance().allMuteRelieve = it.data.body?.relieve!!
                ConfRoom.getInstance().allMute = true
                if (mdialogrelieveallmute.isShow) {
                    mdialogrelieveallmute.dismiss()
                }
                isOpenMic = false
                khbMenuManager.munuDefault("mic", isOpenMic)
                mLAudioProducer?.pause(JsonObject())
                mUserListDialog.notifyList()
                logger.debug("全体静音")
            }
            "relieve_all_mute" -> {
                // relieve_all_mute: the mute flag is lifted at once, but the local mic is offered
                // back only through the dialog, and only when the mic is off. Confirming resumes a
                // paused producer and sets the mic on; with no producer it calls
                // initLocalMedia(false, false) instead and leaves isOpenMic unchanged.
                ConfRoom.getInstance().allMute = false
                if (!isOpenMic) {
                    mdialogrelieveallmute.setListener(object : DialogRelieveAllMute.Listener {
                        override fun relieveAllMute() {
                            if (mLAudioProducer != null) {
                                if (mLAudioProducer != null && mLAudioProducer!!.paused()) {
                                    mLAudioProducer!!.resume(JsonObject())
                                    isOpenMic = true
                                    khbMenuManager.munuDefault("mic", isOpenMic)
                                }
                            } else {
                                app?.initLocalMedia(false, false)
                            }
                            mUserListDialog.notifyList()
                        }
                    })

                    mdialogrelieveallmute.show(supportFragmentManager, { "mdialogrelieveallmute" }.toString())
                }
                logger.debug("解锁全体静音")
            }
            "unlock-room" -> {
                ConfRoom.getInstance().isLockRoom = false
                logger.debug("解锁会议")
            }
            "lock-room" -> {
                ConfRoom.getInstance().isLockRoom = true
                logger.debug("锁定会议")
            }
            "can_share" -> {
                val body = it.data.body
                if (body is Body) {
                    val role = body.role
                    // Sharing is open to every participant only when role is all; disposeShare
                    // reads this flag.
                    ConfRoom.getInstance().allCanShare = role == "all"
                    logger.debug("更改为共享人:$role")
                }
            }

            "can_replace_share" -> {
                val body = it.data.body
                if (body is Body) {
                    val role = body.role
                    // Only role host sets this flag; while it is set, disposeShare blocks
                    // non-hosts while someone else shares.
                    ConfRoom.getInstance().hostCanReplaceShare = role == "host"
                    logger.debug("更改为共享方式:$role")
                }
            }
            "remove-peer" -> {
                //会议中被踢掉
                val body = it.data.body
                // remove-peer only logs the target and the message.
                if (body is Body) {
                    val targetPeerId = body.target
                    val message = body.message
                    logger.debug("当前被踢的人:${targetPeerId} 被踢原因:${message}")
                }
            }
            "deviceControl" -> {
                //设备控制
                val body = it.data.body
                // deviceControl acts only when the message is addressed to the local user, and
                // rejoins disconnected audio first. The audio or video flag is set from open. With
                // no producer of that kind, initLocalMedia is asked for it; otherwise, turning a
                // device off in broadcast mode first announces the end of its broadcast, and then
                // the content is shown or hidden. Any other type leaves producer null and calls
                // initLocalMedia with all four flags false.
                if (body is Body) {
                    val type = body.type
                    val deviceId = body.deviceId
                    val open = body.open

                    logger.debug("设备控制:$type deviceId:$deviceId 开关：$open")
                    if (!ConfRoom.getInstance().isSelf(it.data.to)) {
                        return
                    }

                    if (ConfRoom.getInstance().isDisconnectAudio) {
                        ConfRoom.getInstance().isDisconnectAudio = false
                        khbMenuManager.setAudioImgRes(ConfRoom.getInstance().isDisconnectAudio)
                        khbMenuManager.munuDefault("mic", isOpenMic)
                        app?.connectVoice()
                    }
                    var producer: Producer? = null
                    when (type) {
                        "audio" -> {
                            // Comparing open == true treats a missing value as off.
                            isOpenMic = if (open == true) true else false
                            khbMenuManager.munuDefault("mic", isOpenMic)
                            producer = mLAudioProducer
                        }
                        "video" -> {
                            isOpenCamera = if (open == true) true else false
                            khbMenuManager.munuDefault("video", isOpenCamera)
                            producer = mLVideoProducer
                        }
                    }
                    if (producer == null) {
                        app?.initLocalMedia(false, false, type == "audio",type=="video")
                    } else {
                        //判断是否开启了广播
                        if (open != true && ConfRoom.getInstance().confIsBroadcastMode()) {
                            MsgSendTransferStation.instance.broadcast(
                                producer.user()?.getID() ?: "",
                                producer.getID(),
                                producer.contentAppData?.deviceId ?: "android-opt-video",
                                false
                            )
                        }
                        mVideoModeManager.dealWithContent(open == true, producer, false)
                    }
                }
            }
            "layout" -> {
                val body = it.data.body
                if (body is Body) {
                    // Any layout other than gallery, including a missing one, switches to
                    // thumbnail.
                    val layout = body.layout
                    //切换布局
                    logger.debug("当前布局方式更改为:${layout}")
                    if (layout == "gallery") {
                        //强制切换为画廊模式
                        mVideoModeManager.switchMode("gallery")
                        khbMenuManager.munuDefault("video_mode", true)
                    } else {
                        mVideoModeManager.switchMode("thumbnail")
                        khbMenuManager.munuDefault("video_mode", false)
                    }
                }
            }
            "deviceStatus" -> {
                val body = it.data.body
                // deviceStatus: a body that is not a Body returns early. Without a video producer,
                // the camera flag goes on, the mic off, and local media is started with the
                // broadcast flag; with one, its app data takes the flag. Either way, a broadcast
                // message is then sent with the current producer id and device id, which are empty
                // strings when mLVideoProducer is null.
                val value = if (body is Body) body else null
                if (value == null) return
                value?.run {
                    val isBroadcast = if (value.broadcast == true) true else false
                    val deviceId = value.deviceId
                    logger.debug("广播状态:$isBroadcast deviceId:$deviceId")
                    if (mLVideoProducer == null) {
                        isOpenCamera = true
                        isOpenMic = false
                        app?.initLocalMedia(false, isBroadcast)
                    } else {
                        mLVideoProducer?.getAppData()?.broadcast = isBroadcast
                    }
                    MsgSendTransferStation.instance.broadcast(
                        peerID,
                        mLVideoProducer?.getID() ?: "",
                        mLVideoProducer?.contentAppData?.deviceId ?: "",
                        isBroadcast
                    )
                }
            }
            "end-conf" -> {
                // end-conf closes the activity; onDestroy then leaves the room and clears state.
                finish()
                return
            }
        }
        mUserListDialog.notifyList()
    }


    private fun initConstraintLayoutParam() {
        // Builds a start set from activity_khb and copies it into an end set.
        val startSet = ConstraintSet()
        val endSet = ConstraintSet()
        startSet.clone(this, R.layout.activity_khb)
        endSet.clone(startSet)
    }

    fun updateChatUnreadNum() {
        // The badge is hidden at zero; otherwise it shows the count, so 3 unread messages shows 3.
        if (ChatData.unReadNum == 0) {
            findViewById<TextView>(R.id.mTvChatUnread)?.visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.mTvChatUnread)?.visibility = View.VISIBLE
            findViewById<TextView>(R.id.mTvChatUnread)?.text = ChatData.unReadNum.toString()
        }
    }


    private fun initData() {
        try {
            // Reads both parcelables from the launching intent. The required fields are asserted
            // with !!, so a missing config or field throws. The catch only logs it, leaving fields
            // assigned before the throw updated and the rest at their defaults. Window flags are
            // added unless they are null or equal to the value compared below.
            val config = intent.extras?.getParcelable<KHBConfConfig>(KHB_CONF_CONFIG)
            val confFunction = intent.extras?.getParcelable<ConfFunction>(KHB_CONF_FUNCTION_CONFIG)

            val flags = config?.activityFlags
            if (flags != null && flags != -999999999) {
                window.addFlags(flags)
            }
            server = config?.server!!
            roomID = config?.roomID!!
            peerID = config?.peerId!!
            userID = config?.userId!!
            imAccount = config?.imAccount!!
            nickname = config?.nickname!!
            isOpenCamera = config?.isOpenCam!!
            isOpenMic = config?.isOpenMic!!
            // A disconnected audio state overrides the config's mic setting.
            if (ConfRoom.getInstance().isDisconnectAudio) {
                isOpenMic = false
            }
            isBack = config?.isBackCam!!
            isDisableAEC = config?.isDisableAEC!!
            meetName = config?.meetname
            yaoqingLianJie = config?.yaoqinglianjie
            val confExtraData = config.extras
            // The config, the function set and the extras are stored in ConfRoom; isOW and
            // confMode are then taken from the extras.
            ConfRoom.getInstance().confConfig = config
            ConfRoom.getInstance().confFunction = confFunction
            ConfRoom.getInstance().confConfigExtra = confExtraData
            isOW = confExtraData?.isCreateUser == 1
            confMode = confExtraData.confMode
        } catch (e: Exception) {
            logger.error(e.message.toString())
        }

    }

    override fun onResume() {
        super.onResume()
        // While the screen is in the foreground the background notification is removed; onPause
        // posts it again when the screen is left.
        NotificationUtils.instance.cancelBackServiceNotification(applicationContext)
    }

    override fun onPause() {
        super.onPause()
        NotificationUtils.instance.sendBackServiceNotification(applicationContext)
    }

    override fun onDestroy() {
        // Stops the auto-hide timer first. The share release must happen while localUser is still
        // set, before ConfRoom.clear(); it fires only when the local user is the current sharer,
        // with an empty id used when nobody shares. The client then leaves, and the view managers,
        // room state, chat data and dialogs are cleared.
        mDelayedHandler?.removeCallbacksAndMessages(null)
        mDelayedHandler = null
        NotificationUtils.instance
            .cancelBackServiceNotification(applicationContext)
        exitDialog?.dismiss()
        SpeechManager.getInstance().stop()
        KHBEngine.getInstance().release()

        RxBus.unRegister(this)

        //共享人进行自动释放
        val confRoom = ConfRoom.getInstance()
        val currentSharePeerId = confRoom.currentSharePeerId
        val selfPeerId = confRoom.localUser?.id
        if (selfPeerId != null && confRoom.isSelf(currentSharePeerId ?: "")) {
            MsgSendTransferStation.instance.shareWhiteboardMsg("none", selfPeerId, currentSharePeerId)
        }

        app?.leave()
        mVideoModeManager.closeShare()
        mVideoModeManager.clearShareData()
        mVideoModeManager.clear()
        ConfRoom.getInstance().clear()
        ConfRoom.getInstance().currentSharePeerId = null
        ChatData.get().clear()
        mLVideoProducer = null
        DiaUtils.getInstance().release()
        logger.debug("onDestroy")
        super.onDestroy()
    }


    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        mVideoModeManager?.onConfigurationChanged(newConfig)
        mUserListDialog.notifyList()

        // Landscape uses RSL720 and any other orientation RS720, which is passed to app as the
        // screen resolution.
        val rs = if (newConfig?.orientation == Configuration.ORIENTATION_LANDSCAPE)
            VideoUtils.instance.RSL720
        else
            VideoUtils.instance.RS720
        app?.changeScreenResolution(rs)
    }

    private fun onShowState(show: Boolean) {
        // Tells the video and subtitle managers whether the tool menu is showing.
        mVideoModeManager?.setToolMenuState(show)
        khbSubtitleManager.setToolMenuState(show)
    }

    /************************************************屏幕分享相关**********************************************************************************/
    companion object {
        /**
         * 延迟时间
         */
        const val DELAYED_TIME = 5000L

        /**
         * Shared by the class rather than by one instance; onCreate creates it, and onDestroy
         * clears it and sets it to null.
         */
        private var mDelayedHandler: Handler? = null

        const val KHB_CONF_FUNCTION_CONFIG = "KHB_CONF_FUNCTION_CONFIG"
        const val KHB_CONF_CONFIG = "KHB_CONF_CONFIG"
        const val SERVER = "SERVER"
        const val ROOM_ID = "ROOM_ID"
        const val NICKNAME = "NICKNAME"
        const val CAMERA = "CAMERA"
        const val MIC = "MIC"
        const val BACK_FRONT = "BACK_FRONT"
        const val USER_ID = "USER_ID"
        const val PEER_ID = "  "
        /**
         * Request codes that tell the screen-capture consent result (1) apart from a file pick (2)
         * in onActivityResult.
         */
        private var CAPTURE_PERMISSION_REQUEST_CODE = 1
        internal var SELECT_FILE_REQUEST_CODE = 2
    }

    private fun startScreenCapture() {
        // Opens the system screen-capture consent screen; the answer arrives in onActivityResult
        // under CAPTURE_PERMISSION_REQUEST_CODE.
        val mediaProjectionManager =
            getApplication().getSystemService(Context.MEDIA_PROJECTION_SERVICE) as MediaProjectionManager
        startActivityForResult(
            mediaProjectionManager.createScreenCaptureIntent(),
            CAPTURE_PERMISSION_REQUEST_CODE
        )
    }

    /**
     * Pending WebView file-chooser callback. onActivityResult answers it once, with the picked Uri
     * or null, and then clears it.
     */
    internal var mFilePathCallback: ValueCallback<Array<Uri>>? = null

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Screen sharing starts only when the capture result came back with data.
        if (requestCode == CAPTURE_PERMISSION_REQUEST_CODE) {
            mediaProjectionPermissionResultData = data
            if (mediaProjectionPermissionResultData != null) {
                app?.startScreen(mediaProjectionPermissionResultData!!)
            }
        } else if (requestCode == SELECT_FILE_REQUEST_CODE) {
            val result = data?.data
            // A single picked Uri is wrapped in a one-element array; with no data the callback
            // receives null.
            if (result != null) {
                val results = arrayOf(result)
                mFilePathCallback?.onReceiveValue(results)
            } else {
                mFilePathCallback?.onReceiveValue(null)
            }
            mFilePathCallback = null
        }
    }
    /************************************************屏幕分享相关**********************************************************************************/

    override fun onBackPressed() {
        // An open upload page is closed first. Otherwise, unless the activity is already
        // destroyed, an exit dialog is built and shown. Hosts get cancel, leave and end-meeting
        // buttons, and the second listener also sends endRoom before finishing; others get cancel
        // and leave. Every leaving path clears the focus and the selection before finish.
        if (mVideoModeManager?.isUpload() == true) {
            mVideoModeManager?.closeUpload()
        } else {
            if (isDestroyed) {
                return
            }
            exitDialog = if (ConfRoom.getInstance().seltIsHost()) {
                DiaUtils.getInstance()
                    .showExitConfConfirm(
                        context,
                        resources.getString(R.string.cancel),
                        resources.getString(R.string.leave_meeting),
                        resources.getString(R.string.end_meeting),
                        null,
                        object : OnBtnClickL {
                            override fun onBtnClick(it: Dialog) {
                                ConfRoom.getInstance().focusVideoInfo = null
                                ConfRoom.getInstance().selectVideoInfo = null
                                finish()
                            }
                        }, object : OnBtnClickL {
                            override fun onBtnClick(it: Dialog) {
                                ConfRoom.getInstance().focusVideoInfo = null
                                ConfRoom.getInstance().selectVideoInfo = null
                                MsgSendTransferStation.instance
                                    .endRoom()
                                finish()
                            }
                        })

            } else {
                DiaUtils.getInstance()
                    .showExitConfConfirm(
                        context,
                        resources.getString(R.string.cancel),
                        "",
                        resources.getString(R.string.leave_meeting),
                        null,
                        null,
                        object : OnBtnClickL {
                            override fun onBtnClick(it: Dialog) {
                                ConfRoom.getInstance().focusVideoInfo = null
                                ConfRoom.getInstance().selectVideoInfo = null
                                finish()
                            }
                        })
            }
            exitDialog?.show()
        }
    }

    /**
     * 重连处理数据
     *
     */
    internal fun onReconnectDeal() {
        // Resets local state for a reconnect. The mode dialog closes and sharing is dropped. Both
        // local producers are forgotten, so the next toggles produce new ones. The list and video
        // views are cleared, and the menu is rebuilt vertically from the current flags.
        if (ConfRoom.getInstance().confIsIntercomMode()) {
            mDialogSafeMode.dismiss()
        } else if (ConfRoom.getInstance().confIsVoiceCallMode()) {
            mDialogVoiceCall.dismiss()
        }
        mVideoModeManager.closeShare()
        ConfRoom.getInstance().currentSharePeerId = null
        mLAudioProducer = null
        mLVideoProducer = null
        mUserListDialog.clear()
        mVideoModeManager.clear()
        khbMenuManager.munuDefault("share", true)
        khbMenuManager.switchOrientation(1)
        khbMenuManager.munuDefault("video", isOpenCamera)
        khbMenuManager.munuDefault("switch_camera", isBack)
        khbMenuManager.munuDefault("mic", isOpenMic)
    }


    /** the full-screen state is over: the meeting and its menu show again */
    fun removeStateView() {
        // Does not restart the auto-hide timer, so after an overlay the menu stays visible until
        // it is tapped.
        findViewById<RelativeLayout>(R.id.rlFullStateShow).visibility = View.GONE
        findViewById<TextView>(R.id.tvFullStateShow).text = ""
        khbMenuManager.showMenu()
        bottomView.visibility = View.VISIBLE
        onShowState(true)
    }

    /** tells that the meeting was joined */
    private fun toastView() {
        showShortToast("已加入会议 $roomID")
    }

    fun showStateView(content: String) {
        // Covers the meeting with a message and hides the menus; removeStateView reverses both.
        findViewById<RelativeLayout>(R.id.rlFullStateShow).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tvFullStateShow).text = content
        // 拦截点击，避免穿透到下层视图
        findViewById<RelativeLayout>(R.id.rlFullStateShow).setOnClickListener { }
        khbMenuManager.hintMenu()
        bottomView.visibility = View.GONE
        onShowState(false)
    }

}

/*
 * Holds the current conference state as one process-wide, lazily created singleton that callers
 * read and change directly. Its checks combine the local peer, the current host and share peer
 * ids, and the mode string from the extra data. clear() resets most fields when a conference ends
 * so the next one starts from defaults.
 */
package com.fenronix.khbuilib.ui

import com.fenronix.khbuilib.engine.KHBConfConfig
import com.fenronix.khbuilib.ui.bean.ConfExtraData
import com.fenronix.khbuilib.ui.bean.ConfFunction
import com.fenronix.media.IUser
import com.fenronix.media.LPeer
import com.fenronix.media.handlers.dcenter.bean.FocusVideoInfo

import kotlin.LazyThreadSafetyMode

/**
 * 管理会议中的状态信息
 */
class ConfRoom private constructor() {
    var localUser: LPeer? = null
    var confConfig: KHBConfConfig? = null
    var confFunction: ConfFunction? = null
    var confConfigExtra: ConfExtraData? = null// extra 类型 代表会议模式
    var focusVideoInfo: FocusVideoInfo? = null
    var selectVideoInfo: FocusVideoInfo? = null
    var currentHostPeerId: String? = null
    var currentSharePeerId: String? = null
    var isHost = false
    var allCanShare = true
    var hostCanReplaceShare = true
    var isLockRoom = false
    var isOpenMultilingualSimultaneousInterpreting = false
    var allMute = false
    var allMuteRelieve = false
    var multilingualStatus = STATUS_NONE// 高级功能最多可有三个，多语同传、实时语音转写、AI翻译，可选其中一个高级功能
    var isDisconnectAudio = false
    var currentShareDocumentType = "document"
    var checkBatteryLow = false // 低电量提示本场会议已出过
    var joinUsers: HashMap<String, IUser>? = null
    var connecting = false

    /**
     * 是否允许解除静音
     */
    fun isAllowRelieveMute(): Boolean {
        // Denied only when allMute is on, allMuteRelieve is off and the local user is not host
        // with OW. For example, allMute=true, allMuteRelieve=false and not host gives false.
        return seltIsHostAndOW() || !allMute || (allMute && allMuteRelieve)
    }

    fun isSelf(peerId: String): Boolean {
        return peerId == localUser?.getID();
    }

    companion object {
        /**
         * Renames the property's JVM getter so it does not clash with getInstance() below, which
         * Java callers use.
         */
        @get:JvmName("instanceConfRoom")
        val instance: ConfRoom by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { ConfRoom() }

        fun getInstance(): ConfRoom = instance

        const val STATUS_NONE: Int = 0
        const val STATUS_MULTILINGUAL = 1 //多语字幕
        const val STATUS_SHORTHAND = 2 //实时语音转写
        const val STATUS_AITRANSLATE = 3 //AI翻译
        const val STATUS_SUBTILE_SETTING = 4 //字幕设置
    }

    /**
     * checkBatteryLow and currentShareDocumentType are not reset here, so they keep their values
     * into the next conference.
     */
    fun clear() {
        multilingualStatus = STATUS_NONE
        localUser = null
        confConfig = null
        confFunction = null
        confConfigExtra = null
        focusVideoInfo = null
        isHost = false
        hostCanReplaceShare = true
        allCanShare = true
        currentSharePeerId = null
        currentHostPeerId = null
        isLockRoom = false
        isDisconnectAudio = false
        allMute = false
        allMuteRelieve = false
        selectVideoInfo = null
        joinUsers = null
        connecting = false
        isOpenMultilingualSimultaneousInterpreting = false

    }

    fun seltIsHostAndOW(): Boolean {
        // Needs a local user whose id equals currentHostPeerId; with no local user this is false.
        return localUser?.isOW == true && localUser?.id == currentHostPeerId
    }

    /**
     * 当前是否是主会场
     */
    fun seltIsHost(): Boolean {
        return localUser?.isHost == true;
    }

    fun seltIsJointHost(): Boolean {
        return localUser?.isJointHost == true;
    }

    /**
     * With no share peer the local id is compared against an empty string; with no local user the
     * result is false.
     */
    fun selfIsShare(): Boolean = isSelf(currentSharePeerId ?: "")

    fun seltIsOW(): Boolean = localUser?.isOW == true;

    fun confIsBroadcastMode(): Boolean {
        // A null confConfigExtra or an unknown mode string makes every mode check false.
        return confConfigExtra?.getConfMode() == "mainBroadcast";
    }

    fun confIsMainMode(): Boolean {
        return confConfigExtra?.getConfMode() == "mainCamera";
    }

    fun confIsFreeMode(): Boolean {
        return confConfigExtra?.getConfMode() == "freeCamera";
    }

    fun confIsIntercomMode(): Boolean {
        return confConfigExtra?.getConfMode() == "intercom";
    }

    fun confIsVoiceCallMode(): Boolean {
        return confConfigExtra?.getConfMode() == "voiceCall";
    }

    fun hasHost(): Boolean {
        return !currentHostPeerId.isNullOrEmpty()
    }

    fun functionSwitch(function: String): Boolean {
        // False when confFunction is null, the key is missing or its value is not true.
        return confFunction?.getFunctions()?.get(function) == true
    }

    /**
     * 最大初始化Activity视频数量
     */
    fun maxInitMaxVideoNum(): Int {
        return 4
    }
}

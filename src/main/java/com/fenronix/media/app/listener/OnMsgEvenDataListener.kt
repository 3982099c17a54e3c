package com.fenronix.media.app.listener

import com.fenronix.media.handlers.dcenter.bean.ChatEventData

/**
 * Socket messages for the meeting screen. A listener overrides the events it handles.
 */
interface OnMsgEvenDataListener {
    fun onPubMsg(msg: String) {}
    fun onPeerDataChange(data: String) {}
    fun onDeleteMsg(msg: String) {}
    fun onChatEven(chat: ChatEventData) {}
    fun onFaceRegistered() {}
    fun onIsGreen(isGreen: Boolean) {}
}

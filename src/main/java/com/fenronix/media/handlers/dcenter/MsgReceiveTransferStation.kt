/*
 * Turns incoming signalling messages into typed event objects and posts them on RxBus for the rest
 * of the app; each message is a JSON string tagged with an event type. pushMsg is the only entry
 * point and hands the string to parsed. parsed switches on the type and either maps the whole
 * payload with Gson through parseData or reads single fields with JSONObject. History and pub-msg
 * payloads both go through parsedPubMsgData, and peer-data-changed payloads go through
 * parsedUserData, so a message name yields the same event whether it arrives live or replayed. One
 * shared instance holds a lazily built Gson and logger and keeps no other state between calls.
 */
package com.fenronix.media.handlers.dcenter

import com.fenronix.media.Logger
import com.fenronix.media.handlers.RxBus
import com.fenronix.media.handlers.dcenter.bean.CLCloseEventData
import com.fenronix.media.handlers.dcenter.bean.ChatEventData
import com.fenronix.media.handlers.dcenter.bean.ChatMessage
import com.fenronix.media.handlers.dcenter.bean.MsgData
import com.fenronix.media.handlers.dcenter.bean.PeerDataChangeEventData
import com.fenronix.media.handlers.dcenter.bean.ProducerChangeData
import com.fenronix.media.handlers.dcenter.bean.PubMsgEventData
import com.fenronix.media.handlers.dcenter.bean.RoomData
import com.fenronix.media.handlers.dcenter.bean.ServerHistoryData
import com.fenronix.media.handlers.dcenter.bean.UserData
import com.fenronix.media.handlers.dcenter.bean.WhiteboardEventData
import com.google.gson.Gson
import org.json.JSONObject

/**
 * The constructor is private, so callers reach the station only through instance.
 */
class MsgReceiveTransferStation private constructor() : MsgTransferStation {
    private val logger by lazy {  Logger(this::class.java.simpleName) }

    private val mGson: Gson by lazy { Gson() }

    companion object {
        const val TYPE_MGS = 0x01
        const val TYPE_NOTICE = 0x02
        const val TYPE_USER_DATA = 0x03
        const val TYPE_ROOM_DATA = 0x04
        const val TYPE_MSG_WHITE_BOARD = 0x05

        /**
         * Built on first access under a lock, so concurrent first callers still share one object.
         */
        val instance: MsgReceiveTransferStation by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { MsgReceiveTransferStation() }
    }

    /**
     * Wraps parsing so that malformed JSON, a Gson mapping error or a null entry in a history list
     * is logged and dropped. None of these errors propagates to the code that delivered the
     * message.
     */
    override fun pushMsg(jStr: String, type: String) {
        try {
            parsed(jStr, type)
        } catch (e: Exception) {
            logger.error(e.message.toString())
        }
    }

    /**
     * Dispatches on type. Branches that post their own events end in Unit, and an unrecognised
     * type evaluates to null.
     */
    private fun parsed(jStr: String, type: String) {
        logger.debug("parsed jStr = $jStr")
        val retBean: Any? = when(type) {  // 目前只解析了一部分数据
            "server-history" ->{
                // Each stored message is replayed through the same handler as a live pub-msg. A
                // payload without msgs sends nothing.
                parseData(jStr, ServerHistoryData::class.java).msgs?.forEach {
                    parsedPubMsgData(it)
                }
                Unit
            }
            "peer-data-changed" -> {
                val userData = parseData(jStr, UserData::class.java)
                parsedUserData(userData)
                Unit
            }
            "pub-msg" -> {
                try {
                    val userObj = JSONObject(jStr)
                    // Only draw and document messages take the whiteboard path, which skips
                    // MsgData mapping and forwards the raw body.
                    if (userObj.has("name") && (userObj.getString("name") == "draw" ||
                                    userObj.getString("name") == "document")) {
                        if (userObj.has("body")){
                            val body: Any = userObj.get("body")
                            // An object body is re-serialised to a string so whiteboard listeners
                            // always receive text. Any other body type, such as a number or an
                            // array, sends nothing.
                            when (body) {
                                is String -> {
                                    RxBus.send(WhiteboardEventData("whiteboard", body))
                                    Unit
                                }
                                is JSONObject -> {
                                    RxBus.send(WhiteboardEventData("whiteboard", body.toString()))
                                    Unit
                                }
                                else -> null
                            }
                        } else {
                            null
                        }
                    } else {
                        val msgData = parseData(jStr, MsgData::class.java)
                        parsedPubMsgData(msgData)
                        Unit
                    }
                } catch (e: Exception) {
                    logger.error(e.message.toString())
                    Unit
                }

            }

            "" -> {
                 if(type == ""){
                     parseData(jStr, UserData::class.java) // 当前用户数据
                 }else if(type == ""){
                     parseData(jStr, RoomData::class.java) // 当前房间
                 }else{
                     null
                 }
            }
            "cl-closed" -> {
                // The cl-closed payload is mapped and posted as CLCloseEventData with no further
                // checks.
                RxBus.send(parseData(jStr, CLCloseEventData::class.java))
                Unit
            }
            "del-msg" -> {
                try {
                    val userObj = JSONObject(jStr)
                    if (userObj.has("id")) {
                        // The id is compared against fixed strings, and an unknown or non-string
                        // id sends nothing. Each event posted here carries an empty MsgData
                        // because the payload itself is not mapped.
                        when(userObj.get("id")) {
                            "all_mute" -> {
                                RxBus.send(PubMsgEventData("relieve_all_mute", MsgData()))
                            }
                            "lock-room", "unlock-room" -> {
                                RxBus.send(PubMsgEventData("unlock-room", MsgData()))
                            }
                            "multSiminterpreting" -> {
                                RxBus.send(PubMsgEventData("closeMultSiminterpreting", MsgData()))
                            }
                            "chineseShorthand" -> {
                                RxBus.send(PubMsgEventData("closeChineseShorthand", MsgData()))
                            }
                            "focusVideo" -> {
                                RxBus.send(PubMsgEventData("cancelFocusVideo", MsgData()))
                            }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                Unit
            }
            "producer-data-changed" -> {
                try {
                    val userObj = JSONObject(jStr)
                    if (userObj.has("data")) {
                        val data = userObj.getJSONObject("data")
                        // broadcast takes precedence over mainDevice. Data holding both keys
                        // yields "broadcast", data holding only mainDevice yields "mainDevice",
                        // and data holding neither yields "none".
                        val instructType = if (!data.has("broadcast")) {
                            if (data.has("mainDevice")) {
                                "mainDevice"
                            } else {
                                "none"
                            }
                        } else {
                            "broadcast"
                        }
                        // The full message is mapped with Gson and then tagged with the computed
                        // instructType before posting. A message without a data object posts
                        // nothing.
                        val producerChangeData = parseData(jStr, ProducerChangeData::class.java)
                        producerChangeData.instructType = instructType
                        RxBus.send(producerChangeData)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                Unit
            }
            else -> null
        }
        // Any non-null value produced by the when above is posted on RxBus as it stands.
        retBean?.let {
            RxBus.send(it)
        }
    }

    /**
     * 更新各个peer的属性
     * @param data UserData
     */
    private fun parsedUserData(data: UserData) {
        // Only the first matching field is reported: host, then share, then videoList, then
        // focusData, then raiseHandState. A payload that carries both host and share produces only
        // a "host" event. A null data skips the host, share and videoList checks.
        if (data.data?.host?.isNotEmpty() == true) { // 更新服务器端的主持人
            logger.debug("parsedUserData" + data.data!!.host)
            RxBus.send(PeerDataChangeEventData("host", data))
        } else if (data.data?.share?.isNotEmpty() == true) {  // 更新共享屏幕peerId
            logger.debug("parsedUserData" + data.data!!.share)
            RxBus.send(PeerDataChangeEventData("share", data))

        } else if(data.data?.videoList != null){
            logger.debug("parsedUserData" + data.data!!.share)
            RxBus.send(PeerDataChangeEventData("video_list", data))
        } else if (data.focusData != null) {
            logger.debug("parsedUserData" + data.focusData)
            RxBus.send(PeerDataChangeEventData("focus", data))
        } else if (data.data?.raiseHandState != null) {
            logger.debug("parsedUserData" + data.data)
            RxBus.send(PeerDataChangeEventData("hand_state", data))
        }
    }

    /**
     * 解析pub-msg类型的消息
     * @param data MsgData
     */
    private fun parsedPubMsgData(data: MsgData?) {
        // Throws on a null entry, and the catch in pushMsg absorbs it. Names not listed below fall
        // through and post nothing. Apart from chat, each match forwards the MsgData unchanged
        // under an event name equal to the message name.
        when {
            data!!.name == "can_share" -> {
                RxBus.send(PubMsgEventData("can_share", data))
            }
            data.name == "can_replace_share" -> {
                RxBus.send(PubMsgEventData("can_replace_share", data))
            }
            data.name == "lock-room" -> {
                RxBus.send(PubMsgEventData("lock-room", data))
            }
            data.name == "remove-peer" -> {
                RxBus.send(PubMsgEventData("remove-peer", data))
            }
            data.name == "layout" -> {
                RxBus.send(PubMsgEventData("layout", data))
            }
            data.name == "deviceStatus" -> {
                RxBus.send(PubMsgEventData("deviceStatus", data))
            }
            data.name == "deviceControl" -> {
                RxBus.send(PubMsgEventData("deviceControl", data))
            }
            data.name == "all_mute" -> {
                RxBus.send(PubMsgEventData("all_mute", data))
            }
            data.name == "chat" -> {
                // Missing body fields fall back to defaults: type becomes "message", and text,
                // name and sender become empty. picture stays null when absent.
                val chatMessage = ChatMessage(
                        type = data.body?.type ?: "message",
                        text = data.body?.text ?: "",
                        name = data.body?.name ?: ""
                ).apply {
                    picture = data.body?.picture
                    sender = data.body?.sender ?: ""
                }
                // The id is kept only when Gson produced a string. A numeric or other id becomes
                // an empty string.
                RxBus.send(ChatEventData(data.to, data.id as? String
                        ?: "", data.save, chatMessage).apply {
                    from = data.from ?: ""
                    ts = data.ts
                })
            }
            data.name == "Recognizer" -> {
                RxBus.send(PubMsgEventData("Recognizer", data))
            }
            data.name == "multSiminterpreting" -> {
                RxBus.send(PubMsgEventData("multSiminterpreting", data))
            }
            data.name == "chineseShorthand" -> {
                RxBus.send(PubMsgEventData("chineseShorthand", data))
            }
            data.name == "end-conf" -> {
                RxBus.send(PubMsgEventData("end-conf", data))
            }
            data.name == "focusVideo" -> {
                RxBus.send(PubMsgEventData("focusVideo", data))
            }
        }
    }

    /**
     * Maps the whole JSON string onto clazz with the shared Gson instance. Syntax or mapping
     * failures throw and are caught either by the branch's own try block or by pushMsg.
     */
    private fun <T> parseData(jStr: String, clazz: Class<T>): T {
        return mGson.fromJson(jStr, clazz)
    }
}

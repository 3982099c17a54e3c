/*
 * Turns conference actions into JSON payloads and posts each one to RxBus as a SocketEventData
 * that carries an event name. The event names are "set-peer-data" for per-peer attribute changes,
 * "set-producer-data" for one producer's flags, "pub-msg" to publish a message, "del-msg" to
 * withdraw one, and a bare "server-history" request. Callers use the lazily created singleton and
 * call one method per action. Each method that sends a payload builds a fresh JSONObject, so no
 * state is kept between calls beyond the logger. Published messages share an envelope of id, save,
 * to and name with an optional body, and several actions come in pairs that publish and later
 * delete the same id and name.
 */
package com.fenronix.media.handlers.dcenter

import com.fenronix.media.Logger
import com.fenronix.media.handlers.RxBus
import com.fenronix.media.handlers.dcenter.bean.ChatMessage
import com.fenronix.media.handlers.dcenter.bean.FocusData
import com.fenronix.media.handlers.dcenter.bean.SocketEventData
import com.fenronix.media.utils.Utils
import com.google.gson.Gson
import org.json.JSONException
import org.json.JSONObject

/**
 * Desc    : 首个消息中转站，还有一个接收的中转站
 * 即，所有发送的消息全是从这里出，所有接收的消息都是从那个中转站进入然后经过逻辑筛选下发到具体的订阅者。
 *
 * 类别区分：
 * 1.数据：用户传输的数据-房间数据
 * 2.消息类：带业务的信令-白板绘制消息等
 * 3.通知类：不带业务的状态通知-比如多语言翻译、视频取消全屏等
 *
 */
class MsgSendTransferStation : MsgTransferStation {
    /**
     * Created on first use, and it tags every log line of this class with the runtime simple class
     * name.
     */
    private val logger by lazy { Logger(javaClass.simpleName) }

    companion object {
        /**
         * 单例
         */
        val instance: MsgSendTransferStation by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            MsgSendTransferStation()
        }

        const val TYPE_MGS = 0x01
        const val TYPE_NOTICE = 0X02
        const val TYPE_USER_DATA = 0x03
        const val TYPE_ROOM_DATA = 0x04
    }

    /**
     * 申请成为主持人
     * @param host 主持人
     * @param peerId 用户id
     * @param password 密码
     */
    fun applyHost(host: String, peerId: String, password: String, currentHost: String?) {
        logger.debug("applyHost  host:$host peerId:$peerId currentHost:$currentHost")

        // The request is a set-peer-data update aimed at peerId. The new host value goes under
        // data, while the password and the caller's view of the current host travel separately
        // under extra. The address is "_all_and_sender_", where shareWhiteboardMsg uses "_all_".
        val jsonObject = JSONObject()
        jsonObject.put("to", "_all_and_sender_")
        jsonObject.put("target", peerId)

        val JsonPeer = JSONObject()
        JsonPeer.put("host", host)

        jsonObject.put("data", JsonPeer)
        val JsonExtra = JSONObject()
        JsonExtra.put("password", password)
        // org.json removes a key whose value is null, so when currentHost is null, extra holds
        // only password.
        JsonExtra.put("currentHost", currentHost)
        jsonObject.put("extra", JsonExtra)

        // The third SocketEventData argument appears only in applyHost, allMute, relieveAllMute
        // and raiseHand. Every other method uses the two-argument form.
        RxBus.send(SocketEventData("set-peer-data", jsonObject ,"applyHost"))

    }

    /**
     * 是否共享白板
     * @param share 是否共享
     * @param peerId peerId
     */
    fun shareWhiteboardMsg( share: String, peerId: String, currentShare: String?) {
        logger.debug("shareWhiteboardMsg  share:$share peerName:$peerId currentShare:$currentShare")
        val jsonObject = JSONObject()
        jsonObject.put("to", "_all_")
        jsonObject.put("target", peerId)

        val JsonPeer = JSONObject()
        JsonPeer.put("share", share)
        jsonObject.put("data", JsonPeer)
        val JsonExtra = JSONObject()
        // A null currentShare leaves extra as an empty object, because the key is dropped.
        JsonExtra.put("currentShare", currentShare)
        jsonObject.put("extra", JsonExtra)
        RxBus.send(SocketEventData("set-peer-data", jsonObject))
    }

    /**
     * 切换视图
     */
    @Throws(JSONException::class)
    fun changeFocusMsg(peerId: String, focusData: FocusData) {
        // Gson serialises focusData to a JSON string, and that string itself, not a nested object,
        // is stored under focus, so receivers get it as text.
        val focusDataString = Gson().toJson(focusData)
        logger.debug("shareWhiteboardMsg  peerName:$peerId focus:$focusDataString")
        val jsonObject = JSONObject()
        jsonObject.put("to", "_all_and_sender_")
        jsonObject.put("target", peerId)
        jsonObject.put("focus", focusDataString)
        RxBus.send(SocketEventData("set-peer-data", jsonObject))

    }

    /**
     * 发白板信息
     * @param to         要给谁
     */
    @Throws(JSONException::class)
    fun sendWhiteboardMsg(body: Any, to: String) {

        val jsonObject = JSONObject()
        // Each draw message gets a fresh random id, unlike the fixed ids such as "end-conf" or
        // "lock-room" used by room-wide switches. save is always 0 here.
        jsonObject.put("id", Utils.randomNumber())
        jsonObject.put("save", 0)
        jsonObject.put("to", to)
        jsonObject.put("name", "draw")
        jsonObject.put("body", body)
        RxBus.send(SocketEventData("pub-msg", jsonObject))
    }

    /**
     * 结束会议
     */
    fun endRoom() {

        val jsonObject = JSONObject()
        // The fixed id equals the name, and body is an empty object rather than absent.
        jsonObject.put("id", "end-conf")
        jsonObject.put("save", 0)
        jsonObject.put("to", "_all_")
        jsonObject.put("name", "end-conf")
        jsonObject.put("body", JSONObject())
        RxBus.send(SocketEventData("pub-msg", jsonObject))
    }

    /**
     * 移除参会人
     */
    fun removePeer(target: String, message: String) {
        logger.debug("removePeer  target:$target message:$message")
        val jsonObject = JSONObject()
        jsonObject.put("id", "remove-peer")
        jsonObject.put("save", 0)
        // Addressed only to "_server_"; the peer to remove and the text for it travel in the body.
        jsonObject.put("to", "_server_")
        jsonObject.put("name", "remove-peer")

        val jsonBody = JSONObject()
        jsonBody.put("message", message)
        jsonBody.put("target", target)

        jsonObject.put("body", jsonBody)

        RxBus.send(SocketEventData("pub-msg", jsonObject))
    }

    /**
     * 锁定会议
     */
    fun lockRoom() {
        logger.debug("lockRoom")
        val jsonObject = JSONObject()
        jsonObject.put("id", "lock-room")
        // lockRoom and unlockRoom share the id and name "lock-room". Locking is a pub-msg with
        // save 1, and unlocking is a del-msg of the same id with save 0. Neither carries a body,
        // and both set callWeb to true.
        jsonObject.put("save", 1)
        jsonObject.put("to", "_all_")
        jsonObject.put("name", "lock-room")
        jsonObject.put("callWeb", true)

        RxBus.send(SocketEventData("pub-msg", jsonObject))

    }

    /**
     * 解锁会议
     */
    fun unlockRoom() {
        logger.debug("unlockRoom")
        val jsonObject = JSONObject()
        jsonObject.put("id", "lock-room")
        jsonObject.put("save", 0)
        jsonObject.put("to", "_all_")
        jsonObject.put("name", "lock-room")
        jsonObject.put("callWeb", true)

        RxBus.send(SocketEventData("del-msg", jsonObject))
    }

    /**
     * 全体静音
     */
    fun allMute(relieve: Boolean) {
        logger.debug("allMute/全体静音")
        val jsonObject = JSONObject()
        // allMute publishes id "all_mute" with save 1 and the relieve flag in the body.
        // relieveAllMute instead sends a del-msg for the same id with save 0 and no body.
        jsonObject.put("id", "all_mute")
        jsonObject.put("save", 1)
        jsonObject.put("to", "_all_")
        jsonObject.put("name", "all_mute")

        val jsonBody = JSONObject()
        jsonBody.put("relieve", relieve)
        jsonObject.put("body", jsonBody)
        RxBus.send(SocketEventData("pub-msg", jsonObject, "allMute"))
    }

    /**
     * 解除全体静音
     */
    fun relieveAllMute() {
        logger.debug("relieveAllMute/解除全体静音")
        val jsonObject = JSONObject()
        jsonObject.put("id", "all_mute")
        jsonObject.put("save", 0)
        jsonObject.put("to", "_all_")
        jsonObject.put("name", "all_mute")
        RxBus.send(SocketEventData("del-msg", jsonObject ,"relieveAllMute"))
    }

    /**
     * 批量申请发言
     */
    fun canShare(role: String) {
        logger.debug("can_share")
        val jsonObject = JSONObject()
        // canShare and canReplaceShare have the same shape and differ only in id and name. Both
        // use save 1 and pass role in the body.
        jsonObject.put("id", "can_share")
        jsonObject.put("save", 1)
        jsonObject.put("to", "_all_")
        jsonObject.put("name", "can_share")

        val jsonBody = JSONObject()
        jsonBody.put("role", role)
        jsonObject.put("body", jsonBody)
        RxBus.send(SocketEventData("pub-msg", jsonObject))

    }

    /**
     * 批量申请替换屏幕
     */
    fun canReplaceShare(role: String) {
        logger.debug("can_replace_share")
        val jsonObject = JSONObject()
        jsonObject.put("id", "can_replace_share")
        jsonObject.put("save", 1)
        jsonObject.put("to", "_all_")
        jsonObject.put("name", "can_replace_share")

        val jsonBody = JSONObject()
        jsonBody.put("role", role)
        jsonObject.put("body", jsonBody)
        RxBus.send(SocketEventData("pub-msg", jsonObject))
    }

    /**
     * 设备控制(中控)
     * @param peerName 用户id
     * @param type 开、关
     * @param deviceId 设备ID
     * @param open  true,表示开 ,false表示关
     */
    fun deviceControl(peerName: String, type: String, deviceId: String, open: Boolean) {
        logger.debug("deviceControl")
        val jsonObject = JSONObject()
        // The id is the number 1 on every call and save is 0. The message goes to the single peer
        // named by peerName rather than to a broadcast address.
        jsonObject.put("id", 1)
        jsonObject.put("save", 0)
        jsonObject.put("to", peerName)
        jsonObject.put("name", "deviceControl")

        val jsonBody = JSONObject()
        jsonBody.put("type", type)
        jsonBody.put("deviceId", deviceId)
        jsonBody.put("open", open)
        jsonObject.put("body", jsonBody)
        RxBus.send(SocketEventData("pub-msg", jsonObject))

    }

    /**
     * 切换会议布局
     * @param layout
     */
    fun changeLayout(layout: String) {
        logger.debug("layout")
        val jsonObject = JSONObject()
        jsonObject.put("id", "layout")
        jsonObject.put("save", 1)
        jsonObject.put("to", "_all_")
        jsonObject.put("name", "layout")

        val jsonBody = JSONObject()
        jsonBody.put("layout", layout)
        jsonObject.put("body", jsonBody)
        RxBus.send(SocketEventData("pub-msg", jsonObject))

    }

    /**
     * 设备广播
     * @param peerName 用户id
     * @param producerId  音频、视频 producerId
     * @param deviceId 摄像头、麦克风ID
     * @param broadcast 是否广播
     */
    fun broadcast(peerName: String, producerId: String, deviceId: String, broadcast: Boolean) {
        logger.debug("broadcast")

        val jsonObject = JSONObject()
        // Uses set-producer-data rather than pub-msg, so there is no id or name. producerId and
        // deviceId sit at the top level beside target, and only the broadcast flag goes under
        // data.
        jsonObject.put("to", "_all_and_sender_")
        jsonObject.put("target", peerName)
        jsonObject.put("producerId", producerId)
        jsonObject.put("deviceId", deviceId)

        val jsonData = JSONObject()
        jsonData.put("broadcast", broadcast)

        jsonObject.put("data", jsonData)
        RxBus.send(SocketEventData("set-producer-data", jsonObject))
    }

    /**
     * 设备信息状态
     * @param peerName 用户id
     * @param deviceId 摄像头、麦克风ID，为空时不发送
     * @param isBroadcast 是否广播
     */
    fun deviceStatus(peerName: String, deviceId: String, isBroadcast: Boolean) {
        logger.debug("deviceStatus")
        val jsonObject = JSONObject()
        // The id here is the string "1", while deviceControl puts the number 1, and no save field
        // is put.
        jsonObject.put("id", "1")
        jsonObject.put("to", peerName)
        jsonObject.put("name", "deviceStatus")

        val jsonBody = JSONObject()
        // An empty deviceId only omits that key, and the message is still sent. For example,
        // deviceStatus("p1", "", true) yields the body {"broadcast":true}.
        if (deviceId.isNotEmpty()) {
            jsonBody.put("deviceId", deviceId)
        }
        jsonBody.put("broadcast", isBroadcast)
        jsonObject.put("body", jsonBody)
        RxBus.send(SocketEventData("pub-msg", jsonObject))
    }

    /**
     * 历史会议
     */
    fun serverHistory() {
        logger.debug("server_history")
        // The only request here with no payload, because the JSON argument is null.
        RxBus.send(SocketEventData("server-history", null))
    }

    /**
     * 会议聊天
     * @param msg
     * @param to 如果针对个人就不是ALL
     */
    fun sendChatMessage(msg: ChatMessage, to: String?) {
        logger.debug("sendChatMessage")
        val jsonObject = JSONObject()
        // Chat ids are the text "chat:" followed by the result of Utils.randomNumber(), so each
        // chat message gets its own id.
        jsonObject.put("id", "chat:${Utils.randomNumber()}")
        jsonObject.put("save", 0)
        // A null to falls back to "_all_"; any other value is passed through as the single
        // recipient.
        jsonObject.put("to", to ?: "_all_")
        jsonObject.put("name", "chat")

        val jsonBody = JSONObject()
        jsonBody.put("type", msg.type)
        jsonBody.put("text", msg.text)
        // time is stamped at send time rather than taken from msg. If any of msg's fields are
        // null, org.json leaves those keys out of the body.
        jsonBody.put("time", System.currentTimeMillis())
        jsonBody.put("name", msg.name)
        jsonBody.put("sender", msg.sender)
        jsonBody.put("picture", msg.picture)

        jsonObject.put("body", jsonBody)

        RxBus.send(SocketEventData("pub-msg", jsonObject))
    }


    /**
     * 发送语音识别内容
     */
    fun sendSpeechRecognitionContent(confId: String, nickname: String, srcLanCode: String, srcText: String) {
        logger.debug("sendSpeechRecognitionContent confId = $confId nickname = $nickname srcLanCode = $srcLanCode srcText = srcText ")
        // Empty recognised text ends the call before anything is built or sent.
        if (srcText.isEmpty()) return

        val jsonObject = JSONObject()
        try {
            // id and cap_id each read the clock separately, so they can differ by a millisecond.
            jsonObject.put("id", System.currentTimeMillis())
            jsonObject.put("save", 0)
            jsonObject.put("to", "_all_")
            jsonObject.put("name", "Recognizer")
            val jsonBody = JSONObject()
            jsonBody.put("cap_id", System.currentTimeMillis())
            // conf_id must parse as a Long, so "1024" becomes 1024. A non-numeric confId throws
            // NumberFormatException, which the catch below handles.
            jsonBody.put("conf_id", confId.toLong())
            jsonBody.put("nickname", nickname)
            jsonBody.put("srcLanCode", srcLanCode)
            jsonBody.put("srcText", srcText)
            jsonObject.put("body", jsonBody)

        } catch (e: Exception) {
            logger.error("sendSpeechRecognitionContent " + e.message)
            e.printStackTrace()
        }
        RxBus.send(SocketEventData("pub-msg", jsonObject))
    }

    /**
     * 开启多语种同传
     */
    fun openMultilingualSimultaneousInterpreting() {
        logger.debug("openMultilingualSimultaneousInterpreting")
        val jsonObject = JSONObject()
        // Opening and closing share the id and name "multSiminterpreting". Opening publishes with
        // save 1, closing deletes with save 0, and neither has a body.
        jsonObject.put("id", "multSiminterpreting")
        jsonObject.put("save", 1)
        jsonObject.put("to", "_all_")
        jsonObject.put("name", "multSiminterpreting")
        RxBus.send(SocketEventData("pub-msg", jsonObject))
    }

    /**
     * 关闭多语种同传
     */
    fun closeMultilingualSimultaneousInterpreting() {
        logger.debug("closeMultilingualSimultaneousInterpreting")
        val jsonObject = JSONObject()
        jsonObject.put("id", "multSiminterpreting")
        jsonObject.put("save", 0)
        jsonObject.put("to", "_all_")
        jsonObject.put("name", "multSiminterpreting")
        // Uses the same id and name as the open call, so this del-msg targets that published
        // message.
        RxBus.send(SocketEventData("del-msg", jsonObject))
    }

    /**
     * 开启中文速记
     */
    @Throws(JSONException::class)
    fun openChineseShorthand() {
        logger.debug("openMultilingualSimultaneousInterpreting")
        val jsonObject = JSONObject()
        // Same publish and delete pairing as multSiminterpreting, under the id and name
        // "chineseShorthand".
        jsonObject.put("id", "chineseShorthand")
        jsonObject.put("save", 1)
        jsonObject.put("to", "_all_")
        jsonObject.put("name", "chineseShorthand")
        RxBus.send(SocketEventData("pub-msg", jsonObject))
    }

    /**
     * 关闭中文速记
     */
    @Throws(JSONException::class)
    fun closeChineseShorthand() {
        logger.debug("closeMultilingualSimultaneousInterpreting")
        val jsonObject = JSONObject()
        jsonObject.put("id", "chineseShorthand")
        jsonObject.put("save", 0)
        jsonObject.put("to", "_all_")
        jsonObject.put("name", "chineseShorthand")
        // Deletes the "chineseShorthand" message with save 0, mirroring openChineseShorthand.
        RxBus.send(SocketEventData("del-msg", jsonObject))
    }

    /**
     * 举手
     * @param peerId 用户id，为空时不发送
     * @param state 1表示举手，其他表示放下
     */
    fun raiseHand(peerId: String?, state: Int) {
        // A null peerId returns before anything is logged or sent.
        if (peerId == null) return
        logger.debug("raiseHand  peerId: $peerId")
        val jsonObject = JSONObject()
        jsonObject.put("to", "_all_and_sender_")
        jsonObject.put("target", peerId)

        val JsonPeer = JSONObject()
        JsonPeer.put("type", "raise-hand")
        // state is reduced to a boolean. Only 1 gives true, so 0, 2 or -1 all give false.
        JsonPeer.put("raiseHandState", state == 1)
        // ts records the moment of the call on this device's clock.
        JsonPeer.put("ts", System.currentTimeMillis())
        jsonObject.put("data", JsonPeer)

        RxBus.send(SocketEventData("set-peer-data", jsonObject, "raiseHand"))
    }

    /**
     * 选择焦点视频
     */
    @Throws(JSONException::class)
    fun selectFocusVideo(peerId: String, deviceId: String, producerId: String, consumerId: String) {
        // selectFocusVideo and setFocusVideo build identical payloads. Both use id and name
        // "focusVideo" with save 1 and the four ids in the body, and both publish to
        // "_all_and_sender_".
        logger.debug("setFocusVideo")
        val jsonObject = JSONObject()
        jsonObject.put("id", "focusVideo")
        jsonObject.put("save", 1)
        jsonObject.put("to", "_all_and_sender_")
        jsonObject.put("name", "focusVideo")

        val bodyJSONObject = JSONObject()
        bodyJSONObject.put("peerId", peerId)
        bodyJSONObject.put("deviceId", deviceId)
        bodyJSONObject.put("producerId", producerId)
        bodyJSONObject.put("consumerId", consumerId)
        jsonObject.put("body", bodyJSONObject)
        RxBus.send(SocketEventData("pub-msg", jsonObject))
    }

    /**
     * 设置焦点视频
     */
    fun setFocusVideo(peerId: String, deviceId: String, producerId: String, consumerId: String) {
        logger.debug("setFocusVideo")
        val jsonObject = JSONObject()
        jsonObject.put("id", "focusVideo")
        jsonObject.put("save", 1)
        jsonObject.put("to", "_all_and_sender_")
        jsonObject.put("name", "focusVideo")

        val bodyJSONObject = JSONObject()
        bodyJSONObject.put("peerId", peerId)
        bodyJSONObject.put("deviceId", deviceId)
        bodyJSONObject.put("producerId", producerId)
        bodyJSONObject.put("consumerId", consumerId)
        jsonObject.put("body", bodyJSONObject)
        RxBus.send(SocketEventData("pub-msg", jsonObject))
    }

    /**
     * 取消焦点视频
     */
    fun cancelFocusVideo() {
        logger.debug("cancelFocusVideo")
        val jsonObject = JSONObject()
        // Deletes the "focusVideo" message published by the two methods above. It puts no save
        // field and no body.
        jsonObject.put("id", "focusVideo")
        jsonObject.put("to", "_all_and_sender_")
        jsonObject.put("name", "focusVideo")
        RxBus.send(SocketEventData("del-msg", jsonObject))
    }
}

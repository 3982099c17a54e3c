/*
 * Models one socket event as an event_type string, a nullable untyped data payload and an action
 * that defaults to empty; the companion holds string constants for a request value and the event
 * kinds its comments describe.
 */
package com.fenronix.media.handlers.dcenter.bean

/**
 * As a data class with var properties, equality and hash follow current values, so mutating an
 * instance held in a hash set breaks lookup.
 */
data class SocketEventData(var event_type: String, var data: Any?, var action: String = "") {

    companion object {
        const val REQUEST = "request"

        const val TYPE_ROOM_DATA = ""

        /**
         * 用户音视频状态变更
         */
        const val TYPE_PRODUCER_DATA_CHANGE = "producer-data-changed"

        /**
         * 用户数据状态变更
         */
        const val TYPE_PEER_DATA_CHANGE = "peer-data-changed"

        /**
         * 上报房间数
         */
        const val TYPE_SERVER_HISTORY = "server-history"

        const val TYPE_USER_DATA = ""

        /**
         * 聊天信息到达
         */
        const val TYPE_PUB_MSG = "pub-msg"

        /**
         * 删除聊天信息变更到达
         */
        const val TYPE_DEL_MSG = "del-msg"
        /**
         * 查询远程设置数据
         */
        const val TYPE_SET_PEER_DATA = "set-peer-data"

        /**
         * 下发远程控制设置数据
         */
        const val TYPE_SET_PRODUCER_DATA = "set-producer-data"

        /**
         * 服务器通知关闭consumer
         */
        const val TYPE_CL_CLOSE = "cl-closed"

    }
}

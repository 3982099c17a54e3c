/*
 * Holds one shared chat history and an unread counter; the instance is created on first get(), and
 * clear() empties both.
 */
package com.fenronix.khbuilib.chat

import com.fenronix.media.handlers.dcenter.bean.ChatEventData

class ChatData private constructor() {

    val chatMsgList by lazy { arrayListOf<ChatEventData>() }
    fun clear() {
        unReadNum = 0
        chatMsgList.clear()
    }

    companion object {
        private var instance: ChatData? = null
        /**
         * Lives on the companion, so there is one count for the whole process whichever instance
         * is in use.
         */
        var unReadNum = 0
        get() {
            return field
        }

        private fun setInstance(data: ChatData) {
            instance = data
        }

        private fun getInstance(): ChatData? {
            if (instance == null) {
                instance = ChatData()
            }
            return instance
        }

        @Synchronized
        fun get() = getInstance()!!
    }


}

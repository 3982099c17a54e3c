/*
 * Binds each chat entry to one row layout by showing exactly one of two bubbles. An entry whose id
 * matches the room's local user gets the right-hand bubble with text only. Any other entry gets
 * the left-hand bubble with sender name and text.
 */
package com.fenronix.khbuilib.chat

import android.view.View
import com.fenronix.media.createLogger
import android.widget.LinearLayout
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.fenronix.khbuilib.R
import com.fenronix.khbuilib.ui.ConfRoom
import com.fenronix.media.Logger
import com.fenronix.media.handlers.dcenter.bean.ChatEventData

class ChatListAdapter(datas: List<ChatEventData>) :
    BaseQuickAdapter<ChatEventData, BaseViewHolder>(R.layout.item_chat_msg, datas) {

    private val logger: Logger by lazy { createLogger() }

    override fun convert(helper: BaseViewHolder?, item: ChatEventData?) {
        val tvLeftMsg = helper?.getView<TextView>(R.id.left_msg)
        val tvLeftName = helper?.getView<TextView>(R.id.left_name)
        val llLeft = helper?.getView<LinearLayout>(R.id.left_layout)
        val tvRightMsg = helper?.getView<TextView>(R.id.right_msg)
        val llRight = helper?.getView<LinearLayout>(R.id.right_layout)


        // If both ids are null, for example a null item and no local user, the comparison is true
        // and the right branch runs.
        if (item?.id == ConfRoom.getInstance().localUser?.id) {
            llLeft?.visibility = View.GONE
            llRight?.visibility = View.VISIBLE
            tvRightMsg?.text = item?.data?.text
        } else {
            llLeft?.visibility = View.VISIBLE
            llRight?.visibility = View.GONE
            tvLeftMsg?.text = item?.data?.text
            // Calling toString() on a null name gives the text "null", not an empty label.
            tvLeftName?.text = item?.data?.name.toString()
        }

    }




}

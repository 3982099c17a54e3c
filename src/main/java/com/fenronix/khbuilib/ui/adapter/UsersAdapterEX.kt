/*
 * Binds the same user and property rows as UsersAdapter, but user rows show only the nickname,
 * with no media icons, and use the base adapter's expand support. Property rows act as toggles: a
 * tap resumes a paused consumer or pauses a running one, reports "open" or "close" to
 * mUserItemClickListener, and rebinds the row. Here the icon follows the consumer's paused state,
 * so it stays in step with each toggle.
 */
package com.fenronix.khbuilib.ui.adapter

import android.view.View
import android.widget.TextView

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.fenronix.khbuilib.R
import com.fenronix.khbuilib.ui.bean.Property
import com.fenronix.khbuilib.ui.bean.User
import com.fenronix.media.Consumer
import com.google.gson.JsonObject

/**
 * Expandable variant: tapping a user row expands or collapses its property rows.
 */
class UsersAdapterEX(datas: List<MultiItemEntity>) : BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(datas) {
    init {
        addItemType(TYPE_USER, R.layout.item_user_list_user)
        addItemType(TYPE_PROPERTY, R.layout.item_user_list_property)
    }

    /**
     * Receives the consumer and "open" or "close" after each property toggle; when it is null, the
     * toggle still happens.
     */
    var mUserItemClickListener: OnUserItemClickListener? = null


    override fun convert(helper: BaseViewHolder?, item: MultiItemEntity?) {
        when (helper?.itemViewType) {
            TYPE_USER -> {
                item as User
                val peer = item.peer
                helper.setText(R.id.mUserName, peer?.iNickname)
                helper.itemView.setOnClickListener {
                    // The position is read when the tap happens, not when the row is bound,
                    // because expanding or collapsing rows above shifts positions after binding.
                    val pos = helper.adapterPosition
                    // The User's own isExpanded flag chooses the direction, so a tap on an
                    // expanded row collapses it and a tap on a collapsed row expands it.
                    if (item.isExpanded) {
                        collapse(pos)
                    } else {
                        expand(pos)
                    }
                }
            }
            TYPE_PROPERTY -> {
                item as Property
                helper.setText(R.id.mCamera, item.name)
                val cConsumer = item.consumer
                val view = helper.getView<TextView>(R.id.mCamera)
                setTextViewDrawable(cConsumer, view)
                helper.itemView.setOnClickListener {
                    if (item.consumer != null) {
                        // Closed consumers are ignored; otherwise the tap flips a paused consumer
                        // to resumed or a running one to paused.
                        if (!item.consumer?.closed!!) {
                            if (item.consumer?.paused()!!) {
                                item.consumer?.resume(JsonObject())
                                mUserItemClickListener?.onClick(item.consumer, "open")
                                setTextViewDrawable(item.consumer, it)
                            } else {
                                item.consumer?.pause(JsonObject())
                                mUserItemClickListener?.onClick(item.consumer, "close")
                                setTextViewDrawable(item.consumer, it)
                            }
                        }
                    }
                    // Runs even when nothing was toggled; the rebind calls convert, which redraws
                    // the icon on R.id.mCamera from the new paused state.
                    notifyItemChanged(helper.adapterPosition)
                }
            }
        }
    }


    /**
     * Picks one of four icons from kind and paused(); for example, an unpaused audio consumer gets
     * userlist_sound_opened and a paused video consumer gets userlist_video_no_opened.
     */
    private fun setTextViewDrawable(cConsumer: Consumer?, textView: View) {
        if (cConsumer != null && textView is TextView) {
            val rightDrawable =
                    if (!cConsumer.paused()) {
                        if (cConsumer?.kind == "video") {
                            mContext.resources.getDrawable(R.mipmap.userlist_video_opened)
                        } else {
                            mContext.resources.getDrawable(R.mipmap.userlist_sound_opened)
                        }
                    } else {
                        if (cConsumer?.kind == "video")
                            mContext.resources.getDrawable(R.mipmap.userlist_video_no_opened)
                        else
                            mContext.resources.getDrawable(R.mipmap.userlist_sound_no_opened)
                    }
            // Compound drawables need bounds to be drawn; these give a 59 by 59 pixel square.
            rightDrawable.setBounds(1, 1, 60, 60)
            textView.setCompoundDrawables(null, null, rightDrawable, null)
        }
    }

    companion object {
        const val TYPE_USER = 0
        const val TYPE_PROPERTY = 1
    }
}

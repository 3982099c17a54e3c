/*
 * Binds a flat list of user rows and property rows into a multi-type RecyclerView list, choosing
 * each row's layout from the item's type constant. User rows show the peer's nickname with one
 * icon each for its first video and first audio consumer, and pass taps on those icons to the base
 * adapter's child-click listener. Property rows act as toggles: a tap pauses or resumes their
 * consumer, tells mUserItemClickListener "open" or "close", and rebinds the row so the icon is
 * redrawn.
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

class UsersAdapter(datas: List<MultiItemEntity>) : BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(datas) {
    /**
     * convert relies on itemViewType matching these constants, so a new row type needs both an
     * entry here and a branch in convert.
     */
    init {
        addItemType(TYPE_USER, R.layout.item_user_list_user)
        addItemType(TYPE_PROPERTY, R.layout.item_user_list_property)
    }

    /**
     * Set by the host to receive the consumer and "open" or "close" after a property row toggles
     * it; when it is null, taps still toggle but nobody is told.
     */
    var mUserItemClickListener: OnUserItemClickListener? = null
    override fun convert(helper: BaseViewHolder?, item: MultiItemEntity?) {
        when (helper?.itemViewType) {
            TYPE_USER -> {
                item as User
                val peer = item.peer
                helper.setText(R.id.mUserName, peer?.iNickname)
                val micView = helper.getView<TextView>(R.id.mIMMIC)
                val videoView = helper.getView<TextView>(R.id.mIMCamera)

                val consumers = peer?.consumers()
                // find returns the first match, so with two video consumers only the first sets
                // the camera icon; with none, setTextViewDrawable does nothing and the icon is
                // left as it was.
                val videoConsumer = consumers?.find { it.kind == "video" }
                val audioConsumer = consumers?.find { it.kind == "audio" }
                setTextViewDrawable(videoConsumer, videoView)
                setTextViewDrawable(audioConsumer, micView)
                // These child clicks go to the base adapter's item-child click listener, not to
                // mUserItemClickListener.
                helper.addOnClickListener(R.id.mIMCamera, R.id.mIMMIC)
            }
            TYPE_PROPERTY -> {
                item as Property
                helper.setText(R.id.mCamera, item.name)
                val cConsumer = item.consumer
                val view = helper.getView<TextView>(R.id.mCamera)
                setTextViewDrawable(cConsumer, view)
                // A closed consumer is left alone; a paused one is resumed and any other is
                // paused.
                helper.itemView.setOnClickListener {
                    if (item.consumer != null) {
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
                    // Rebinding runs convert again, which redraws the icon on R.id.mCamera; the
                    // direct setTextViewDrawable calls above act only when the row view itself is
                    // a TextView.
                    notifyItemChanged(helper.adapterPosition)
                }
            }
        }
    }


    fun setTextViewDrawable(cConsumer: Consumer?, textView: View) {
        if (cConsumer != null && textView is TextView) {
            // The icon follows isMediaUIOpen rather than paused(): the video kind gets a camera
            // image and any other kind the sound image, each in an opened or not-opened form.
            val rightDrawable = if (!cConsumer.isMediaUIOpen) if (cConsumer?.kind == "video") mContext.resources.getDrawable(R.mipmap.userlist_video_no_opened) else mContext.resources.getDrawable(R.mipmap.userlist_sound_no_opened) else if (cConsumer?.kind == "video") mContext.resources.getDrawable(R.mipmap.userlist_video_opened) else mContext.resources.getDrawable(R.mipmap.userlist_sound_opened)
            // setCompoundDrawables draws nothing without bounds; 1 to 60 on both axes gives a 59
            // by 59 pixel icon.
            rightDrawable.setBounds(1, 1, 60, 60)
            textView.setCompoundDrawables(null, null, rightDrawable, null)
        }
    }

    companion object {
        const val TYPE_USER = 0
        const val TYPE_PROPERTY = 1
    }
}

/*
 * Fills one participant row with the nickname and mobile number. When zx_avatar is non-empty the
 * avatar is loaded asynchronously through MyManager's image manager; otherwise the bundled
 * head_human drawable is shown.
 */
package com.android.meeting.adapter

import android.text.TextUtils
import android.widget.TextView

import com.android.app.ui.view.CircleImageView
import com.android.custom.MyManager
import com.android.meeting.beans.MeetingInfo.ZxlistBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jalravel.umsapp.aphone.appid213.R

class UsersAdapter : BaseQuickAdapter<ZxlistBean, BaseViewHolder> {
    /**
     * data must be a MutableList or null, or the cast throws.
     */
    constructor(layoutResId: Int, data: List<ZxlistBean>?) : super(layoutResId, data as MutableList<ZxlistBean>?)

    override fun convert(helper: BaseViewHolder, item: ZxlistBean?) {
        val userName: TextView = helper.getView(R.id.userName)
        val phoneNub: TextView = helper.getView(R.id.userPhone)
        val iv_user_icon: CircleImageView = helper.getView(R.id.iv_user_icon)
        userName.text = item?.nickname
        phoneNub.text = item?.mobile
        // item must be non-null here, or !! throws. The else branch also resets the avatar of a
        // reused row to the default image.
        if (!TextUtils.isEmpty(item!!.zx_avatar)) {
            MyManager.getAsyncImageManager().loadImage(item.zx_avatar, iv_user_icon)
        } else {
            iv_user_icon.setImageResource(R.drawable.head_human)
        }
    }
}

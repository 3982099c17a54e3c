package com.fenronix.khbuilib.ui.bean

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.fenronix.khbuilib.ui.adapter.UsersAdapter
import com.fenronix.media.Peer

/**
 * A participant row of the expandable user list; its devices follow as Property rows.
 */
class User(var peer: Peer?) : MultiItemEntity {
    var isExpanded = false
    val name: String get() = peer?.iNickname ?: ""

    override fun getItemType(): Int = UsersAdapter.TYPE_USER
}

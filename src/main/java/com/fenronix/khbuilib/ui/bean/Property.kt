package com.fenronix.khbuilib.ui.bean

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.fenronix.khbuilib.ui.adapter.UsersAdapter
import com.fenronix.media.Consumer
import com.fenronix.media.Peer

/**
 * One device (a consumed track) of a participant, shown under the participant's row.
 */
class Property(var peer: Peer?, var consumer: Consumer?) : MultiItemEntity {
    val name: String get() = consumer?.appData?.deviceName?.takeIf { it.isNotEmpty() } ?: consumer?.kind ?: ""

    override fun getItemType(): Int = UsersAdapter.TYPE_PROPERTY
}

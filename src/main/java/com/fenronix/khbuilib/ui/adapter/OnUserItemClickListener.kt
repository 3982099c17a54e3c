package com.fenronix.khbuilib.ui.adapter

import android.view.View
import com.fenronix.media.IUser

/**
 * A row of a user list was tapped. The adapters report the tapped data with an extra word
 * ("open"/"close" for a device); the meeting's user list reports the row's user.
 */
interface OnUserItemClickListener {
    fun onClick(data: Any?, extras: String) {}

    fun onClick(itemView: View, position: Int, item: IUser?) {}
}

package com.fenronix.khbuilib.ui.view.recyclerview.adapter

import com.fenronix.media.IContent
import com.fenronix.media.IUser

/**
 * A gallery tile: a user and the video shown for it (null when the user has none), marked while
 * the user is the active speaker.
 */
class VideoDisplayItem(user: IUser?, content: IContent?) {
    var mUser: IUser? = user
    var mIContent: IContent? = content
    var mIsActive = false
}

package com.fenronix.khbuilib.ui.bean

import com.fenronix.media.IContent
import com.fenronix.media.IUser

/**
 * A video tile: the track shown (null for a user without video) and its user.
 */
class VideoItem(var iContent: IContent?) {
    var user: IUser? = iContent?.user()
}

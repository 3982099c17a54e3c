package com.fenronix.khbuilib.ui.wm

import android.view.View
import com.fenronix.media.IContent
import com.fenronix.media.IUser
import com.fenronix.media.handlers.dcenter.bean.FocusVideoInfo

/**
 * One layout of the meeting's video area (active speaker, gallery), driven by VideoModeManager.
 */
interface KHBVideoView {
    fun view(): View

    /** rebuild from all users and the open videos */
    fun switch_(users: HashMap<String, IUser>, datas: ArrayList<IContent>)

    fun userJoin(user: IUser?)

    fun userLeave(user: IUser?)

    fun dealWithContent(content: IContent?, isOpen: Boolean, isJoin: Boolean)

    fun removeContent(content: IContent?)

    fun onActiveSpeaker(activeSpeaker: IUser?)

    fun getActiveSpeaker(): IUser?

    fun focusVideo(focusVideoInfo: FocusVideoInfo?, video: IContent?)

    fun refreshUI()

    fun isBack(isBack: Boolean)

    fun setOnLocalClickListener(listener: LocalClickListener?)

    fun setToolMenuState(isShow: Boolean)

    fun clear()
}

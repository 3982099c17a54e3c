package com.fenronix.media.handlers.dcenter.bean

import com.fenronix.media.PeerDevice

/**
 * peer-data-changed: what changed in the data of the peer target.
 */
data class UserData(var target: String = "", var data: Data? = null, var focusData: FocusData? = null) {
    data class Data(
        var host: String = "",
        var share: String = "",
        var videoList: List<PeerDevice>? = null,
        var raiseHandState: Boolean? = null
    )
}

/** the pinned videos */
data class FocusData(var focus: List<FocusVideoInfo>? = null)

data class FocusVideoInfo(var peerId: String?, var producerId: String?, var consumerId: String?, var deviceId: String?)

/** a change in a peer's data for the screen; type: host, share, video_list, focus or hand_state */
data class PeerDataChangeEventData(var type: String, var data: UserData)

/** the current room, as the server reports it */
class RoomData

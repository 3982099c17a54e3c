package com.fenronix.media.handlers.dcenter.bean

/**
 * producer-data-changed: a producer of target was set to broadcast or made the main device.
 * instructType (broadcast, mainDevice or none) is set from which keys data holds.
 */
data class ProducerChangeData(
    var target: String = "",
    var producerId: String = "",
    var deviceId: String = "",
    var data: Data? = null
) {
    data class Data(var broadcast: Boolean? = null, var mainDevice: Boolean? = null)

    var instructType: String = "none"
}

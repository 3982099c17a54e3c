/*
 * Holds per-consumer metadata in mutable fields whose defaults are empty strings, false flags and
 * audio enabled.
 */
package com.fenronix.media

import com.fenronix.media.v3.AppData

class ConsumerAppData(
    var deviceId: String = "",
    var deviceName: String = "",
    var broadcast: Boolean = false,
    var mainDevice:Boolean = false,
    var audioIsEnable:Boolean=true,
    var source:String="",
    var type: String = "",
    var consumerSource: String = ""
): AppData()

package com.fenronix.media.v3

import com.fenronix.media.ConsumerAppData
import com.fenronix.media.utils.VideoConfig
import org.webrtc.MediaStreamTrack

/*
 * What the transport queues and what it sends the server.
 */

class ProduceOptions(
    val track: MediaStreamTrack,
    val encodings: List<RtpEncoding>?,
    val codecOptions: CodecOptions?,
    val appData: ConsumerAppData?,
    val paused: Boolean
)

class ConsumeOptions(
    val id: String,
    val produceId: String,
    val kind: String,
    val rtpParameters: RTCRtpParameters,
    val appData: ConsumerAppData,
    val isPaused: Boolean
)

/** body of the "produce" request */
class CreateProducerRequest {
    var transportId: String? = null
    var kind: String? = null
    var rtpParameters: RTCRtpParameters? = null
    var appData: AppData? = null
    var paused: Boolean = false
}

/** the server's answer to "produce"; localId is the handler's */
class ProduceNetResult(var id: String = "", var localId: String = "")

/** bus event: the video resolution changed, so the simulcast bitrates follow */
class EventEncodingsChange(val videoConfig: VideoConfig)

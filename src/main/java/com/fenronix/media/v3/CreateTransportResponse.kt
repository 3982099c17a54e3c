package com.fenronix.media.v3

/**
 * 创建 Transport 的响应
 */
class CreateTransportResponse(
    var id: String,
    iceParameters: RTCIceParameters = RTCIceParameters(),
    iceCandidates: List<RTCIceCandidateDictionary> = arrayListOf(),
    dtlsParameters: RTCDtlsParameters = RTCDtlsParameters()
) : TransportRemoteIceParameters(iceParameters, iceCandidates, dtlsParameters)

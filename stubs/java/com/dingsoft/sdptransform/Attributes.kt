// Stand-in for the sdptransform library (com.dingsoft.sdptransform): the value classes of one SDP line each.
// Kotlin data classes, because the callers build some of them with named arguments and copy().
package com.dingsoft.sdptransform

class MediaAttributes {
    data class Rtp(var payload: Int, var codec: String, var rate: Int?, var encoding: String? = null)
    data class Fmtp(var payload: Int, var config: String)
    /** subtype is "" when the line has none */
    data class RtcpFb(var payload: String, var type: String, var subtype: String = "")
    data class Ssrc(var id: Long, var attribute: String, var value: String?)
    data class SsrcGroup(var semantics: String, var ssrcs: String)
    data class Rid(var id: String, var direction: String, var params: String? = null)
    data class Simulcast(var dir1: String, var list1: String, var dir2: String? = null, var list2: String? = null)
    data class Simulcast_03(var value: String)
    data class Candidate(var foundation: String, var component: Int, var transport: String, var priority: Long,
                         var ip: String, var port: Int, var type: String, var raddr: String? = null,
                         var rport: Int? = null, var tcptype: String? = null, var generation: Int? = null,
                         var networkId: Int? = null, var networkCost: Int? = null)
}

class SessionAttributes {
    data class Group(var type: String, var mids: String)
    data class MsidSemantic(var semantic: String, var token: String?)
}

class SharedAttributes {
    data class Ext(var value: Int, var direction: String?, var uri: String, var config: String? = null)
    data class Fingerprint(var type: String, var hash: String)
}

class SharedDescriptionFields {
    data class Connection(var version: Int, var ip: String)
}

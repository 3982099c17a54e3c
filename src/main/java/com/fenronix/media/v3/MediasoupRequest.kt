/*
 * Request message with a method name, optional target and untyped payload.
 */
package com.fenronix.media.v3

open class MediasoupRequest(var method : String , var target : String?) {
    var data : Any?= null
    constructor() : this("",null)
}

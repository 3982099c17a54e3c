/*
 * Holds a device identifier and display name; the no-arg constructor uses empty strings.
 */
package com.fenronix.media.v3

class PeerDevice(var deviceId : String , var deviceName : String) {

    constructor () :this("","")
}

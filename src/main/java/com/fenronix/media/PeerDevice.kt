/*
 * Holds a device id and a device name, both empty by default.
 */
package com.fenronix.media

class PeerDevice(var deviceId: String = "", var deviceName: String = "")

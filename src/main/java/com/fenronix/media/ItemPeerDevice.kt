package com.fenronix.media

/**
 * One device row under its user in the participant list.
 */
class ItemPeerDevice(val device: PeerDevice, val user: IUser)

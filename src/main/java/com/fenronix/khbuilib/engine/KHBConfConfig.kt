/*
 * Holds the settings for one conference session and carries them between Android components as a
 * Parcelable. writeToParcel flattens every field in a fixed order, and the CREATOR companion
 * rebuilds an instance by reading the fields back in that same order through the primary
 * constructor. Two secondary constructors offer shorter argument lists and always pass false for
 * isDisableAEC.
 */
package com.fenronix.khbuilib.engine

import android.os.Parcel
import android.os.Parcelable

import com.fenronix.khbuilib.ui.bean.ConfExtraData

/**
 * All properties are mutable and have defaults, so an empty instance can be built and filled in
 * later; activityFlags starts at -999999999 unless a value is passed.
 */
class KHBConfConfig(
    var server: String = "",
    var userId: String = "",
    var imAccount: String = "",
    var userToken: String = "",
    var docServer: String = "",
    var language: String = "",
    var nickname: String = "",
    var peerId: String = "",
    var roomID: String = "",
    var isOpenCam: Boolean = false,
    var isOpenMic: Boolean = false,
    var isBackCam: Boolean = false,
    var isDisableAEC: Boolean = false,
    var extras: ConfExtraData = ConfExtraData(),
    var meetname: String = "",
    var yaoqinglianjie: String = "",
    var activityFlags: Int = -999999999

) : Parcelable {

    /**
     * Leaves activityFlags at its default. Here meetname and yaoqinglianjie come before extras,
     * unlike the primary constructor, so positional callers must keep this order.
     */
    constructor(
        server: String = "",
        userId: String = "",
        imAccount: String = "",
        userToken: String = "",
        docServer: String = "",
        language: String = "",
        nickname: String = "",
        peerId: String = "",
        roomID: String = "",
        isOpenCam: Boolean = false,
        isOpenMic: Boolean = false,
        isBackCam: Boolean = false,
        meetname: String = "",
        yaoqinglianjie: String = "",
        extras: ConfExtraData = ConfExtraData()
    ): this(server, userId, imAccount, userToken, docServer, language, nickname, peerId, roomID, isOpenCam, isOpenMic, isBackCam, false, extras, meetname, yaoqinglianjie)

    /**
     * Follows the primary order with isDisableAEC dropped and fixed to false.
     */
    constructor(
        server: String = "",
        userId: String = "",
        imAccount: String = "",
        userToken: String = "",
        docServer: String = "",
        language: String = "",
        nickname: String = "",
        peerId: String = "",
        roomID: String = "",
        isOpenCam: Boolean = false,
        isOpenMic: Boolean = false,
        isBackCam: Boolean = false,
        extras: ConfExtraData = ConfExtraData(),
        meetname: String = "",
        yaoqinglianjie: String = "",
        activityFlags: Int = -999999999
    ): this(server, userId, imAccount, userToken, docServer, language, nickname, peerId, roomID, isOpenCam, isOpenMic, isBackCam, false, extras, meetname, yaoqinglianjie, activityFlags)

    /**
     * Returning 0 declares that no file descriptors are written into the parcel.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The write order is the read contract: createFromParcel reads the same fields in this
     * sequence, so a field added, removed or moved on one side shifts every later value on the
     * other.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(this.server)
        parcel.writeString(this.userId)
        parcel.writeString(this.imAccount)
        parcel.writeString(this.userToken)
        parcel.writeString(this.docServer)
        parcel.writeString(this.language)
        parcel.writeString(this.nickname)
        parcel.writeString(this.peerId)
        parcel.writeString(this.roomID)
        // Booleans are written as 1 or 0, and the reader treats any non-zero Int as true.
        parcel.writeInt(if (this.isOpenCam) 1 else 0)
        parcel.writeInt(if (this.isOpenMic) 1 else 0)
        parcel.writeInt(if (this.isBackCam) 1 else 0)
        parcel.writeInt(if (this.isDisableAEC) 1 else 0)
        // extras is written inline, so ConfExtraData.CREATOR must read back exactly what this
        // writes before meetname is read.
        this.extras.writeToParcel(parcel, 0)
        parcel.writeString(this.meetname)
        parcel.writeString(this.yaoqinglianjie)
        parcel.writeInt(this.activityFlags)
    }

    companion object CREATOR : Parcelable.Creator<KHBConfConfig> {
        override fun createFromParcel(parcel: Parcel): KHBConfConfig {
            return KHBConfConfig(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                ConfExtraData.CREATOR.createFromParcel(parcel),
                parcel.readString(),
                parcel.readString(),
                parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<KHBConfConfig?> {
            return arrayOfNulls(size)
        }
    }
}

/*
 * Reports whether any listed platform codec has a name starting with "OMX.MS.", logging each name
 * and returning true at the first match, else false.
 */
package com.fenronix.media.utils

import android.media.MediaCodecInfo
import android.media.MediaCodecList

import com.fenronix.media.Logger

object CpuManager{
    private val logger = Logger("CpuManager")
    fun isForceSoft():Boolean {
        var force=false;
        //判断设备是否支持完全硬编和硬解
        var count=MediaCodecList.getCodecCount()
        for (i in 0 until count) {
            // An index whose info lookup throws IllegalArgumentException is skipped, so the scan
            // still covers the remaining codecs.
            try {
                var info: MediaCodecInfo? = MediaCodecList.getCodecInfoAt(i)
                logger.debug(info?.name.toString())
                var isForce = info?.name?.startsWith("OMX.MS.") ?: false
                if(isForce){
                    return isForce
                }
            } catch (e: IllegalArgumentException) {
            }

        }

        return force
    }


}

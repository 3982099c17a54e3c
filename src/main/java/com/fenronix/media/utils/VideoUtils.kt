/*
 * Offers preset VideoConfig values through one shared instance, each built on first read and then
 * cached. The R presets are landscape 16:9 sizes, while RS540, RS720 and RS1080 give their pairs
 * in swapped, portrait order.
 */
package com.fenronix.media.utils

import kotlin.LazyThreadSafetyMode

class VideoUtils {

    companion object {
        val instance by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            VideoUtils()
        }
    }

    private val TAG_R1080 = "R1080"
    private val TAG_R720 = "R720"
    private val TAG_R540 = "R540"

    private val TAG_R360 = "R360"

    private val TAG_R180 = "R180"

    private val TAG_R90 = "R90"

    val R1080 by lazy { VideoConfig(TAG_R1080, 1920, 1080, 20) }

    val RS1080 by lazy { VideoConfig(TAG_R1080, 1080, 1920, 3) }

    val RS540 by lazy { VideoConfig(TAG_R1080, 540, 960, 3) }

    val RS720 by lazy { VideoConfig(TAG_R720, 720, 1280, 3) }

    /**
     * RSL720 has the same size and tag as R720 and differs only in its last argument.
     */
    val RSL720 by lazy { VideoConfig(TAG_R720, 1280, 720, 3) }

    val R720 by lazy { VideoConfig(TAG_R720, 1280, 720, 20) }

    val R540 by lazy { VideoConfig(TAG_R540, 960, 540, 20) }

    val R360 by lazy { VideoConfig(TAG_R360, 640, 360, 20) }

    val R180 by lazy { VideoConfig(TAG_R180, 320, 180, 15) }

    val R90 by lazy { VideoConfig(TAG_R90, 160, 90, 15) }
}

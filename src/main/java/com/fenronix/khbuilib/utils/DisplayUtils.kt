/*
 * Converts dp to pixels and inserts dashes into room IDs for display.
 */
package com.fenronix.khbuilib.utils

import android.content.Context

object DisplayUtils {
    /**
     * dp和pixel转换
     * @param context
     * @param dp dp
     * @return pixel
     */
    fun dp2px(context: Context, dp: Float): Int {
        val scale: Float = context.resources.displayMetrics.density
        // Adding 0.5 before truncating rounds positive values to the nearest pixel: 3dp at density
        // 1.5 gives 4.5 + 0.5 = 5.
        return (dp * scale + 0.5f).toInt()
    }

    /**
     * A nine-character ID such as "123456789" becomes "123-456-789". An eleven-character ID splits
     * 3-4-4, and any other length returns an empty string.
     */
    fun wrapRoomID(roomId: String): String {
        val roomCharArr = roomId.toCharArray()
        var newRoomName = ""
        when (roomCharArr.size) {
            9, 10 -> {
                roomCharArr.forEachIndexed { index, c ->
                    if (index == 3 || index == 6)
                        newRoomName += "-"
                    newRoomName += c
                }
            }
            11 -> {
                roomCharArr.forEachIndexed { index, c ->
                    if (index == 3 || index == 7)
                        newRoomName += "-"
                    newRoomName += c
                }
            }
        }
        return newRoomName
    }
}

package com.fenronix.khbuilib.ui

import android.graphics.Color

/**
 * One row of the per-user operations sheet; rows are ordered by index.
 */
class OptItem(val content: String) {
    var index = 0
    var color = Color.BLACK
}

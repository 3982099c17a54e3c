package com.fenronix.khbuilib.ui.view.recyclerview.layoutmanager

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager

/**
 * The gallery's grid: spanCount tiles across the fixed direction, pages scroll along orientation.
 */
class MyGridLayoutManager(context: Context?, spanCount: Int, orientation: Int, reverseLayout: Boolean) :
    GridLayoutManager(context, spanCount, orientation, reverseLayout)

/*
 * A RecyclerView that forwards each configuration change to an optional
 * ConfigurationChangedListener once the base class has handled it. It also holds a
 * PagingScrollHelper reference for callers, which nothing here reads.
 */
package com.fenronix.khbuilib.ui.view.recyclerview.layoutmanager

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet

import androidx.recyclerview.widget.RecyclerView

class MyRecyclerView  @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null, defStyle: Int = 0) : RecyclerView(context!!, attrs, defStyle) {

    var pagingScrollHelper: PagingScrollHelper? = null
    var configurationChangedListener: ConfigurationChangedListener? = null

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Nothing is forwarded while no listener is set.
        configurationChangedListener?.onConfigurationChanged(newConfig)
    }

}

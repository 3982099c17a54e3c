/*
 * Forwards every child-view click from the gallery adapter to the owning GalleryView2's current
 * LocalClickListener, ignoring the adapter and position.
 */
package com.fenronix.khbuilib.ui.view

import android.view.View

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class GalleryView2ItemChildClickListener(private val owner: GalleryView2) :
    BaseQuickAdapter.OnItemChildClickListener {
    override fun onItemChildClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, position: Int) {
        owner.mLocalClickListener?.onClick(view)
    }

}

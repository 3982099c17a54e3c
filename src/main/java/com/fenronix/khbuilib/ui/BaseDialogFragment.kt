/*
 * Turns a dialog fragment into a full-screen, transparent sheet anchored at the bottom with a
 * slide animation style. The window is set up in onCreateView. Side padding comes from screen
 * width and orientation, set in onStart and again after each configuration change, and a click on
 * the root view dismisses the dialog.
 */
package com.fenronix.khbuilib.ui

import android.content.res.Configuration
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window

import com.fenronix.khbuilib.R

open class BaseDialogFragment : CompatBaseDialogFragment() {
    private fun configDialog() {
        // Relies on DialogFragment having created the dialog before onCreateView; requireDialog
        // throws otherwise.
        requireDialog().requestWindowFeature(Window.FEATURE_NO_TITLE)
        requireDialog().setCancelable(true)
        val window = requireDialog().window!!
        window.decorView.setPadding(0, 0, 0, 0)
        val lp = window.attributes
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT
        lp.gravity = Gravity.BOTTOM
        lp.windowAnimations = R.style.BottomDialogAnimation
        window.attributes = lp
        // A ColorDrawable with no color is fully transparent, so only the fragment's own view
        // shows.
        window.setBackgroundDrawable(ColorDrawable())
    }

    private fun getWidthByOrientation(): Int {
        val isLandscape = context?.resources?.configuration?.orientation == Configuration.ORIENTATION_LANDSCAPE
        return if (isLandscape) {
            val screenWidth = context?.resources?.displayMetrics?.widthPixels
            screenWidth?.div(2) ?: ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            ViewGroup.LayoutParams.MATCH_PARENT
        }

    }

    private fun getPaddingByOrientation(): Int {
        val isLandscape = context?.resources?.configuration?.orientation == Configuration.ORIENTATION_LANDSCAPE
        val screenWidth = context?.resources?.displayMetrics?.widthPixels
        // Landscape uses two sevenths of the width: 2400 px gives 2400/7=342, times 2 = 684 px per
        // side. Portrait uses a fortieth, so 1080 px gives 27 px, and with no context the padding
        // is 0.
        return if (isLandscape) screenWidth?.div(7)?.times(2) ?: 0 else screenWidth?.div(40) ?: 0
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        configDialog()
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onStart() {
        changePadding()
        // Only clicks that reach the root view, such as on its padding, dismiss; child views that
        // handle clicks keep them.
        view?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) = dismiss()
        })

        super.onStart()
    }

    private fun changePadding() {
        view?.setPadding(getPaddingByOrientation(), 0, getPaddingByOrientation(), 10)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        changePadding()
    }
}

/*
 * Ignores show() when this fragment is already added or the manager already holds a fragment with
 * the same tag, so repeated calls open one dialog.
 */
package com.fenronix.khbuilib.ui

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

open class CompatBaseDialogFragment : DialogFragment() {
    override fun show(manager: FragmentManager, tag: String?) {
        if (!isAdded && manager?.findFragmentByTag(tag) == null) {
            super.show(manager, tag);
        }
    }

}

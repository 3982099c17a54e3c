/*
 * Each call returns a new empty mutable list for the caller to fill.
 */
package com.fenronix.khbuilib.ui

internal object OptItemsProvider : () -> ArrayList<OptItem>{
    override operator fun invoke() : ArrayList<OptItem> {
        return arrayListOf()
    }
}

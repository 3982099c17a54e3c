/*
 * Each call returns a new empty list, so additions never carry across calls.
 */
package com.fenronix.khbuilib.ui

internal object OptYqItemsProvider : () -> ArrayList<OptItem>{
    override operator fun invoke() : ArrayList<OptItem> {
        return arrayListOf()
    }
}

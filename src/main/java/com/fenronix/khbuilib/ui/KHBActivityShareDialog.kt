/*
 * Supplies a new DialogShare each time it is invoked.
 */
package com.fenronix.khbuilib.ui

 internal object KHBActivityShareDialog : () -> DialogShare {
    override fun invoke(): DialogShare {
        return DialogShare()
    }
}

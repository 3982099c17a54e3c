package com.fenronix.khbuilib.ui

/**
 * Buttons of the full-screen state tip: "end" leaves the meeting, anything else retries.
 */
interface OnDialogFullStateTipsClickListener {
    fun onClick(tag: String) {
        if (tag == "end") onClickExit() else onClickRetry()
    }

    fun onClickExit()

    fun onClickRetry()
}

package com.fenronix.khbuilib.utils

interface OnHomePressedListener {
    fun onHomePressed()

    fun onHomeLongPressed()
}

package com.fenronix.khbuilib.ui

/**
 * The meeting screen that ActivityListenerImpl reports room events to.
 */
class KHBActivityListenerOwner(val activity: KHBActivity)

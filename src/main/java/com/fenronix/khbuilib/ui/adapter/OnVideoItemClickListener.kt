package com.fenronix.khbuilib.ui.adapter

/**
 * Listener type of VideoAdapter's tiles.
 */
interface OnVideoItemClickListener

package com.android.app.ui.fragment

/**
 * Network failure code, kept distinct from the 1000xx meeting codes below so handlers can tell
 * them apart.
 */
private const val NET_ERROR_CODE = 10000

/**
 * Meeting result codes are consecutive values 100001 to 100007; each must stay unique.
 */
private const val MEETING_LIST_ERROR_CODE = 100001
private const val MEETING_LOAD_SUCCESS = 100002
private const val MEETING_DELETE_ERROR = 100003
private const val MEETING_EMPTY_CODE = 100004
private const val MEETING_REFRESH_CODE = 100005
private const val MEETING_LOAD_END_CODE = 100006
private const val MEETING_DELETE_SUCCESS = 100007

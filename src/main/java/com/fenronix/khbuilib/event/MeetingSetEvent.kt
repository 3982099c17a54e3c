/*
 * Bundles a video configuration with share and type integers, and names the integer values in its
 * companion.
 */
package com.fenronix.khbuilib.event

import com.fenronix.media.utils.VideoConfig

data class MeetingSetEvent(var videoConfig: VideoConfig,var share:Int,var type:Int){
   companion object{
       const val TYPE_MEETING_DISPLAY = 0
       const val TYPE_MEETING_DEFINITION = 1
       const val TYPE_MEETING_SHARE = 2
       /**
        * The share values reuse 1 and 0, which are also meeting type values, so compare each field
        * only against its own group.
        */
       const val TYPE_SHARE_SCREEN= 1
       const val TYPE_SHARE_WHITE_BOARD= 0
   }
}

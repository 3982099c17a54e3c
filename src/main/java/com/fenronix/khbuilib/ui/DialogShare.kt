package com.fenronix.khbuilib.ui

import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.fenronix.media.handlers.dcenter.MsgSendTransferStation

/**
 * Picks what the local user shares: the whiteboard, a document or the screen (application). The
 * choice is announced as the user's share type.
 */
class DialogShare : BaseDialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val context = requireContext()
        val root = LinearLayout(context)
        root.orientation = LinearLayout.VERTICAL
        root.gravity = Gravity.BOTTOM
        val options = ArrayList<Pair<String, String>>()
        if (ConfRoom.instance.functionSwitch("whiteboardShare")) options.add("whiteboard" to "白板")
        if (ConfRoom.instance.functionSwitch("documentShare")) options.add("document" to "文档")
        options.add("application" to "屏幕")
        options.add("" to "取消")
        for ((type, label) in options) {
            val item = TextView(context)
            item.text = label
            item.gravity = Gravity.CENTER
            item.setBackgroundColor(Color.WHITE)
            item.setTextColor(Color.BLACK)
            item.setPadding(0, 40, 0, 40)
            item.setOnClickListener {
                if (type.isNotEmpty()) share(type)
                dismiss()
            }
            root.addView(item, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        }
        return root
    }

    private fun share(type: String) {
        val confRoom = ConfRoom.instance
        val selfPeerId = confRoom.localUser?.id ?: return
        MsgSendTransferStation.instance.shareWhiteboardMsg(type, selfPeerId, confRoom.currentSharePeerId)
    }
}

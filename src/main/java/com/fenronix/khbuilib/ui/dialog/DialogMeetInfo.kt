/*
 * Shows read-only details (user id, owner, room id, invite text, name) in a full-screen dialog
 * fragment. Callers set the public string fields before the view is created, because onCreateView
 * copies them into the layout only once. After that, only updateOwer refreshes a value on screen.
 * Long-pressing the invite text copies it to the clipboard. The window fills the screen when
 * created, and its width is reset to the display width on each configuration change.
 */
package com.fenronix.khbuilib.ui.dialog

import android.content.ClipboardManager
import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import com.fenronix.khbuilib.R
import com.fenronix.media.Logger

class DialogMeetInfo : DialogFragment() {


    private val logger: Logger by lazy { Logger("DialogMeetInfo") }

    private var mRootView: View? = null
    var userid = ""
    var ower = ""
    var yaoqing = ""
    var roomid = ""
    var meetname = ""

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Done here because the dialog's window exists by this point. Both !! operators throw if
        // the fragment has no dialog or window.
        dialog!!.window!!.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
    }

    /**
     * Before the view exists, mRootView is null, so only the field is stored and onCreateView
     * displays it later.
     */
    fun updateOwer(updateStr: String) {
        this.ower = updateStr
        mRootView?.findViewById<TextView>(R.id.tv_ower)?.text=ower
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.Dialog_FullScreen)
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mRootView = inflater.inflate(R.layout.dialog_meet_info, null)
        mRootView?.findViewById<TextView>(R.id.tv_userID)?.text=userid
        mRootView?.findViewById<TextView>(R.id.tv_ower)?.text=ower
        mRootView?.findViewById<TextView>(R.id.tv_roomid)?.text=roomid
        mRootView?.findViewById<TextView>(R.id.tv_yaoqing)?.text=yaoqing
        mRootView?.findViewById<TextView>(R.id.tv_meetName)?.text=meetname
        mRootView?.findViewById<TextView>(R.id.tv_yaoqing)?.setOnLongClickListener(View.OnLongClickListener {

            //获取剪贴板管理器：
            val cm = context!!.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            cm.text=yaoqing;
            Toast.makeText(activity, "复制成功", Toast.LENGTH_LONG).show()
            // Returning false leaves the long press unconsumed, so other long-click handling can
            // still run.
            return@OnLongClickListener false
        })
        return mRootView
    }

    override fun onResume() {
        super.onResume()


    }

    /**
     * 屏幕旋转时调用此方法
     * @param newConfig
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val display = context?.resources
            ?.displayMetrics
        val dialog = dialog
        // 获取要改接窗口的参数
        val params = dialog?.window?.attributes
        // The width follows the display width after rotation, while the height stays MATCH_PARENT.
        // The !! throws if the fragment has no context at that moment.
        params?.width = display?.widthPixels!!
        params?.height = ViewGroup.LayoutParams.MATCH_PARENT
        if (params != null) {
            dialog?.window?.attributes = params
        }
    }

    override fun dismiss() {
        super.dismiss()
    }
}

package com.fenronix.khbuilib.ui.wm

import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.LinearLayout
import android.widget.TextView
import com.fenronix.khbuilib.R
import com.fenronix.khbuilib.ui.KHBActivity
import com.fenronix.khbuilib.ui.view.TabItem
import com.fenronix.khbuilib.utils.DisplayUtils

/**
 * The meeting's tool bars: a top bar (room name, camera switch, leave) and a bottom bar (mic,
 * camera, share, participants, chat, layout, more). One set lives in each orientation's stub
 * (0 landscape: horizontalStub, 1 portrait: verticalStub); the one of the current orientation is
 * shown. Items are addressed by tag; munuDefault sets an item's state.
 */
class KHBMenuManager(
    private val activity: KHBActivity,
    private val horizontalStub: ViewStub,
    private val verticalStub: ViewStub,
    private var orientation: Int
) {
    private var listener: IKHBMenu? = null
    private var roomName = ""
    private var isAudioDisconnected = false
    private var menuVisible = View.VISIBLE
    private val states = HashMap<String, Boolean>()
    private val menus = HashMap<Int, View>()
    /** the items of each tag, one per orientation's menu */
    private val itemsByTag = HashMap<String, ArrayList<View>>()

    fun setMenuActionListener(listener: IKHBMenu) {
        this.listener = listener
    }

    fun roomName(name: String) {
        roomName = name
        itemsByTag["title"]?.forEach { (it as TextView).text = DisplayUtils.wrapRoomID(name).ifEmpty { name } }
    }

    fun switchOrientation(orientation: Int) {
        this.orientation = orientation
        val current = menu(orientation)
        menu(1 - orientation).visibility = View.GONE
        current.visibility = menuVisible
    }

    /**
     * tag: mic, video, switch_camera, share, subtitle, video_mode; state: on (mic/camera open,
     * back camera, share possible, subtitles shown, thumbnail layout).
     */
    fun munuDefault(tag: String, state: Boolean) {
        states[tag] = state
        itemsByTag[tag]?.forEach { show(tag, it) }
    }

    /** the audio of the meeting is disconnected: the mic shows so */
    fun setAudioImgRes(isDisconnect: Boolean) {
        isAudioDisconnected = isDisconnect
        itemsByTag["mic"]?.forEach { show("mic", it) }
    }

    fun showMenu() {
        menuVisible = View.VISIBLE
        menu(orientation).visibility = View.VISIBLE
    }

    fun hintMenu() {
        menuVisible = View.GONE
        menu(orientation).visibility = View.GONE
    }

    fun menuVisibility(): Int = menu(orientation).visibility

    private fun menu(orientation: Int): View = menus.getOrPut(orientation) {
        val stub = if (orientation == 0) horizontalStub else verticalStub
        stub.layoutResource = R.layout.l_menu_bar
        val root = stub.inflate() as LinearLayout
        root.layoutParams = root.layoutParams.apply {
            width = ViewGroup.LayoutParams.MATCH_PARENT
            height = ViewGroup.LayoutParams.MATCH_PARENT
        }
        root.orientation = LinearLayout.VERTICAL
        root.addView(bar("title", "switch_camera", "exit"))
        root.addView(View(activity), LinearLayout.LayoutParams(0, 0, 1f))
        root.addView(bar("mic", "video", "share", "user", "chat", "video_mode", "more"))
        root.visibility = View.GONE
        root
    }

    private fun bar(vararg tags: String): LinearLayout {
        val bar = LinearLayout(activity)
        bar.orientation = LinearLayout.HORIZONTAL
        bar.setBackgroundColor(Color.BLACK)
        bar.gravity = Gravity.CENTER_VERTICAL
        val pad = DisplayUtils.dp2px(activity, 8f)
        for (tag in tags) {
            val item: View = if (tag == "mic" || tag == "video") TabItem(activity) else TextView(activity).apply {
                setTextColor(Color.WHITE)
                gravity = Gravity.CENTER
            }
            item.setPadding(pad, pad, pad, pad)
            item.setOnClickListener { onItemClick(tag) }
            bar.addView(item, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, if (tag == "title") 3f else 1f))
            itemsByTag.getOrPut(tag) { ArrayList() }.add(item)
            show(tag, item)
        }
        return bar
    }

    private fun show(tag: String, item: View) {
        val state = states[tag] ?: (tag == "share" || tag == "video_mode")
        when (tag) {
            "mic" -> (item as TabItem).apply {
                setDefaultImage(R.mipmap.user_list_item_menu_mic_opened)
                setStatusImage(if (isAudioDisconnected) R.mipmap.user_list_item_menu_mic_disable else R.mipmap.user_list_item_menu_mic_closed)
                setDefaultStatus(state && !isAudioDisconnected)
            }
            "video" -> (item as TabItem).apply {
                setDefaultImage(R.mipmap.user_list_item_menu_video_opened)
                setStatusImage(R.mipmap.user_list_item_menu_video_closed)
                setDefaultStatus(state)
            }
            "title" -> (item as TextView).text = DisplayUtils.wrapRoomID(roomName).ifEmpty { roomName }
            "switch_camera" -> (item as TextView).text = if (state) "后置" else "前置"
            "exit" -> (item as TextView).text = activity.getString(R.string.leave_meeting)
            "share" -> (item as TextView).text = if (state) "共享" else "停止共享"
            "user" -> (item as TextView).text = "参会人"
            "chat" -> (item as TextView).text = "聊天"
            "video_mode" -> (item as TextView).text = if (state) "画廊" else "缩略图"
            "more" -> (item as TextView).text = "更多"
        }
    }

    private fun onItemClick(tag: String) {
        val menu = listener ?: return
        when (tag) {
            "mic" -> menu.audio()
            "video" -> menu.video()
            "switch_camera" -> menu.camera()
            "exit" -> menu.exit()
            "share" -> menu.share()
            "user" -> menu.menber()
            "chat" -> menu.chat()
            // the item offers the other layout
            "video_mode" -> menu.videoMode(states["video_mode"] ?: true)
            "title" -> if (!activity.mdialogMeetInfo.isAdded) activity.mdialogMeetInfo.show(activity.supportFragmentManager, "mdialogMeetInfo")
            "more" -> if (!activity.mMoreDialog.isAdded) activity.mMoreDialog.show(activity.supportFragmentManager, "mMoreDialog")
        }
    }
}

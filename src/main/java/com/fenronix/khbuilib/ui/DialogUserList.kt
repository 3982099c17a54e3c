package com.fenronix.khbuilib.ui

import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.fenronix.khbuilib.R
import com.fenronix.khbuilib.chat.ChatData
import com.fenronix.khbuilib.ui.adapter.ConfUserListAdapter2
import com.fenronix.khbuilib.ui.adapter.OnUserItemClickListener
import com.fenronix.media.Consumer
import com.fenronix.media.ConsumerAppData
import com.fenronix.media.IUser

/**
 * The meeting's participants: the local user first, then hosts, then the others by name. A tap on
 * a row goes to the listener; the bottom bar holds the chat entry and the host's mute-all
 * controls (or the owner's request to take the host role).
 */
class DialogUserList : BaseDialogFragment() {
    private var server = ""
    private var nickname = ""
    private var roomID = ""
    private var userItemClickListener: OnUserItemClickListener? = null
    private val users = ArrayList<IUser>()
    private var titleView: TextView? = null
    private var chatView: TextView? = null
    private val adapter: ConfUserListAdapter2 by lazy {
        ConfUserListAdapter2(users).apply {
            setOnItemChildClickListener(BaseQuickAdapter.OnItemChildClickListener { _, view, position ->
                userItemClickListener?.onClick(view, position, users.getOrNull(position))
            })
        }
    }

    fun setVarData(server: String, nickname: String, roomID: String) {
        this.server = server
        this.nickname = nickname
        this.roomID = roomID
    }

    fun setOnUserItemClickListener(listener: OnUserItemClickListener) {
        userItemClickListener = listener
        adapter.setOnUserItemClickListener(listener)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val context = requireContext()
        val root = LinearLayout(context)
        root.orientation = LinearLayout.VERTICAL
        root.setBackgroundColor(Color.WHITE)
        titleView = TextView(context).apply {
            gravity = Gravity.CENTER
            setPadding(0, 30, 0, 30)
        }
        root.addView(titleView)
        val list = RecyclerView(context)
        list.layoutManager = LinearLayoutManager(context)
        list.adapter = adapter
        root.addView(list, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
        val bottom = LinearLayout(context)
        bottom.orientation = LinearLayout.HORIZONTAL
        chatView = bottomButton(bottom, "聊天") { (activity as? KHBActivity)?.menuAction?.chat() }
        val confRoom = ConfRoom.instance
        if (confRoom.seltIsHost() || confRoom.seltIsJointHost()) {
            bottomButton(bottom, "全体静音") { AllMuteDialogProvider().show(parentFragmentManager, "DialogAllMute") }
            bottomButton(bottom, "解除全体静音") { RelieveAllMuteClick.onClick(it) }
        } else if (confRoom.seltIsOW()) {
            bottomButton(bottom, getString(if (confRoom.hasHost()) R.string.user_list_bottom_take_host else R.string.user_list_bottom_apply_host)) {
                NotifyBottomViewClick1.onClick(it)
            }
        }
        root.addView(bottom)
        notifyList()
        updateChatUnreadNum()
        return root
    }

    private fun bottomButton(bar: LinearLayout, text: String, onClick: (View) -> Unit): TextView {
        val button = TextView(bar.context)
        button.text = text
        button.gravity = Gravity.CENTER
        button.setPadding(0, 30, 0, 30)
        button.setOnClickListener(onClick)
        bar.addView(button, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        return button
    }

    override fun onDestroyView() {
        super.onDestroyView()
        titleView = null
        chatView = null
    }

    /** rebuilds the list from the meeting's users */
    fun notifyList() {
        val joinUsers = (activity as? KHBActivity)?.mJoinUsers ?: return
        users.clear()
        users.addAll(joinUsers.values.sortedWith(compareBy<IUser>(
            { !ConfRoom.instance.isSelf(it.id ?: "") },
            { !(it.isHost || it.isJointHost) },
            { it.iNickname ?: "" })))
        adapter.notifyDataSetChanged()
        titleView?.text = "参会人(${users.size})"
    }

    fun notifyListByPeer(peerId: String) {
        val index = users.indexOfFirst { it.id == peerId }
        if (index >= 0) adapter.notifyItemChanged(index) else notifyList()
    }

    fun updateChatUnreadNum() {
        chatView?.text = if (ChatData.unReadNum > 0) "聊天(${ChatData.unReadNum})" else "聊天"
    }

    /** a consumer of a participant progressed: the participant's row is redrawn */
    fun updateProgress(progress: Int, consumer: Consumer?) {
        consumer?.getPeerId()?.let { notifyListByPeer(it) }
    }

    fun userLeave(consumerAppData: ConsumerAppData, user: IUser) {
        removeUser(user)
    }

    fun removeUser(user: IUser) {
        val index = users.indexOfFirst { it.id == user.id }
        if (index >= 0) {
            users.removeAt(index)
            adapter.notifyItemRemoved(index)
            titleView?.text = "参会人(${users.size})"
        }
    }

    fun clear() {
        users.clear()
        adapter.notifyDataSetChanged()
        titleView?.text = "参会人(0)"
    }
}

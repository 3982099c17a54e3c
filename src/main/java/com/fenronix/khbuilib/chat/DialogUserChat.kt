/*
 * A full-screen chat dialog that copies the shared ChatData history into its own list and shows it
 * through ChatListAdapter. It adds an entry when the user sends text and when a ChatEventData
 * arrives on RxBus. Each addition notifies the adapter and posts a delayed message, and the
 * handler then scrolls to the last row. Destroying the view unregisters from the bus and empties
 * the shared history and unread count. dismiss() also notifies an optional callback.
 */
package com.fenronix.khbuilib.chat

import android.content.res.Configuration
import com.fenronix.media.createLogger
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView

import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.fenronix.khbuilib.R
import com.fenronix.khbuilib.ui.ConfRoom
import com.fenronix.khbuilib.ui.adapter.OnUserItemClickListener
import com.fenronix.media.Logger
import com.fenronix.media.handlers.RxBus
import com.fenronix.media.handlers.registerInBus
import com.fenronix.media.handlers.dcenter.MsgSendTransferStation
import com.fenronix.media.handlers.dcenter.bean.ChatEventData
import com.fenronix.media.handlers.dcenter.bean.ChatMessage

import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * 聊天弹框
 */

class DialogUserChat : DialogFragment(), OnUserItemClickListener {

    private var mRootView: View? = null
    private val logger: Logger by lazy { createLogger() }
    private var mAdapter: ChatListAdapter? = null
    /**
     * Backs the adapter; entries added here are not written back to ChatData.chatMsgList.
     */
    private val chatMessageList by lazy { arrayListOf<ChatEventData>() }
    private var userItemClickListener: OnUserItemClickListener? = null
    var mDisscallback: dismissCallback? = null
    /**
     * Stretches the dialog window to the full screen and makes it resize when the soft keyboard
     * opens.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // 设置窗口的宽高
        dialog!!.window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        dialog!!.window.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle has to run before the dialog is created, which is why it sits in onCreate and
        // not in a later callback.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialog_FullScreen)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        logger.debug("onCreateView")
        // Snapshot of the history so far; newer messages reach this list only through the send
        // button or the bus subscription below.
        chatMessageList.addAll(ChatData.get().chatMsgList)
        mRootView = inflater.inflate(R.layout.dialog_user_chat, null)
        mRootView?.findViewById<TextView>(R.id.mTVClose)?.setOnClickListener {
            dismiss()
        }
        mAdapter = ChatListAdapter(chatMessageList)
        mRootView?.findViewById<RecyclerView>(R.id.mRVChatList)?.adapter = mAdapter
        mRootView?.findViewById<RecyclerView>(R.id.mRVChatList)?.layoutManager = LinearLayoutManager(context)
        val tvClose = mRootView?.findViewById<TextView>(R.id.tvSend)
        tvClose?.setOnClickListener {
            val input = mRootView?.findViewById<EditText>(R.id.etInput)
            val sendText = input?.text.toString()
            // Empty input is ignored, but text made only of spaces still passes this check.
            if (sendText.isNotEmpty()) {

                val msg = ChatMessage()
                msg.text = sendText
                msg.name = ConfRoom.getInstance().localUser?.nickName ?: ""
                MsgSendTransferStation.instance.sendChatMessage(msg, null)
                // Adds the sent message locally, using the local user's id so that the adapter
                // draws it on the right. An empty id is used when there is no local user.
                val localMessage = ChatEventData("all", ConfRoom.getInstance().localUser?.id ?: "", 0, msg)
                chatMessageList.add(localMessage)
                // Notifies the insertion at the last index; the scroll below is what brings the new
                // row into view.
                mAdapter?.notifyItemInserted(chatMessageList.size - 1)
                // The scroll runs 500 ms later through handler. The handler ignores the message
                // code and scrolls to the last index as it stands when the message fires.
                handler.sendEmptyMessageDelayed(10, 500)
                mRootView?.findViewById<EditText>(R.id.etInput)?.setText("")
            }

        }


        // Each ChatEventData on the bus is handled on the main thread, then added and scrolled to
        // in the same way as a sent message. The subscription is registered under this fragment,
        // the same key that onDestroyView passes to RxBus.unRegister.
        val disposable = RxBus.rxBus.ofType(ChatEventData::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                chatMessageList.add(it)
                mAdapter?.notifyItemInserted(chatMessageList.size - 1)
                handler.sendEmptyMessageDelayed(10, 500)
            }
        registerInBus(disposable, this)

        return mRootView
    }


    /**
     * The no-argument Handler binds to the current thread's looper, so handleMessage runs on the
     * thread that built the fragment.
     */
    val handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            mRootView?.findViewById<RecyclerView>(R.id.mRVChatList)?.scrollToPosition(chatMessageList.size - 1)
        }
    }


    override fun onResume() {
        super.onResume()
    }

    override fun onClick(data: Any?, extras: String) {

    }

    /**
     * After a rotation, resets the window to the new screen width and full height.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        //方向改变时处理
        val display = context?.resources?.displayMetrics
        val layoutParams = dialog?.window?.attributes
        layoutParams?.width = display?.widthPixels!!
        layoutParams?.height = WindowManager.LayoutParams.MATCH_PARENT
        dialog?.window?.attributes = layoutParams
    }

    /**
     * The callback runs after the fragment's own dismissal, and only when one has been set.
     */
    override fun dismiss() {
        super.dismiss()
        if (mDisscallback != null) {
            mDisscallback?.onDisMissCallback()
        }

    }

    interface dismissCallback {
        fun onDisMissCallback()
    }

    /**
     * Clearing the shared history and unread count here keeps messages already shown from
     * appearing again the next time the dialog opens.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        RxBus.unRegister(this)
        ChatData.get().chatMsgList.clear()
        ChatData.unReadNum = 0
    }
}

/*
 * Builds the meeting "more" menu from dialog_more. Each entry either acts directly (close, open
 * MeetingSetActivity, send a host request, open a password dialog) or passes a label string to the
 * registered DialogMoreOnClickListener, and then the dialog dismisses itself. Visibility and
 * clickability come from the ConfRoom singleton. onCreateView sets the apply-host entry, attaches
 * the listeners, applies the feature switches and then calls notifyHostView, which overrides the
 * earlier visibility. onResume re-evaluates the interrupt-audio entry each time the dialog returns
 * to the foreground.
 */
package com.fenronix.khbuilib.ui

import android.content.Intent
import com.fenronix.media.createLogger
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.fenronix.khbuilib.R
import com.fenronix.media.Logger
import com.fenronix.media.handlers.dcenter.MsgSendTransferStation

/**
 * 更多弹窗
 */
class DialogMore : BaseDialogFragment() {
    private val logger: Logger by lazy {
        createLogger()
    }

    private var mRootView: View? = null
    /**
     * Receives the label of the chosen entry. It stays null until setDialogMoreOnClickListener is
     * called, and until then the feature entries only dismiss the dialog.
     */
    private var mDialogMoreOnClickListener: DialogMoreOnClickListener? = null

    /**
     * Created lazily on the first apply-host tap when seltIsOW() is false, then reused for later
     * taps within this dialog instance.
     */
    private val mPasswordDialog: DialogInputPassword by lazy {
        DialogInputPassword()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        mRootView = inflater.inflate(R.layout.dialog_more, null)

        // Sets the initial visibility for hosts and joint hosts, which notifyHostView at the end
        // of this method rewrites. For example, a host for whom seltIsOW() is true ends GONE, and
        // a plain participant with no host in the meeting and seltIsOW() false ends VISIBLE.
        if (ConfRoom.getInstance().seltIsHost() || ConfRoom.getInstance().seltIsJointHost()) {
            mRootView?.findViewById<TextView>(R.id.tv_apply_host)?.visibility = View.VISIBLE
        } else {
            mRootView?.findViewById<TextView>(R.id.tv_apply_host)?.visibility = View.GONE
        }

        //关闭
        mRootView?.let {
            it.findViewById<TextView>(R.id.mTIMoreClose)?.setOnClickListener {
                dismiss()
            }
        }

        //会议设置
        mRootView?.let {
            it.findViewById<TextView>(R.id.tv_meeting_set)?.setOnClickListener {
                startActivity(Intent(context, MeetingSetActivity::class.java))
                dismiss()
            }
        }

        //多语同传及速记
        mRootView?.let {
            it.findViewById<TextView>(R.id.meeting_more_language_and_shorthand)?.setOnClickListener {
                // Feature entries report a fixed label instead of an id, so the listener must
                // match these exact strings.
                mDialogMoreOnClickListener?.onClick("多语同传及速记")
                dismiss()
            }
        }

        //AI中文会议速记
        mRootView?.let {
            it.findViewById<TextView>(R.id.meeting_more_ai_chinese_shorthand)?.setOnClickListener {
                mDialogMoreOnClickListener?.onClick("AI中文会议速记")
                dismiss()
            }
        }

        //AI识别翻译
        mRootView?.let {
            it.findViewById<TextView>(R.id.meeting_more_ai_recognition_translation)?.setOnClickListener {
                mDialogMoreOnClickListener?.onClick("AI识别翻译")
                dismiss()
            }
        }

        //字幕
        mRootView?.let {
            it.findViewById<TextView>(R.id.meeting_more_subtitle)?.setOnClickListener {
                mDialogMoreOnClickListener?.onClick("字幕")
                dismiss()
            }
        }

        //添加当前会议文件
        mRootView?.let {
            it.findViewById<TextView>(R.id.tv_add_current_conf_file)?.setOnClickListener {
                mDialogMoreOnClickListener?.onClick("添加当前会议文件")
                dismiss()
            }
        }

        //添加文件到云盘
        mRootView?.let {
            it.findViewById<TextView>(R.id.tv_add_file_cloud)?.setOnClickListener {
                mDialogMoreOnClickListener?.onClick("添加文件到云盘")
                dismiss()
            }
        }

        //打断音频，回调按钮当前文字
        mRootView?.let {
            it.findViewById<TextView>(R.id.tv_interrupt_audio)?.setOnClickListener {
                // Sends whatever text the button shows at tap time, so the listener learns the
                // action from the current label rather than from a fixed string.
                mDialogMoreOnClickListener?.onClick(
                    mRootView?.findViewById<TextView>(R.id.tv_interrupt_audio)?.text.toString() ?: ""
                )
                dismiss()
            }
        }

        //初始化几个按钮的功能状态
        val moreLanguage = ConfRoom.getInstance().functionSwitch("multilingual")
        val aiChineseShorthand =
            ConfRoom.getInstance().functionSwitch("chineseShorthand")
        val aiRecognitionTranslation = ConfRoom.getInstance().functionSwitch("aiTranslate")

        //多语同传及速记是否可点击
        mRootView?.findViewById<TextView>(R.id.meeting_more_language_and_shorthand)?.apply {
            // Set after the listeners above because setOnClickListener makes a view clickable
            // again. Assigning false here is what keeps a switched-off entry from responding to
            // taps.
            isClickable = moreLanguage

        }

        //AI中文会议速记是否可点击
        mRootView?.findViewById<TextView>(R.id.meeting_more_ai_chinese_shorthand)?.apply {
            isClickable = aiChineseShorthand
        }

        //AI识别翻译是否可点击
        mRootView?.findViewById<TextView>(R.id.meeting_more_ai_recognition_translation)?.apply {
            isClickable = aiRecognitionTranslation
        }
        notifyHostView()
        return mRootView
    }

    override fun onResume() {
        super.onResume()

        //音频未断开时，主持人和联席主持人显示打断音频
        if (!ConfRoom.getInstance().isDisconnectAudio &&
            (ConfRoom.getInstance().seltIsHost() || ConfRoom.getInstance().seltIsJointHost())
        ) {
            mRootView?.findViewById<TextView>(R.id.tv_interrupt_audio)?.visibility = View.VISIBLE
        } else {
            mRootView?.findViewById<TextView>(R.id.tv_interrupt_audio)?.visibility = View.GONE
        }

        ConfRoom.getInstance().functionSwitch("private")
        // The mMoreFunction block is hidden on each resume whatever the role.
        mRootView?.findViewById<LinearLayout>(R.id.mMoreFunction)?.visibility = View.GONE
    }

    /**
     * Colours the text blue and enables the view, or grey and disables it. Without an attached
     * context the colour falls back to 0xFFFFFF.
     */
    private fun setEnableTextViewStatus(textView: TextView?, enable: Boolean) {
        if (enable) {
            textView?.setTextColor(context?.resources?.getColor(R.color.khb_text_blue) ?: 0xFFFFFF)
            textView?.isEnabled = true
        } else {
            textView?.setTextColor(context?.resources?.getColor(R.color.light_grey) ?: 0xFFFFFF)
            textView?.isEnabled = false
        }
    }

    /**
     * Replaces any earlier listener, so only one receives clicks.
     */
    fun setDialogMoreOnClickListener(listener: DialogMoreOnClickListener) {
        mDialogMoreOnClickListener = listener
    }

    //根据当前身份刷新申请主持人按钮和视频模式按钮
    private fun notifyHostView() {
        // When seltIsOW() is true, a non-host always sees the entry and a tap sends a host request
        // directly, with the label chosen by whether a host exists; a host does not see the entry.
        // Otherwise the entry appears only when nobody, including the local user, is host or joint
        // host, and a tap goes through the password dialog.
        if (ConfRoom.getInstance().seltIsOW()) {
            if (!ConfRoom.getInstance().seltIsHost()) {
                mRootView?.findViewById<TextView>(R.id.tv_apply_host)?.visibility = View.VISIBLE
                if (ConfRoom.getInstance().hasHost()) {//会议有主持人
                    mRootView?.findViewById<TextView>(R.id.tv_apply_host)?.text =
                        context?.resources?.getString(R.string.user_list_bottom_take_host)
                    mRootView?.findViewById<TextView>(R.id.tv_apply_host)?.setOnClickListener(View.OnClickListener {
                        MsgSendTransferStation.instance
                            .applyHost(
                                "user",
                                ConfRoom.getInstance().localUser?.id ?: return@OnClickListener,
                                "",
                                ConfRoom.getInstance().currentHostPeerId ?: ""
                            )
                        dismiss()
                    })
                } else { //会议没有主持人
                    mRootView?.findViewById<TextView>(R.id.tv_apply_host)?.text =
                        context?.resources?.getString(R.string.user_list_bottom_apply_host)
                    mRootView?.findViewById<TextView>(R.id.tv_apply_host)?.setOnClickListener(View.OnClickListener {
                        MsgSendTransferStation.instance
                            .applyHost(
                                "user",
                                ConfRoom.getInstance().localUser?.id ?: return@OnClickListener,
                                "",
                                ConfRoom.getInstance().currentHostPeerId ?: ""
                            )
                        dismiss()
                    })
                }
            } else {
                mRootView?.findViewById<TextView>(R.id.tv_apply_host)?.visibility = View.GONE
            }
        } else {
            if (ConfRoom.getInstance().seltIsHost() || ConfRoom.getInstance().seltIsJointHost() || ConfRoom.getInstance()
                    .hasHost()
            ) {
                mRootView?.findViewById<TextView>(R.id.tv_apply_host)?.visibility = View.GONE
            } else {
                mRootView?.findViewById<TextView>(R.id.tv_apply_host)?.visibility = View.VISIBLE

                mRootView?.findViewById<TextView>(R.id.tv_apply_host)?.text =
                    context?.resources?.getString(R.string.user_list_bottom_apply_host)

                mRootView?.findViewById<TextView>(R.id.tv_apply_host)?.setOnClickListener(View.OnClickListener {
                    // Shown on the parent fragment manager before this dialog dismisses, so the
                    // password dialog outlives it.
                    mPasswordDialog.show(parentFragmentManager, "DialogInputPassword")
                    dismiss()

                })
            }
        }


        // 普通用户隐藏主持人视频控制
        if (ConfRoom.getInstance().seltIsHost() || ConfRoom.getInstance().seltIsJointHost()) {
            mRootView?.findViewById<TextView>(R.id.tvUserListBottomVideoMode)?.visibility = View.VISIBLE
        } else {
            mRootView?.findViewById<TextView>(R.id.tvUserListBottomVideoMode)?.visibility = View.GONE
        }
    }
}

/*
 * A bottom-anchored, full-screen dialog fragment for viewing and editing the multilingual subtitle
 * settings kept through SPUtils. When it opens, it can also start or end the speech session.
 * onCreateView configures the window and wires every listener. Each onResume runs initStatus,
 * which loads the stored values into the mCurrent* fields and their views and then copies them
 * into the mOld* snapshot. The listeners change only the in-memory mCurrent* fields. Nothing is
 * saved until start writes every field back, tells mDialogMultilingualSettingListener start(from)
 * or setting(from), and dismisses.
 */
package com.fenronix.khbuilib.ui

import android.graphics.Color
import com.fenronix.media.createLogger
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.Switch
import android.widget.TextView

import com.fenronix.khbuilib.R
import com.fenronix.khbuilib.ui.wm.SpeechManager
import com.fenronix.khbuilib.ui.dialog.ColumnWheelDialog
import com.fenronix.khbuilib.ui.dialog.DiaUtils
import com.fenronix.khbuilib.utils.SPUtils
import com.fenronix.media.Logger

import jsc.kit.wheel.base.WheelItem

/**
 * The value of from decides which sections are shown and which stored key backs the self-text
 * switch. Cancel and the end path dismiss without saving any edits.
 */
class DialogMultilingualSetting : CompatBaseDialogFragment() {
    private val logger: Logger by lazy { createLogger() }

    private var isShow = false
    /**
     * Snapshot taken at the end of initStatus. start compares mOldSelfLanguage with
     * mCurrentSelfLanguage to choose between the start and setting callbacks.
     */
    private var mOldSelfLanguage = ""//进入界面时的旧的值
    private var mOldSelfLanguageTextIsShow = false
    private var mOldConfUserSrcTextIsShow = false
    private var mOldConfUserTranslateTextIsShow = false
    private var mOldIsSaveShorthand = false
    private var mOldSubtitleShowWay = ""
    private var mOldTextSize = 0

    /**
     * These mirror the switches: each is set by its checked-change listener and written back to
     * storage only in start.
     */
    private var mCurrentIsSaveShorthand = false
    private var mCurrentSelfLanguageTextIsShow = false
    private var mCurrentConfUserSrcTextIsShow = false
    private var mCurrentConfUserTranslateTextIsShow = false
    private var mCurrentSelfTranslateLanguageTextIsShow = false


    var mRootView: View? = null
    var mCurrentSelfLanguage = ""//当前值
    var mCurrentSelfTranslateLanguage = ""//当前值
    var mCurrentSubtitleShowWay = ""
    /**
     * Offset between SeekBar progress and subtitle text size, so progress 0 means size 13 and
     * progress 5 means size 18.
     */
    private var mMinTextSize = 13
    private var mCurrentTextSize = mMinTextSize
    /**
     * Read only for non-host members, where it decides whether the cancel button is visible.
     */
    private var isShowCancel = true


    //打开来源：1、2、3、4 分别显示不同的设置项，其他值不改变显示
    var from = 0
    /**
     * Receives end() when the session is stopped, start(from) when a start should restart with an
     * unchanged language, and setting(from) in every other save.
     */
    var mDialogMultilingualSettingListener: DialogMultilingualSettingListener? = null

    /**
     * Called from onCreateView, before the fragment's view is placed into the dialog, because
     * requestWindowFeature has to come before content is set.
     */
    private fun configDialog() {
        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val window: Window? = dialog!!.window
        window!!.decorView.setPadding(0, 0, 0, 0)
        val lp = window.attributes
        lp!!.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.MATCH_PARENT
        lp.gravity = Gravity.BOTTOM
        lp.windowAnimations = R.style.BottomDialogAnimation
        window.attributes = lp
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // With isCancelable false, Back and outside touches do not dismiss. The key listener
        // returns false, so it consumes no key, and the dialog can only be closed through its own
        // buttons.
        isCancelable = false
        dialog?.setOnKeyListener { dialog, keyCode, event -> false }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        configDialog()
        // Inflated without a parent, so the size comes from the MATCH_PARENT window attributes set
        // in configDialog rather than from the XML root's layout params.
        mRootView = inflater.inflate(R.layout.dialog_mutilingual_setting, null)
        initViewListeners()
        return mRootView
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the views are reloaded from storage and any unsaved edits are
        // dropped when the fragment resumes again.
        initStatus()
    }

    private fun initStatus() {
        ///////////////这是界面需要显示与隐藏的部分//////////////////////////////
        var startString: String? = null
        // The start button shows the end text while speech is running and the start text
        // otherwise. Its click handler compares this label to decide which action to take.
        if (SpeechManager.getInstance().isRunning) {
            startString = this.context?.resources?.getString(R.string.multilingual_setting_end)
        } else {
            startString = this.context?.resources?.getString(R.string.multilingual_setting_start)
        }
        mRootView?.findViewById<TextView>(R.id.mMSStart)?.text = startString

        // A host sees both start and cancel. A member never sees start and sees cancel only when
        // isShowCancel is true. The from branches below can override this.
        if (ConfRoom.getInstance().seltIsHost()) {//主持人
            mRootView?.findViewById<TextView>(R.id.mMSStart)?.visibility = View.VISIBLE
            mRootView?.findViewById<TextView>(R.id.mMSCancel)?.visibility = View.VISIBLE
        } else {//成员
            mRootView?.findViewById<TextView>(R.id.mMSStart)?.visibility = View.GONE
            if (isShowCancel) mRootView?.findViewById<TextView>(R.id.mMSCancel)?.visibility =
                View.VISIBLE else mRootView?.findViewById<TextView>(R.id.mMSCancel)?.visibility = View.GONE
        }
        // Reset to visible on each pass, so only from == 4 hides the top settings block.
        mRootView?.findViewById<LinearLayout>(R.id.mTopSetting)?.visibility = View.VISIBLE



        // Any value other than 1 to 4 leaves the section visibility as the layout or an earlier
        // pass set it. Case 3 shows start and cancel even for members, and it is the only case
        // that touches mMSOtherSrcLayout.
        when (from) {
            1 -> {
                mRootView?.findViewById<LinearLayout>(R.id.mMSSelectSelfTranslateLanguage)?.visibility = View.GONE
                mRootView?.findViewById<LinearLayout>(R.id.mMSSelectSelfLanguage)?.visibility = View.VISIBLE
                mRootView?.findViewById<RelativeLayout>(R.id.mMSOtherTranslateLayout)?.visibility = View.VISIBLE
                mRootView?.findViewById<RelativeLayout>(R.id.mMSMyselfTranslateLayout)?.visibility = View.GONE
            }
            2 -> {
                mRootView?.findViewById<LinearLayout>(R.id.mMSSelectSelfTranslateLanguage)?.visibility = View.GONE
                mRootView?.findViewById<LinearLayout>(R.id.mMSSelectSelfLanguage)?.visibility = View.GONE
                mRootView?.findViewById<RelativeLayout>(R.id.mMSOtherTranslateLayout)?.visibility = View.GONE
                mRootView?.findViewById<RelativeLayout>(R.id.mMSMyselfTranslateLayout)?.visibility = View.GONE
            }
            3 -> {
                mRootView?.findViewById<LinearLayout>(R.id.mMSSelectSelfTranslateLanguage)?.visibility = View.VISIBLE
                mRootView?.findViewById<RelativeLayout>(R.id.mMSOtherSrcLayout)?.visibility = View.GONE
                mRootView?.findViewById<RelativeLayout>(R.id.mMSOtherTranslateLayout)?.visibility = View.GONE
                mRootView?.findViewById<RelativeLayout>(R.id.mMSMyselfTranslateLayout)?.visibility = View.VISIBLE
                mRootView?.findViewById<TextView>(R.id.mMSStart)?.visibility = View.VISIBLE
                mRootView?.findViewById<TextView>(R.id.mMSCancel)?.visibility = View.VISIBLE
            }
            4->{//隐藏开始按钮和顶部设置

                mRootView?.findViewById<TextView>(R.id.mMSStart)?.visibility = View.GONE
                mRootView?.findViewById<LinearLayout>(R.id.mTopSetting)?.visibility = View.GONE
            }
        }

        //计算显示内容
        mCurrentSelfLanguage =
            SPUtils.getString(this.context!!, "key_s_self_language", "简体中文") ?: ""
        mRootView?.findViewById<TextView>(R.id.mMSSelfLanguage)?.text = mCurrentSelfLanguage
        mCurrentSelfTranslateLanguage =
            SPUtils.getString(this.context!!, "key_s_self_translate_language", "简体中文") ?: ""
        mRootView?.findViewById<TextView>(R.id.mMSSelfTranslateLanguage)?.text = mCurrentSelfTranslateLanguage
        mCurrentSubtitleShowWay = SPUtils.getString(
            this.context!!,
            "key_s_subtitle_way",
            this.context!!.resources.getString(R.string.bottom_display)
        ) ?: ""
        mRootView?.findViewById<TextView>(R.id.mMSSubtitleShowWay)?.text = mCurrentSubtitleShowWay
        // The stored size maps to progress by subtracting mMinTextSize: a stored 20 gives progress
        // 7, which onProgressChanged turns back into 20.
        mCurrentTextSize = SPUtils.getInt(this.context!!, "key_i_subtitle_text_size", mMinTextSize)
        mRootView?.findViewById<TextView>(R.id.mMSSubtitleTextSize)?.text = mCurrentTextSize.toString()
        mRootView?.findViewById<SeekBar>(R.id.mSubtitleTextSize)?.progress = mCurrentTextSize - mMinTextSize
        // The same self-text switch is backed by key_b_ai_src_text when from is 3 and by
        // key_b_self_language_text otherwise. start writes back to the key that matches.
        when {
            from == 3 -> {
                mCurrentSelfLanguageTextIsShow = SPUtils.getBoolean(this.context!!, "key_b_ai_src_text", false)
            }
            else -> {
                mCurrentSelfLanguageTextIsShow = SPUtils.getBoolean(this.context!!, "key_b_self_language_text", false)
            }
        }
        // The checked-change listeners are already attached by this point, so setting isChecked
        // only writes the same value back into the mCurrent* fields.
        mRootView?.findViewById<Switch>(R.id.mMSSelfTextSwitch)?.isChecked = mCurrentSelfLanguageTextIsShow
        mCurrentConfUserSrcTextIsShow = SPUtils.getBoolean(this.context!!, "key_b_other_src_language_text", false)
        mRootView?.findViewById<Switch>(R.id.mMSOtherSrcTextSwitch)?.isChecked = mCurrentConfUserSrcTextIsShow
        mCurrentConfUserTranslateTextIsShow =
            SPUtils.getBoolean(this.context!!, "key_b_other_translate_language_text", false)
        mRootView?.findViewById<Switch>(R.id.mMSOtherTranslateTextSwitch)?.isChecked = mCurrentConfUserTranslateTextIsShow
        mCurrentIsSaveShorthand = SPUtils.getBoolean(this.context!!, "key_b_save_shorthand", false)
        mRootView?.findViewById<Switch>(R.id.mMSSaveShorthandSwitch)?.isChecked = mCurrentIsSaveShorthand
        mCurrentSelfTranslateLanguageTextIsShow = SPUtils.getBoolean(this.context!!, "key_b_ai_translate_text", false)
        mRootView?.findViewById<Switch>(R.id.mMSMyselfTranslateSwitch)?.isChecked = mCurrentSelfTranslateLanguageTextIsShow


        //记录旧值
        mOldSelfLanguage = mCurrentSelfLanguage
        mOldSelfLanguageTextIsShow = mCurrentSelfLanguageTextIsShow
        mOldConfUserSrcTextIsShow = mCurrentConfUserSrcTextIsShow
        mOldConfUserTranslateTextIsShow = mCurrentConfUserTranslateTextIsShow
        mOldIsSaveShorthand = mCurrentIsSaveShorthand
        mOldSubtitleShowWay = mCurrentSubtitleShowWay
        mOldTextSize = mCurrentTextSize
    }

    /**
     * Every handler here updates only mCurrent* fields and their labels. Saving and notifying the
     * listener happen in start.
     */
    private fun initViewListeners() {
        mRootView?.findViewById<TextView>(R.id.mMSStart)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View) {
                val startString = context?.resources?.getString(R.string.multilingual_setting_start)
                val endString = context?.resources?.getString(R.string.multilingual_setting_end)
                val nowString = this@DialogMultilingualSetting.mRootView?.findViewById<TextView>(R.id.mMSStart)?.text

                // If the label reads end, the handler restores the start text, calls end() and
                // dismisses without saving. If it reads start, it switches to the end text and
                // saves with needRestartCore true. If it matches neither, nothing happens.
                if (nowString == endString) {
                    this@DialogMultilingualSetting.mRootView?.findViewById<TextView>(R.id.mMSStart)?.text =
                        startString
                    mDialogMultilingualSettingListener?.end()
                    dismiss()

                } else if (nowString == startString) {
                    this@DialogMultilingualSetting.mRootView?.findViewById<TextView>(R.id.mMSStart)?.text =
                        endString

                    start(true)
                }

            }
        })


        // Dismisses without calling start, so the stored settings stay as they were loaded.
        mRootView?.findViewById<TextView>(R.id.mMSCancel)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View) {
                dismiss()
            }
        })

        mRootView?.findViewById<LinearLayout>(R.id.mMSSelectSelfTranslateLanguage)
            ?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(it: View) {
                    // Offers eight fixed language choices along with the current value. A null
                    // selected item leaves the field as an empty string, which start would then
                    // store.
                    DiaUtils.getInstance().showColumnWheelDialog(this@DialogMultilingualSetting.context!!,
                        "选择语言",
                        this@DialogMultilingualSetting.mCurrentSelfTranslateLanguage,
                        object : ColumnWheelDialog.OnClickCallBack<WheelItem?, WheelItem?> {
                            override fun callBack(v: View?, item1: WheelItem?, item2: WheelItem?): Boolean {
                                this@DialogMultilingualSetting.mCurrentSelfTranslateLanguage = item1?.showText ?: ""
                                this@DialogMultilingualSetting.mRootView?.findViewById<TextView>(R.id.mMSSelfTranslateLanguage)?.text =
                                    this@DialogMultilingualSetting.mCurrentSelfTranslateLanguage
                                return false
                            }
                        }, "简体中文", "英文", "韩语", "日语", "阿拉伯语", "俄语", "法语", "德语")
                }
            })

        mRootView?.findViewById<LinearLayout>(R.id.mMSSelectSelfLanguage)
            ?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(it: View) {
                    // Same wheel picker as the translate language above, but it edits
                    // mCurrentSelfLanguage, the value start compares with mOldSelfLanguage.
                    DiaUtils.getInstance().showColumnWheelDialog(this@DialogMultilingualSetting.context!!,
                        "选择语言",
                        this@DialogMultilingualSetting.mCurrentSelfLanguage,
                        object : ColumnWheelDialog.OnClickCallBack<WheelItem?, WheelItem?> {
                            override fun callBack(v: View?, item1: WheelItem?, item2: WheelItem?): Boolean {
                                this@DialogMultilingualSetting.mCurrentSelfLanguage = item1?.showText ?: ""
                                this@DialogMultilingualSetting.mRootView?.findViewById<TextView>(R.id.mMSSelfLanguage)?.text =
                                    this@DialogMultilingualSetting.mCurrentSelfLanguage
                                return false
                            }
                        }, "简体中文", "英文", "韩语", "日语", "阿拉伯语", "俄语", "法语", "德语")
                }
            })


        // Which stored key this switch ends up in depends on from; see start.
        mRootView?.findViewById<Switch>(R.id.mMSSelfTextSwitch)?.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                this@DialogMultilingualSetting.mCurrentSelfLanguageTextIsShow = isChecked
            }
        })

        mRootView?.findViewById<Switch>(R.id.mMSMyselfTranslateSwitch)?.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                this@DialogMultilingualSetting.mCurrentSelfTranslateLanguageTextIsShow = isChecked
            }
        })
        mRootView?.findViewById<Switch>(R.id.mMSOtherSrcTextSwitch)?.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                this@DialogMultilingualSetting.mCurrentConfUserSrcTextIsShow = isChecked
            }
        })
        mRootView?.findViewById<Switch>(R.id.mMSOtherTranslateTextSwitch)?.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                this@DialogMultilingualSetting.mCurrentConfUserTranslateTextIsShow = isChecked
            }
        })
        mRootView?.findViewById<Switch>(R.id.mMSSaveShorthandSwitch)?.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                this@DialogMultilingualSetting.mCurrentIsSaveShorthand = isChecked
            }
        })
        mRootView?.findViewById<LinearLayout>(R.id.mMSSelectSubtitleShowWay)
            ?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(it: View) {

                    // The choices are the top and bottom display strings. initStatus uses the
                    // bottom one as the default when nothing is stored.
                    DiaUtils.getInstance().showColumnWheelDialog(this@DialogMultilingualSetting.context!!,
                        this@DialogMultilingualSetting.context!!.resources.getString(R.string.caption_set_title),
                        this@DialogMultilingualSetting.mCurrentSubtitleShowWay,
                        object : ColumnWheelDialog.OnClickCallBack<WheelItem?, WheelItem?> {
                            override fun callBack(v: View?, item1: WheelItem?, item2: WheelItem?): Boolean {
                                this@DialogMultilingualSetting.mCurrentSubtitleShowWay = item1?.showText ?: ""
                                // This goes through the fragment's view, which is the mRootView
                                // returned from onCreateView. It throws if the view no longer
                                // exists when the picker returns.
                                this@DialogMultilingualSetting.view!!.findViewById<TextView>(R.id.mMSSubtitleShowWay)
                                    .text = this@DialogMultilingualSetting.mCurrentSubtitleShowWay
                                return false

                            }
                        },
                        this@DialogMultilingualSetting.context!!.resources.getString(R.string.top_display),
                        this@DialogMultilingualSetting.context!!.resources.getString(R.string.bottom_display)
                    )


                }
            })
        mRootView?.findViewById<LinearLayout>(R.id.mMSSelectSubtitleTextSize)
            ?.setOnClickListener {
            }
        mRootView?.findViewById<SeekBar>(R.id.mSubtitleTextSize)?.setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Keeps mCurrentTextSize equal to mMinTextSize plus progress, so progress 0 gives
                // 13. The label follows every change, whether or not the user made it.
                mCurrentTextSize = mMinTextSize + progress
                mRootView?.findViewById<TextView>(R.id.mMSSubtitleTextSize)?.setText(mCurrentTextSize.toString())
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }
        })


        // Passing false means start always takes the setting branch, whatever the selected
        // language.
        mRootView?.findViewById<Button>(R.id.mFinish)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View) {
                start(false)
            }
        })
    }

    /**
     * Writes every current value to storage when a context is present. The listener is still
     * notified and the dialog dismissed even when there is no context. Example: an unchanged
     * language with needRestartCore true calls start(from), while a changed language or a call
     * from the finish button calls setting(from).
     */
    private fun start(needRestartCore: Boolean) {
        context?.let { type ->
            SPUtils.putString(type, "key_s_self_language", mCurrentSelfLanguage)
            SPUtils.putString(type, "key_s_self_translate_language", mCurrentSelfTranslateLanguage)
            // Mirrors the key choice in initStatus so the self-text switch is saved to the same
            // key it was loaded from.
            if (from == 3) {
                SPUtils.putBoolean(type, "key_b_ai_src_text", mCurrentSelfLanguageTextIsShow)
            } else {
                SPUtils.putBoolean(type, "key_b_self_language_text", mCurrentSelfLanguageTextIsShow)
            }
            SPUtils.putBoolean(type, "key_b_other_src_language_text", mCurrentConfUserSrcTextIsShow)
            SPUtils.putBoolean(type, "key_b_other_translate_language_text", mCurrentConfUserTranslateTextIsShow)
            SPUtils.putBoolean(type, "key_b_save_shorthand", mCurrentIsSaveShorthand)
            SPUtils.putString(type, "key_s_subtitle_way", mCurrentSubtitleShowWay)
            SPUtils.putInt(type, "key_i_subtitle_text_size", mCurrentTextSize)
            SPUtils.putBoolean(type, "key_b_ai_translate_text", mCurrentSelfTranslateLanguageTextIsShow)
        }


        // Both conditions must hold for start(from). A language change with the start button still
        // goes to setting(from).
        if (mOldSelfLanguage == mCurrentSelfLanguage && needRestartCore) {
            mDialogMultilingualSettingListener?.start(from)
        } else {
            mDialogMultilingualSettingListener?.setting(from)
        }
        dismiss()

    }

    /**
     * isShow is cleared here, in onDestroy and in onDetach, so it ends false on each way the
     * dialog can go away.
     */
    override fun dismiss() {
        isShow = false
        super.dismiss()
    }

    override fun onDestroy() {
        super.onDestroy()
        isShow = false
    }

    override fun onDetach() {
        super.onDetach()
        isShow = false
    }
}

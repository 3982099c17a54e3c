/*
 * Builds and shows the app's dialogs from one helper, normally reached through the companion's
 * lazily created shared instance. Sheet and normal dialogs are built fresh on every call. The
 * column wheel and the fragment-based tip dialogs are cached in fields and reused on later calls,
 * with their listeners and settings overwritten each time. Fragment dialogs are shown through a
 * FragmentManager passed in by the caller, and dismiss finds a shown one again by its tag. release
 * clears every cached field, so the next show call creates a new instance.
 */
package com.fenronix.khbuilib.ui.dialog

import android.app.Activity
import android.content.Context
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.fenronix.khbuilib.R
import com.fenronix.khbuilib.ui.DialogCenterTips
import com.fenronix.khbuilib.ui.DialogFullStateTips
import com.fenronix.khbuilib.ui.DialogJoinAudioTips
import com.fenronix.khbuilib.ui.DialogMultilingualSetting
import com.fenronix.khbuilib.ui.DialogMultilingualSettingListener
import com.fenronix.khbuilib.ui.OnDialogFullStateTipsClickListener
import com.fenronix.khbuilib.ui.dialog.listener.OnBtnClickL
import com.fenronix.khbuilib.ui.dialog.listener.OnSheetItemClickL
import jsc.kit.wheel.base.WheelItem
import kotlin.LazyThreadSafetyMode

/**
 * The companion exposes one shared instance, so the cached dialogs below are shared by every
 * caller that uses it.
 */
class DiaUtils {

    /**
     * Each cached dialog below is created on first use by its show method and kept until release,
     * so repeated calls reuse the same object.
     */
    private var mDialogCenterTips: DialogCenterTips? = null

    private var mDialogFullStateTips: DialogFullStateTips? = null

    private var mDialogMultilingualSetting: DialogMultilingualSetting? = null

    private var mColumnWheelDialog: ColumnWheelDialog<WheelItem, WheelItem>? = null

    private var mDialogCenterJoinAudioTips: DialogJoinAudioTips? = null

    /**
     * Only drops the references and does not dismiss anything on screen; a dialog that is still
     * visible stays up, and the next show call creates a new instance.
     */
    fun release() {


        mDialogCenterTips = null
        mDialogFullStateTips = null
        mDialogMultilingualSetting = null
        mColumnWheelDialog = null
        mDialogCenterJoinAudioTips = null

    }

      /**
       * Returns silently on a null context. Otherwise it builds a new SheetDialog on each call,
       * with the video-resolution title, 85% of the width and the caller's item listener.
       */
      fun selectRate(context: Context?, contents: Array<String>, onItemClick: OnSheetItemClickL){
          if(context==null){
              return
          }
          val mRateDialog = SheetDialog(context, contents, null)
        mRateDialog?.let {
            mRateDialog.title(context?.getString(R.string.video_resolution))
            mRateDialog.setOnOperItemClickL(onItemClick)
            mRateDialog.isTitleShow(true).widthScale(0.85f).show();
        }
    }

    /**
     * Shows the dialog at once and returns it so the caller can close it later. content is a
     * string resource id and is resolved here. The title is only padded blanks at a small text
     * size. The left button's listener does nothing, and the right one runs confirmBtnClickL.
     */
    fun dialogTips(context: Context,confirmBtnClickL: OnBtnClickL,content: Int): NormalDialog {


         val  mExitDialog = NormalDialog(context)
        mExitDialog.content(context.getString(content)).style(1).titleTextSize(8f)
            .title("    ").widthScale(0.5f).heightScale(0.5f)
        mExitDialog.setOnBtnClickL(OnBtnClickL { }, confirmBtnClickL)
        mExitDialog.btnTextColor(
            context.resources.getColor(R.color.dialog_left_btn_color),
            context.resources.getColor(R.color.dialog_right_btn_color)
        )
        mExitDialog.show()
        return mExitDialog
    }
    /**
     * Sets up a three-button exit prompt but never calls show(), so the caller must show the
     * returned dialog.
     */
    fun showExitConfConfirm(context: Context,confirmBtnClickL: OnBtnClickL): NormalDialog {


        val  mExitDialog = NormalDialog(context)
        mExitDialog.content(context.getString(R.string.exit_meeting)).btnNum(3).style(1).titleTextSize(20f)
            .title(context.getString(R.string.tip)).widthScale(0.5f).heightScale(0.5f)
        mExitDialog.setOnBtnClickL(OnBtnClickL { }, confirmBtnClickL)
        mExitDialog.titleTextColor(context.resources.getColor(R.color.dialog_title_color))
        mExitDialog.btnTextColor(
            context.resources.getColor(R.color.dialog_left_btn_color),
            context.resources.getColor(R.color.dialog_right_btn_color)
        )
        return mExitDialog
    }

    /**
     * An empty middleContent gives two buttons, and any other text gives three. For example, ""
     * leads to btnNum 2 with listeners (left, right), while "Later" leads to btnNum 3 with
     * listeners (left, right, middle). Null listeners are replaced by no-op ones. Like the other
     * overload, it returns the dialog without showing it.
     */
    fun showExitConfConfirm(context: Context,leftContent:String,middleContent:String,rightContent:String,leftBtnClickL:OnBtnClickL?,middleClickL:OnBtnClickL?,rightBtnClickL:OnBtnClickL?): NormalDialog {

        var  mExitDialog:NormalDialog?=null

        var btnum=2;
        if(!middleContent.isEmpty()){
                btnum=3;
        }
      mExitDialog = NormalDialog(context)
        mExitDialog.content(context.getString(R.string.exit_meeting)).btnNum(btnum).style(1).titleTextSize(20f)
            .title(context.getString(R.string.tip)).widthScale(0.5f).heightScale(0.5f)

        mExitDialog.titleTextColor(context.resources.getColor(R.color.dialog_title_color))
        if(middleContent.isEmpty())
            {
                mExitDialog.setOnBtnClickL( leftBtnClickL?:
                OnBtnClickL { }, rightBtnClickL?: OnBtnClickL { }
                )
                mExitDialog.btnText(leftContent,rightContent)

                mExitDialog.btnTextColor(
                    context.resources.getColor(R.color.dialog_left_btn_color),
                    context.resources.getColor(R.color.dialog_right_btn_color)
                )
        }
        else
        {
            // In both branches, setOnBtnClickL, btnText and btnTextColor all take their arguments
            // in the order left, right, then middle, so keep these three calls in step.
            mExitDialog.setOnBtnClickL( leftBtnClickL?:
            OnBtnClickL { }, rightBtnClickL?: OnBtnClickL { },middleClickL?: OnBtnClickL { }
            )
            mExitDialog.btnText(leftContent,rightContent,middleContent)

            mExitDialog.btnTextColor(
                context.resources.getColor(R.color.dialog_left_btn_color),
                context.resources.getColor(R.color.dialog_right_btn_color),
                context.resources.getColor(R.color.dialog_middle_btn_color)
            )
        }

        return mExitDialog
    }

    /**
     * A titled tip with one confirm button.
     */
    fun showTitleTipConfirm(activity: Activity, content: String) {
        // Built, shown and dropped on each call. Nothing is returned, so the caller has no handle
        // to dismiss it.
        val dialog = NormalDialog(activity)
        dialog.content(content).btnNum(1).style(1).title(activity.getString(R.string.tip)).widthScale(0.7f)
        dialog.btnText("确定")
        dialog.btnTextColor(activity.resources.getColor(R.color.dialog_right_btn_color))
        dialog.show()
    }

    /**
     * Reuses one DialogCenterTips for every call and passes only the new content and manager each
     * time.
     */
    fun showCenterTips(fragmentManager: FragmentManager, content: String) {
        if (mDialogCenterTips == null) {
            mDialogCenterTips = DialogCenterTips()
        }
        mDialogCenterTips?.showContent(fragmentManager, content)
    }
    /**
     * The listener is reassigned before every show, so the reused dialog holds the most recent
     * caller's listener. The dialog is shown under the tag DialogCenterJoinAudioTips, which can be
     * passed to dismiss to close it.
     */
    fun showJoinAudioTips(fragmentManager: FragmentManager, listener: View.OnClickListener) {
        if (mDialogCenterJoinAudioTips == null) {
            mDialogCenterJoinAudioTips = DialogJoinAudioTips()
        }
        mDialogCenterJoinAudioTips?.mOnJoinAudioClickListener = listener
        mDialogCenterJoinAudioTips?.show(fragmentManager, "DialogCenterJoinAudioTips")
    }
    /**
     * from defaults to 1. Both it and the listener are written onto the reused fragment before
     * show, which replaces the values from any earlier call.
     */
    fun showDialogMultilingualSetting(fragmentManager: FragmentManager, listener: DialogMultilingualSettingListener, from: Int = 1) {
        if (mDialogMultilingualSetting == null) {
            mDialogMultilingualSetting = DialogMultilingualSetting()
        }
        mDialogMultilingualSetting?.mDialogMultilingualSettingListener = listener
        mDialogMultilingualSetting?.from = from
        mDialogMultilingualSetting?.show(fragmentManager, "DialogMultilingualSetting")
    }

    /**
     * The reused fragment gets the new listener before showContent, so a listener from an earlier
     * call no longer receives clicks.
     */
    fun showStateTips(fragmentManager: FragmentManager, content: String, listener: OnDialogFullStateTipsClickListener) {
        if (mDialogFullStateTips == null) {
            mDialogFullStateTips = DialogFullStateTips()
        }
        mDialogFullStateTips?.listener = listener
        mDialogFullStateTips?.showContent(fragmentManager, content)
    }

    /**
     * Looks the tag up in the given manager. A missing tag, or a fragment that is not a
     * DialogFragment, is ignored.
     */
    fun dismiss(fragmentManager: FragmentManager, tag: String) {
        val fragment = fragmentManager.findFragmentByTag(tag)
        if (fragment is DialogFragment) {
            (fragment as DialogFragment).dismiss()
        }
    }
    /**
     * The wheel is created once per instance, using the first context passed here. Later calls
     * reuse it even if they pass a different context. Each string becomes a WheelItem in the same
     * order, and null is passed as the second argument to setItems.
     */
    fun showColumnWheelDialog(context: Context, title:String, selected:String, callBack: ColumnWheelDialog.OnClickCallBack<WheelItem, WheelItem>, vararg items: String){
        if(mColumnWheelDialog == null){
            mColumnWheelDialog = ColumnWheelDialog(context)
        }
        mColumnWheelDialog?.setItemVerticalSpace(80)
        mColumnWheelDialog?.setTextSize(40f)
        mColumnWheelDialog?.show()
        mColumnWheelDialog?.setTitle(title)
        mColumnWheelDialog?.setOKButton("完成", callBack)
        mColumnWheelDialog?.setItems(items?.mapIndexed { index, s -> WheelItem(s) }?.toTypedArray(), null)
        // Preselects only when selected is non-empty and present in items. indexOf returns the
        // first match, so with items ("A", "B", "A") and selected "A" the row at index 0 is
        // chosen.
        if(selected.isNotEmpty() && items.contains(selected)){
            val selectedIndex = items.indexOf(selected)
            mColumnWheelDialog?.setSelected(selectedIndex, 0)
        }

    }
    companion object {

        const val TAG_DIALOG_DIALOG_CENTER_TIPS = "DialogCenterTips"

        const val TAG_DIALOG_DIALOG_FULLSTATE_TIPS = "DialogFullStateTips"


        /**
         * Created on first access under a lock, so concurrent first calls still get one instance.
         * The JVM getter name instanceDiaUtils keeps it from clashing with getInstance() below.
         */
        @get:JvmName("instanceDiaUtils")
        val instance: DiaUtils by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            DiaUtils()

        }

        /**
         * Java-style accessor that returns the same lazily created instance.
         */
        fun getInstance(): DiaUtils = instance

    }


}

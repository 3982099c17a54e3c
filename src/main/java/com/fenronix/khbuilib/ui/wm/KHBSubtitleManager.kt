/*
 * Drives a subtitle overlay that is inflated from a ViewStub on first use, with one row for the
 * local speaker's text and two rows for another speaker's source text and its translation. Callers
 * push text through the add methods, which trim text that does not fit to its last wrapped row
 * through ellipsizeString. setting() pulls the position, text size and row visibility from
 * SPUtils. It caches the position and size so they are only re-applied when they change, and
 * reset() clears that cache so both are applied again. The transparent and inverse flags are
 * combined by applyColors into the background and text colours.
 */
package com.fenronix.khbuilib.ui.wm

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewStub
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.fenronix.khbuilib.R
import com.fenronix.khbuilib.utils.SPUtils

/**
 * context is kept for the SPUtils reads, and viewStub is only inflated when mRootView is first
 * touched.
 */
class KHBSubtitleManager(private val context: Context, viewStub: ViewStub) {
    /**
     * Last value given to setToolMenuState; setting() passes it again to
     * changeBottomViewVisibility.
     */
    private var mCurrentMenuState = false
    private var mCurrentConfUserSrcTextIsShow: Boolean = false
    /**
     * The cached size and position start at 0 and empty, so the first setting() applies any
     * non-zero size and any non-empty position.
     */
    private var mCurrentTextSize: Int = 0
    private var mCurrentSelfLanguage: String = ""
    private var mCurrentSelfLanguageTextIsShow: Boolean = false
    private var mCurrentSubtitleShowWay: String = ""
    private var mCurrentIsSaveShorthand: Boolean = false
    private var mCurrentConfUserTranslateTextIsShow: Boolean = false

    companion object {
        /**
         * TOP and BOTTOM are the values that layout() matches, as read from key_s_subtitle_way;
         * that key's default is the same string as BOTTOM.
         */
        const val TOP = "顶部显示"
        const val BOTTOM = "底部显示"
        /**
         * The only button id that setSubtitleButton reacts to.
         */
        const val SUBTITLE_BUTTON_TOOL_BUTTON = 1
    }

    /**
     * Colour flags toggled by switchMode and inverse; with both false the text is white on a
     * semi-opaque black band.
     */
    private var mTransparent = false
    private var mInverse = false

    /**
     * Lazy, so every method that touches a view inflates the stub on first use, and only once,
     * which is all a ViewStub allows.
     */
    private val mRootView: View by lazy { viewStub.inflate() }


    /**
     * Empty content blanks both the nickname and the text; otherwise the text is fitted to one row
     * of the view's current width. Before layout that width is 0, so the text is shown whole.
     */
    fun addSrcContent(content: String, nickname: String = "我:") {
        if (content.isEmpty()) {
            mRootView.findViewById<TextView>(R.id.mSubtitleSrcViewNickname).text = ""
            mRootView.findViewById<TextView>(R.id.mSubtitleSrcView).text = ""
        } else {
            mRootView.findViewById<TextView>(R.id.mSubtitleSrcViewNickname).text = nickname
            mRootView.findViewById<TextView>(R.id.mSubtitleSrcView).text =
                ellipsizeString(
                    mRootView.findViewById(R.id.mSubtitleSrcView),
                    content,
                    mRootView.findViewById<TextView>(R.id.mSubtitleSrcView).width,
                    1
                )
        }
    }

    fun setToolMenuState(isShow: Boolean) {
        mCurrentMenuState = isShow

        changeBottomViewVisibility(mCurrentMenuState)
    }

    private fun changeBottomViewVisibility(isShow: Boolean) {
    }

    /**
     * The nickname gets a colon only when there is text. The text row is always rewritten, and for
     * empty input ellipsizeString returns the empty string, so both views end up blank. Up to two
     * rows fit before trimming.
     */
    fun addTranslateSrcContent(nickname: String = "", srcContent: String = "") {
        if (srcContent.isNotEmpty()) {
            mRootView.findViewById<TextView>(R.id.mSubtitleTranslateSrcViewNickname).text = "${nickname}:"

        } else {
            mRootView.findViewById<TextView>(R.id.mSubtitleTranslateSrcView).text = ""
            mRootView.findViewById<TextView>(R.id.mSubtitleTranslateSrcViewNickname).text = ""

        }

        mRootView.findViewById<TextView>(R.id.mSubtitleTranslateSrcView).text = ellipsizeString(
            mRootView.findViewById(R.id.mSubtitleTranslateSrcView),
            srcContent,
            mRootView.findViewById<TextView>(R.id.mSubtitleTranslateSrcView).width,
            2
        )

    }

    /**
     * Same scheme as addTranslateSrcContent, applied to the translation row.
     */
    fun addTranslateContent(nickname: String = "", translateContent: String = "") {
        if (translateContent.isNotEmpty()) {
            mRootView.findViewById<TextView>(R.id.mSubtitleTranslateTranslateViewNickname).text =
                "${nickname}:"
        } else {
            mRootView.findViewById<TextView>(R.id.mSubtitleTranslateTranslateView).text = ""
            mRootView.findViewById<TextView>(R.id.mSubtitleTranslateTranslateViewNickname).text = ""
        }

        mRootView.findViewById<TextView>(R.id.mSubtitleTranslateTranslateView).text = ellipsizeString(
            mRootView.findViewById(R.id.mSubtitleTranslateTranslateView),
            translateContent,
            mRootView.findViewById<TextView>(R.id.mSubtitleTranslateTranslateView).width,
            2
        )

    }

    /**
     * Fills both of the other speaker's rows under the same nickname, source first and then
     * translation.
     */
    fun addTranslateContent(
        nickname: String = "",
        srcContent: String = "",
        translateContent: String = ""
    ) {
        addTranslateSrcContent(nickname, srcContent)
        addTranslateContent(nickname, translateContent)
    }

    // Returns the text as is if it fits into the given number of lines, otherwise only the last wrapped line
    private fun ellipsizeString(textView: TextView, str: String, width: Int, line: Int): String {
        val tp = textView.paint
        // The fit test uses total text width against line * width. For example, with width 300 and
        // two lines, text measuring 550 is returned whole.
        // a hidden row has no width: nothing to fit, the text stays as it is (breaking into lines of width 0 never ends)
        if (width <= 0 || tp.measureText(str) < line * width) return str
        // Splits the text into rows of at most width; breakText measures forward from start and
        // returns how many chars fit.
        val lineList: ArrayList<String> = ArrayList()
        var start: Int
        var len: Int
        start = 0
        while (start < str.length) {
            len =
                tp.breakText(str, start, str.length, true, width.toFloat(), null)
            lineList.add(str.substring(start, start + len))
            start += len
        }
        if (lineList.isEmpty()) return ""
        // With several rows the loop ends at l = 1, which picks index size - 1. For example, width
        // 300, two lines and text measuring 700 split into rows of about 300, 300 and 100, and
        // only the 100-wide tail is shown.
        if (lineList.size > 1) {
            val lastText = lineList[lineList.size - 2] + lineList[lineList.size - 1]
            var result: String = ""
            for (l in line downTo 1) {
                result = getStringFromLineList(lineList, l)
            }
            return result
        } else {
            return lineList[0]
        }
    }

    private fun getStringFromLineList(list: ArrayList<String>, line: Int): String {
        if (line == 0) return ""
        if (list.size < 1) return ""
        if (list.size == 1) return list[0]
        if (list.size == line) return list[0]
        return (if (line == 0) "" else list[(list.size - line)])
    }

    /**
     * Replaces the subtitle block's layout params with fresh ones, so any rule set earlier is
     * dropped; a position other than TOP or BOTTOM adds no alignment rule.
     */
    fun layout(position: String) {

        val mLayoutParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        when (position) {
            TOP -> {
                mLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP)

            }
            BOTTOM -> {
                mLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            }
            else -> {

            }
        }
        mRootView.findViewById<LinearLayout>(R.id.mSubtitleLayout).layoutParams = mLayoutParams
        mRootView.findViewById<LinearLayout>(R.id.mSubtitleLayout).requestLayout()
        mRootView.findViewById<LinearLayout>(R.id.mSubtitleLayout).invalidate()
    }

    /**
     * The size is in scaled pixels, the unit TextView.setTextSize(float) uses, and is applied to
     * the local speaker's text row.
     */
    private fun subtitleTextSize(size: Int) {

        mRootView.findViewById<TextView>(R.id.mSubtitleSrcView).textSize = size.toFloat()

    }

    /**
     * Re-reads the stored settings and should be called after they change. Position and size pass
     * through the cache checks below, while the three row visibilities and the save flag are
     * rewritten on every call.
     */
    fun setting() {
        changeBottomViewVisibility(mCurrentMenuState)

        mCurrentSelfLanguage =
            SPUtils.getString(context, "key_s_self_language", "简体中文")
                ?: ""

        val subtitleShowWay = SPUtils.getString(context, "key_s_subtitle_way", "底部显示") ?: ""
        if (mCurrentSubtitleShowWay != subtitleShowWay) {
            mCurrentSubtitleShowWay = subtitleShowWay
            layout(mCurrentSubtitleShowWay)
        }


        val textSize = SPUtils.getInt(context, "key_i_subtitle_text_size", 13)
        if (mCurrentTextSize != textSize) {
            mCurrentTextSize = textSize
            subtitleTextSize(mCurrentTextSize)
        }

        mCurrentSelfLanguageTextIsShow = SPUtils.getBoolean(context, "key_b_self_language_text", false)
        mRootView.findViewById<LinearLayout>(R.id.mSubtitleSrcViewLayout).visibility =
            if (mCurrentSelfLanguageTextIsShow) {
                View.VISIBLE
            } else {
                View.GONE
            }

        // The other speaker's source row shows when either of its two keys is true, and the
        // translation row below follows the same rule.
        mCurrentConfUserSrcTextIsShow = SPUtils.getBoolean(context, "key_b_other_src_language_text", false)  || SPUtils.getBoolean(context, "key_b_ai_src_text", false)
        mRootView.findViewById<LinearLayout>(R.id.mSubtitleTranslateSrcViewLayout).visibility =
            if (mCurrentConfUserSrcTextIsShow) {
                View.VISIBLE
            } else {
                View.GONE
            }

        mCurrentConfUserTranslateTextIsShow = SPUtils.getBoolean(context, "key_b_other_translate_language_text", false)  ||   SPUtils.getBoolean(context, "key_b_ai_translate_text", false)
        mRootView.findViewById<LinearLayout>(R.id.mSubtitleTranslateTranslateViewLayout).visibility =
                if (mCurrentConfUserTranslateTextIsShow) {
                    View.VISIBLE
                } else {
                    View.GONE
                }

        mCurrentIsSaveShorthand = SPUtils.getBoolean(context, "key_b_save_shorthand", false)

        mRootView.requestLayout()
        mRootView.invalidate()
    }

    /**
     * Hides or shows the whole overlay; the first of these calls inflates it if nothing else has.
     */
    fun close() {
        mRootView.visibility = View.GONE
    }

    fun open() {
        mRootView.visibility = View.VISIBLE
    }

    /** subtitles over the video (transparent) or on a dark band */
    fun switchMode() {
        mTransparent = !mTransparent
        applyColors()
    }

    /** light text on dark, or dark text on light */
    fun inverse() {
        mInverse = !mInverse
        applyColors()
    }

    /** back to the saved settings and the default colours */
    fun reset() {
        // Clearing the cached position and size makes setting() re-apply both, and the colours are
        // then set from the cleared flags.
        mTransparent = false
        mInverse = false
        mCurrentSubtitleShowWay = ""
        mCurrentTextSize = 0
        setting()
        applyColors()
    }

    /** the whiteboard's tool tab takes the subtitles' place while it is open */
    fun setSubtitleButton(button: Int, isOpen: Boolean) {
        if (button == SUBTITLE_BUTTON_TOOL_BUTTON) {
            mRootView.findViewById<LinearLayout>(R.id.mSubtitleLayout).visibility = if (isOpen) View.GONE else View.VISIBLE
        }
    }

    private fun applyColors() {
        val text = if (mInverse) Color.BLACK else Color.WHITE
        val band = if (mInverse) Color.WHITE else Color.BLACK
        // The band keeps the RGB of black or white and takes alpha 0x99 (153 of 255), so the
        // default is 0x99000000; transparent mode drops the band entirely.
        mRootView.findViewById<LinearLayout>(R.id.mSubtitleLayout).setBackgroundColor(if (mTransparent) Color.TRANSPARENT else (band and 0x00FFFFFF) or (0x99 shl 24))
        // The text colour goes to all six nickname and text views.
        for (id in intArrayOf(R.id.mSubtitleSrcViewNickname, R.id.mSubtitleSrcView, R.id.mSubtitleTranslateSrcViewNickname,
                R.id.mSubtitleTranslateSrcView, R.id.mSubtitleTranslateTranslateViewNickname, R.id.mSubtitleTranslateTranslateView)) {
            mRootView.findViewById<TextView>(id).setTextColor(text)
        }
    }

}

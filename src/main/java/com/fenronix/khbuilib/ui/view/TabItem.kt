/*
 * Shows an icon beside or above a label and switches both between two looks, a default state and a
 * status state, each with its own image resource, text and text colour. initAttr fills these
 * fields from XML attributes, then initView adds the two child views and paints the default state.
 * Every setter and state change ends in exechangeS, which repaints the children and records the
 * state in mIsDefault. changeStatus also pushes the same state to one bound TabItem, whose
 * bindStatusRelevance repaints only itself, so two items bound to each other do not call back and
 * forth.
 */
package com.fenronix.khbuilib.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import com.fenronix.khbuilib.R

class TabItem : LinearLayoutCompat {
    private val mImageView: ImageView by lazy {
        ImageView(context)
    }
    private val mTextView: TextView by lazy {
        TextView(context)
    }
    /**
     * A resource id of 0 means no image, and exechangeS then hides mImageView for that state.
     */
    private var mDefaultImage = 0
    private var mStatusImage = 0
    private var mDefaultText = ""
    private var mStatusText = ""
    /**
     * 0xffffffff is opaque white in ARGB; toInt keeps the bit pattern as -1.
     */
    private var mDefaultTextColor = 0xffffffff.toInt()
    private var mStatusTextColor = 0xffffffff.toInt()
    /**
     * Read from isChangeStatus; when false, autoChangeStatus does nothing, while changeStatus
     * still works.
     */
    private var mIsAutoChange = false
    /**
     * Gap in pixels between image and text, split evenly by setElementMargin.
     */
    private var elementMargin = 0
    /**
     * Written by exechangeS; the text setters reuse it, so changing text keeps the current state.
     */
    var mIsDefault = true

    /**
     * initAttr is skipped here, so the item starts with no image and no text, both hidden, and
     * white colours.
     */
    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        // initAttr must run before initView, which reads the fields it fills.
        initAttr(context, attrs)
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initAttr(context, attrs)
        initView()
    }

    private fun initAttr(
        context: Context,
        attrs: AttributeSet?
    ) {
        // A missing attribute keeps the field's current value, and a missing string becomes empty,
        // which initView treats as no label.
        val typeArray = context.obtainStyledAttributes(attrs, R.styleable.TabItem)
        mDefaultImage = typeArray.getResourceId(R.styleable.TabItem_default_img, mDefaultImage)
        mStatusImage = typeArray.getResourceId(R.styleable.TabItem_status_img, mStatusImage)
        mDefaultText = typeArray.getString(R.styleable.TabItem_default_text) ?: ""
        mStatusText = typeArray.getString(R.styleable.TabItem_status_text) ?: ""
        mDefaultTextColor =
            typeArray.getColor(R.styleable.TabItem_default_text_color, mDefaultTextColor)
        mStatusTextColor =
            typeArray.getColor(R.styleable.TabItem_status_text_color, mStatusTextColor)
        mIsAutoChange = typeArray.getBoolean(R.styleable.TabItem_isChangeStatus, mIsAutoChange)
        elementMargin = typeArray.getDimensionPixelSize(R.styleable.TabItem_element_margin, 0)
    }


    private fun initView() {
        addView(mImageView)
        addView(mTextView)
        // The label shows only when both states have text; if either is empty, it is hidden in
        // both states.
        if ("" == mDefaultText || "" == mStatusText) {
            mTextView.visibility = View.GONE
        }
        // 使用默认状态
        changeStatus(true)
        // Runs after addView, so both children already have layout params for setElementMargin to
        // cast.
        setElementMargin(elementMargin)
    }


    fun setDefaultStatus(isDefault: Boolean) {
        exechangeS(isDefault)
    }

    /**
     * Repaints in the default state even if the item was showing the status state.
     */
    fun setDefaultImage(resId: Int): TabItem {
        mDefaultImage = resId
        exechangeS(true)

        return this
    }

    fun setDefaultText(text: String): TabItem {
        mDefaultText = text
        mTextView.visibility = if ("" == mDefaultText || "" == mStatusText) View.GONE else View.VISIBLE
        exechangeS(mIsDefault)
        return this
    }

    fun setDefaultTextColor(color: Int) {
        mDefaultTextColor = color
        exechangeS(mIsDefault)
    }

    /**
     * Switches the display to the status state, as setDefaultImage does for the default one.
     */
    fun setStatusImage(resId: Int): TabItem {
        mStatusImage = resId
        exechangeS(false)
        return this
    }

    fun setStatusText(text: String): TabItem {
        mStatusText = text
        mTextView.visibility = if ("" == mDefaultText || "" == mStatusText) View.GONE else View.VISIBLE
        exechangeS(mIsDefault)
        return this
    }

    /**
     * 自动切换状态
     */
    fun autoChangeStatus(isDefault: Boolean) {
        if (mIsAutoChange) {
            changeStatus(isDefault)
        }
    }

    /**
     * Unlike the setters, this also updates the bound item, so both show the same state.
     */
    fun changeStatus(isDefault: Boolean) {
        exechangeS(isDefault)
        mBindView?.bindStatusRelevance(isDefault)
    }

    /**
     * Paints one state: shows that state's image, or hides the view for id 0, then sets its colour
     * and text even while the label is hidden.
     */
    private fun exechangeS(isDefault: Boolean) {
        if (isDefault) {
            if (mDefaultImage != 0) {
                mImageView.visibility = View.VISIBLE
                mImageView.setImageResource(mDefaultImage)
            } else {
                mImageView.visibility = View.GONE
            }
            mTextView.setTextColor(mDefaultTextColor)
            mTextView.text = mDefaultText
        } else {
            if (mStatusImage != 0) {
                mImageView.visibility = View.VISIBLE
                mImageView.setImageResource(mStatusImage)
            } else {
                mImageView.visibility = View.GONE
            }
            mTextView.setTextColor(mStatusTextColor)
            mTextView.text = mStatusText
        }
        mIsDefault = isDefault
    }

    /**
     * The image sits before the text, being added first. With margin 20 in a horizontal row, the
     * text gets leftMargin 10 and the image rightMargin 10, a 20 px gap. Vertically, the same
     * halves go to topMargin and bottomMargin. A value of 15 gives 7 on each side. The casts rely
     * on the params the children received in addView.
     */
    fun setElementMargin(margin: Int): TabItem {
        var tlp = mTextView.layoutParams as LayoutParams
        tlp.height = LayoutParams.WRAP_CONTENT
        tlp.width = LayoutParams.WRAP_CONTENT
        var ilp = mImageView.layoutParams as LayoutParams
        ilp.height = LayoutParams.WRAP_CONTENT
        ilp.width = LayoutParams.WRAP_CONTENT
        if (orientation == HORIZONTAL) {
            tlp.leftMargin = margin / 2
            ilp.rightMargin = margin / 2
        } else {
            tlp.topMargin = margin / 2
            ilp.bottomMargin = margin / 2
        }
        mTextView.layoutParams = tlp
        mImageView.layoutParams = ilp
        return this
    }

    /**
     * 需要绑定被操纵者
     *
     */
    private var mBindView: TabItem? = null;

    /**
     * Only one item can be bound; a later call replaces it.
     */
    fun bindView(mTISound: TabItem) {
        mBindView = mTISound
    }

    /**
     * 此方法不需要对外调用.
     */
    fun bindStatusRelevance(isDefault: Boolean) {
        // Repaints without forwarding, so a bound item never passes the change further.
        exechangeS(isDefault)
    }
}

/*
 * Builds a dialog row: a title centred in a RelativeLayout, with a selection image placed to its
 * left. XML constructors run initAttr before initView, because initView applies the fields that
 * initAttr fills. The one-argument constructor keeps the field defaults. The image starts hidden,
 * and the public setters update both the stored field and the matching child view.
 */
package com.fenronix.khbuilib.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.fenronix.khbuilib.R

class DialogItem : RelativeLayout {

    private val mIvSelect by lazy { ImageView(context) }
    private val mTvTitle by lazy { TextView(context) }
    private var mDefaultImage = 0
    /**
     * Opaque white, including its alpha byte.
     */
    private var mDefaultTextColor = 0xffffffff.toInt()
    private var mDefaultText = ""
    private var mDefaultTextSize = 17.0f
    private var mIsSelect = false
    /**
     * Gap in pixels between the image and the title; the default is 15 raw pixels, and an XML
     * value is converted with getDimensionPixelSize.
     */
    private  var elementMargin=15



    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initAttr(context, attrs)
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initAttr(context, attrs)
        initView()
    }

    private fun initAttr(context: Context, attrs: AttributeSet?) {
        val typeArray = context.obtainStyledAttributes(attrs, R.styleable.DialogItem)
        mDefaultImage = typeArray.getResourceId(R.styleable.DialogItem_img, mDefaultImage)
        mDefaultText = typeArray.getString(R.styleable.DialogItem_text) ?: mDefaultText
        mDefaultTextColor = typeArray.getColor(R.styleable.DialogItem_text_color, mDefaultTextColor)
        // getDimension returns pixels, but textSize below treats the value as sp, so the value
        // is converted back to sp here.
        mDefaultTextSize = typeArray.getDimension(R.styleable.DialogItem_text_size, mDefaultTextSize * context.resources.displayMetrics.scaledDensity) / context.resources.displayMetrics.scaledDensity
        mIsSelect = typeArray.getBoolean(R.styleable.DialogItem_isSelect, mIsSelect)
        elementMargin=typeArray.getDimensionPixelSize(R.styleable.DialogItem_margin,elementMargin)

    }

    private fun initView() {
        addView(mIvSelect)
        addView(mTvTitle)
        //文字
        val tlp = mTvTitle.layoutParams as RelativeLayout.LayoutParams
        tlp.height = RelativeLayout.LayoutParams.WRAP_CONTENT
        tlp.width = RelativeLayout.LayoutParams.WRAP_CONTENT
        tlp.addRule(RelativeLayout.CENTER_IN_PARENT)
        // The LEFT_OF rule below reads this id, so it has to be assigned before that rule is
        // added.
        mTvTitle.id= 10001
        //选中图片
        val ilp = mIvSelect.layoutParams as RelativeLayout.LayoutParams
        ilp.height = RelativeLayout.LayoutParams.WRAP_CONTENT
        ilp.width = RelativeLayout.LayoutParams.WRAP_CONTENT
        ilp.addRule(RelativeLayout.CENTER_VERTICAL)
        ilp.addRule(RelativeLayout.LEFT_OF,mTvTitle.id)
        ilp.marginEnd=elementMargin

        mIvSelect.setImageResource(mDefaultImage)
        // INVISIBLE rather than GONE keeps the image measured, while the title stays centred
        // regardless.
        mIvSelect.visibility = View.INVISIBLE
        mTvTitle.text = mDefaultText
        // The textSize setter reads the value as sp, which is why initAttr converts the value back
        // from pixels.
        mTvTitle.textSize = mDefaultTextSize
        mTvTitle.setTextColor(mDefaultTextColor)


    }

    /**
     * The parameter is the selected flag: true shows the image, false hides it but keeps its
     * space.
     */
    fun setSelectStatus(isDefault: Boolean) {
        mIsSelect = isDefault
        if (mIsSelect) {
            mIvSelect.visibility = View.VISIBLE
        } else {
            mIvSelect.visibility = View.INVISIBLE
        }
    }

    fun setDefaultImage(resId: Int) {
        mDefaultImage = resId
        mIvSelect.setImageResource(mDefaultImage)
    }

    fun setDefaultText(text: String) {
        mDefaultText = text
        mTvTitle.text = mDefaultText
    }

    /**
     * The value is in sp, as the textSize setter expects.
     */
    fun setDefaultTextSize(textSize: Float) {
        mTvTitle.textSize = textSize
    }


}

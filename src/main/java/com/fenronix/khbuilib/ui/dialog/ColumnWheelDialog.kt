package com.fenronix.khbuilib.ui.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.view.Gravity
import android.view.View
import android.view.Window
import android.widget.LinearLayout
import android.widget.NumberPicker
import android.widget.TextView
import jsc.kit.wheel.base.WheelItem

/**
 * A picker of one or two wheel columns with a title and an OK button; OK hands the selected items
 * to the callback, and the dialog closes unless the callback returns true.
 */
class ColumnWheelDialog<T1 : WheelItem, T2 : WheelItem>(context: Context) : Dialog(context) {
    private val titleView = TextView(context)
    private val okView = TextView(context)
    private val column1 = NumberPicker(context)
    private val column2 = NumberPicker(context)
    private var items1: Array<T1>? = null
    private var items2: Array<T2>? = null

    interface OnClickCallBack<in A, in B> {
        /** true keeps the dialog open */
        fun callBack(v: View?, item1: A?, item2: B?): Boolean
    }

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        val root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(Color.WHITE)
        }
        val header = LinearLayout(context).apply { orientation = LinearLayout.HORIZONTAL }
        header.addView(titleView, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
        header.addView(okView)
        titleView.gravity = Gravity.CENTER
        val body = LinearLayout(context).apply { orientation = LinearLayout.HORIZONTAL }
        body.addView(column1, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
        body.addView(column2, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
        root.addView(header)
        root.addView(body)
        setContentView(root)
        column2.visibility = View.GONE
    }

    override fun setTitle(title: CharSequence?) {
        titleView.text = title
    }

    fun setTextSize(size: Float) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            column1.textSize = size
            column2.textSize = size
        }
    }

    fun setItemVerticalSpace(space: Int) {
        column1.setPadding(0, space / 2, 0, space / 2)
        column2.setPadding(0, space / 2, 0, space / 2)
    }

    fun setOKButton(text: String, callBack: OnClickCallBack<T1, T2>) {
        okView.text = text
        okView.setOnClickListener { v ->
            val item1 = items1?.getOrNull(column1.value)
            val item2 = items2?.getOrNull(column2.value)
            if (!callBack.callBack(v, item1, item2)) dismiss()
        }
    }

    fun setItems(items1: Array<T1>?, items2: Array<T2>?) {
        this.items1 = items1
        this.items2 = items2
        fill(column1, items1)
        fill(column2, items2)
    }

    fun setSelected(index1: Int, index2: Int) {
        if (index1 in 0..column1.maxValue) column1.value = index1
        if (index2 in 0..column2.maxValue) column2.value = index2
    }

    private fun fill(column: NumberPicker, items: Array<out WheelItem>?) {
        if (items.isNullOrEmpty()) {
            column.visibility = View.GONE
            return
        }
        column.visibility = View.VISIBLE
        // displayed values must not be shorter than the range while the range changes
        column.displayedValues = null
        column.minValue = 0
        column.maxValue = items.size - 1
        column.displayedValues = items.map { it.showText }.toTypedArray()
        column.wrapSelectorWheel = false
    }
}

/*
 * Shows a bottom-anchored dialog holding a vertical list of clickable text options. The caller
 * fills the option list with setOptContent before the view is created. onCreateView then sorts the
 * options by index and builds one TextView per option inside the itemGroup container. Each row
 * carries its OptItem as its tag, so a click can hand that item, together with this dialog, to
 * listener. The caller can attach any extra object and read it back later.
 */
package com.fenronix.khbuilib.ui

import android.graphics.drawable.ColorDrawable
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.fenronix.khbuilib.R
import com.fenronix.media.Logger

class DialogUserListOpt : CompatBaseDialogFragment() {

    private var mRootView: View? = null

    private val logger: Logger by lazy { Logger(this) }

    /**
     * Holds copies of the options between setOptContent and onCreateView, so later adds or
     * removals on the caller's list do not change what is shown.
     */
    private val contents:ArrayList<OptItem> by lazy { ArrayList<OptItem>() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * Must run before the dialog gets its content, because a window feature can only be requested
     * before content is added. The window gets full width, wrap-content height and bottom gravity,
     * and the empty ColorDrawable replaces the default dialog background.
     */
    private fun configDialog(){
        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val window = dialog!!.window!!
        window.decorView.setPadding(0, 0, 0, 0)
        val lp = window.attributes
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        lp.gravity = Gravity.BOTTOM
        window.attributes = lp
        window.setBackgroundDrawable(ColorDrawable())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        configDialog()
        mRootView = inflater.inflate(R.layout.dialog_user_list_opt, null)
        mRootView?.let {
            val layout = it.findViewById<LinearLayout?>(R.id.itemGroup)
            // Clears any children the layout file puts in itemGroup, so that only the rows built
            // below remain.
            layout?.removeAllViews()
        }
        if(contents.size > 1)
        // The sort is stable and happens in place, so options with equal index keep the order they
        // were given in, and contents stays sorted afterwards.
        contents.sortBy {
            it.index
        }
        for(item in contents){
            val view = TextView(context!!)
            view.text = item.content
            view.gravity = Gravity.CENTER
            // Each row is full width and 50dp tall; at density 3.0 that is 150px.
            val layoutP = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,dip2px(context!!,50F))
            view.setTextColor(item.color)
            view.tag = item
            view.setOnClickListener {
                // The item comes back from the tag, and listener is read at click time, so a
                // listener set after the view was built still receives clicks.
                listener?.OnClick(this,view.tag as OptItem)
            }

            mRootView?.let {
                val layout = it.findViewById<LinearLayout?>(R.id.itemGroup)
                layout?.addView(view,layoutP)
            }
        }

        mRootView?.also {
            val view = it.findViewById<TextView?>(R.id.mTIMoreClose)
            view?.setOnClickListener {
                dismiss()
            }
        }
        return mRootView
    }

    fun setOptContent(arrayList:ArrayList<OptItem>){
        contents.clear()
        contents.addAll(arrayList)
    }

    override fun onResume() {
        super.onResume()
    }

    var listener: OnOptClickListener? = null
    interface OnOptClickListener {
        fun OnClick(dialog: DialogFragment, optItem: OptItem )
    }

    fun dip2px(context: Context, dipValue: Float): Int {
        val scale = context.resources.displayMetrics.density
        // Adding 0.5 before truncating rounds to the nearest pixel: 50dp at density 2.75 gives
        // 137.5 + 0.5 = 138.0, which becomes 138.
        return (dipValue * scale + 0.5f).toInt()
    }

    /**
     * The dialog only stores this value and never reads it itself.
     */
    private var extraData:Any?=null

    fun setExtraData(extra:Any?){
        extraData = extra
    }

    fun getExtraData():Any ? = extraData
}

package com.fenronix.khbuilib.ui.adapter

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fenronix.khbuilib.R

/**
 * A participant row (item_user_list_conf_user) of ConfUserListConsumerAdapter2.
 */
class VH(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val linearLayout: View? = itemView.findViewById(R.id.linearLayout)
    val llExtrasDevs: LinearLayout? = itemView.findViewById(R.id.ll_extras_devs)
    val headTextView: TextView? = itemView.findViewById(R.id.iv_head)
    val userName: TextView? = itemView.findViewById(R.id.tv_nickname)
    val videoImageView: ImageView? = itemView.findViewById(R.id.iv_video)
    val audioImageView: ImageView? = itemView.findViewById(R.id.iv_sound)
}

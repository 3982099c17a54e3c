/*
 * Binds a list of VideoDisplayItem entries to item views that each show a nickname, a
 * CLVideoView11 fed with the item's content and media track, a placeholder image when there is no
 * content, and a border marking the active item. The caller sets itemHeight before views are
 * inflated and registers the two click callbacks. Taps on a video view are routed by timing kept
 * in the adapter-wide oldTime field to either the plain click listener or OnItemClickVideo.
 */
package com.fenronix.khbuilib.ui.view.recyclerview.adapter

import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.fenronix.khbuilib.R
import com.fenronix.media.handlers.webRtc.CLVideoView11

class MyAdapter : RecyclerView.Adapter<MyAdapter.MyViewHolder> {

    private var mLocalClickListener: View.OnClickListener? = null
    private var mOnItemClickVideo: OnItemClickVideo? = null
    /**
     * Time in milliseconds of the last tap on any item's video view; zero means no tap yet, and
     * one value is shared by all items.
     */
    var oldTime: Long = 0L
    /**
     * Used as the width of each newly inflated item; the default -1 equals
     * ViewGroup.LayoutParams.MATCH_PARENT.
     */
    var itemHeight: Int = -1

    /**
     * Read directly on every bind and count; assigning a new list does not notify the adapter by
     * itself.
     */
    var mDatas: List<VideoDisplayItem>

    constructor(mDatas: List<VideoDisplayItem>) {
        this.mDatas = mDatas
    }

    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var rootView: View = itemView.findViewById<View>(R.id.rootView)
        var mTextName: TextView = itemView.findViewById(R.id.mItemNickName)
        var mCLVideo: CLVideoView11 = itemView.findViewById(R.id.mCLVideo)
        var itemDefaultImage: ImageView = itemView.findViewById(R.id.itemDefaultImage)


    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.item_recycler_video, parent, false)
        // Only views inflated after itemHeight is set get the new width; existing holders keep
        // theirs.
        view.layoutParams.width = itemHeight
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val videoDisplayItem = mDatas.get(position)

        holder.mTextName.setText(videoDisplayItem?.mUser?.iNickname)
        holder.mCLVideo.setContent(videoDisplayItem?.mIContent)
        holder.mCLVideo.setVideoTrack(videoDisplayItem?.mIContent?.mediaTrack)
        videoDisplayItem?.mIContent?.resume(videoDisplayItem?.mIContent?.contentAppData)
        // The position and item captured here are those of this bind, so a tap reports whatever
        // was last bound to the holder.
        holder.mCLVideo.setOnClickListener {
            val newTime = System.currentTimeMillis()
            // The first tap ever goes to the plain listener; a later tap within 2000 ms of the
            // previous one, on any item, fires onItemClickVideo, otherwise the plain listener.
            // Taps at 10000, 11500 and 14000 ms give plain, video, plain.
            if (oldTime == 0L) {
                oldTime = newTime
                mLocalClickListener?.onClick(it)
            } else {
                if (newTime - oldTime < 2000) {
                    mOnItemClickVideo?.onItemClickVideo(position, videoDisplayItem)
                } else {
                    mLocalClickListener?.onClick(it)
                }
                oldTime = newTime

            }
        }
        // The placeholder shows when the item has no content.
        if (videoDisplayItem?.mIContent == null) {
            holder.itemDefaultImage.visibility = View.VISIBLE
        } else {
            holder.itemDefaultImage.visibility = View.GONE

        }
        // View.setForeground needs API 23, so older devices draw no border.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (videoDisplayItem?.mIsActive == true) {
                holder?.rootView?.foreground = holder?.rootView?.context?.resources?.getDrawable(R.drawable.shape_border_green_bg)
            } else {
                holder?.rootView?.foreground = holder?.rootView?.context?.resources?.getDrawable(R.drawable.shape_border_bg)
            }
        }
    }

    override fun getItemCount(): Int {
        return mDatas.size
    }

    fun setItemClickListener(localClickListener: View.OnClickListener) {
        mLocalClickListener = localClickListener
    }

    fun setItemClickVideo(onItemClickVideo: OnItemClickVideo) {
        mOnItemClickVideo = onItemClickVideo
    }

    interface OnItemClickVideo {
        fun onItemClickVideo(pos: Int, videoDisplayItem: VideoDisplayItem?)
    }
}

/*
 * Shows a feed of news items in three layouts chosen by how many image URLs each item has.
 * getItemViewType maps an item to a layout type, onCreateViewHolder inflates the matching layout
 * into one of three holders, and onBindViewHolder fills it through the holder's bindData and wires
 * the row click and the dislike button to two optional listeners. The list can be replaced,
 * extended or shortened, each followed by a full notifyDataSetChanged.
 */
package com.android.recommend.adapter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.recommend.bean.NewsResult;
import com.android.recommend.imageloader.ImageLoader;
import com.android.recommend.utils.TimeUtils;
import com.jalravel.umsapp.aphone.appid213.R;

import java.util.ArrayList;
import java.util.List;

public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * 无图布局
     */
    private final int TYPE_NO_PIC = 0;
    /**
     * 一图布局
     */
    private final int TYPE_ONE_PIC = 1;
    /**
     * 三图布局
     */
    private final int TYPE_THREE_PIC = 2;

    private LayoutInflater inflater;

    /**
     * Starts empty, so nothing shows until setDataList or appendData is called.
     */
    private List<NewsResult> dataList = new ArrayList<>();

    /**
     * Both listeners are optional; while one is null its clicks do nothing.
     */
    private OnRecyclerItemClickListener listener;

    private Context mContext;

    private OnItemChildViewClickListener onItemChildViewClickListener;

    public RecyclerAdapter(Context context){
        mContext = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Keeps the caller's list object, not a copy, so appendData and deleteItem change that list
     * too; a null list is rejected.
     */
    public void setDataList(List<NewsResult> list){
        if(list == null){
            throw new IllegalArgumentException("the data source can't be null");
        }
        this.dataList = list;
        notifyDataSetChanged();
    }

    public void appendData(List<NewsResult> list){
        dataList.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Accepts 0 to size - 1, e.g. with 3 items position 3 is rejected. The full refresh rebinds
     * every row, which also renews the positions captured in the click listeners.
     */
    public void deleteItem(int position) {
        if(position < 0){
            throw new IllegalArgumentException("position can't be less than 0");
        }
        if(position > (dataList.size() - 1)){
            throw new IllegalArgumentException("position can't be great than datasource size");
        }
        dataList.remove(position);
        notifyDataSetChanged();
    }

    public List<NewsResult> getDataList() {
        return dataList;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // getItemViewType returns only the three type constants, so one branch always matches and
        // null is not returned.
        RecyclerView.ViewHolder viewHolder = null;
        if(viewType == TYPE_THREE_PIC){//三图
            View threeView = inflater.inflate(R.layout.item_recycler_three_pic, parent, false);
            viewHolder = new ThreePicViewHolder(threeView);
        } else if(viewType == TYPE_ONE_PIC){//一图
            View oneView = inflater.inflate(R.layout.item_recycler_one_pic, parent, false);
            viewHolder = new OnePicViewHolder(oneView);
        } else if(viewType == TYPE_NO_PIC){//无图
            View noView = inflater.inflate(R.layout.item_recycler_no_pic, parent, false);
            viewHolder = new NoPicViewHolder(noView);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        final View itemView;
        final ImageView dislikeImgView;
        // position is captured by the two listeners below; it stays accurate only because every
        // list change triggers a full rebind.
        final NewsResult newsResult = dataList.get(position);
        if(holder instanceof OnePicViewHolder){
            ((OnePicViewHolder) holder).bindData(newsResult, position);

            itemView = ((OnePicViewHolder) holder).itemView;
            dislikeImgView = ((OnePicViewHolder) holder).dislikeImgView;
        } else if(holder instanceof  NoPicViewHolder){
            ((NoPicViewHolder) holder).bindData(newsResult, position);

            itemView = ((NoPicViewHolder) holder).itemView;
            dislikeImgView = ((NoPicViewHolder) holder).dislikeImgView;
        } else {
            ((ThreePicViewHolder) holder).bindData(newsResult, position);

            // Any holder that is neither one-pic nor no-pic is the three-pic holder, the only
            // other kind onCreateViewHolder makes.
            itemView = ((ThreePicViewHolder) holder).itemView;
            dislikeImgView = ((ThreePicViewHolder) holder).dislikeImgView;
        }
       // A new listener is set on every bind, replacing the one a recycled view held for its
       // earlier item.
       itemView.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               if(listener != null){
                   listener.onRecyclerItemClick(newsResult, position, v);
               }
           }
       });

       // The dislike button reports only the position, which the caller can pass to deleteItem to
       // drop the row.
       dislikeImgView.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               if(onItemChildViewClickListener != null){
                   onItemChildViewClickListener.onItemChildViewClick(position, v);
               }
           }
       });

    }

    @Override
    public int getItemCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A null list counts as no pictures; 0 URLs gives no-pic, 1 or 2 give one-pic with only
        // the first shown, and 3 or more give three-pic with only the first three shown.
        int type = TYPE_NO_PIC;
        NewsResult newsResult = dataList.get(position);
        List<String> imageUrls = newsResult.getImgUrls();
        if(imageUrls != null){
            if(imageUrls.size() >= 3){
                type = TYPE_THREE_PIC;
            } else if(imageUrls.size() >= 1){
                type = TYPE_ONE_PIC;
            } else {
                type = TYPE_NO_PIC;
            }
        }
        return type;
    }

    /**
     * 三图viewHolder
     */
    class ThreePicViewHolder extends RecyclerView.ViewHolder{
        /**题目*/
        TextView titleTextView;
        ImageView leftImgView;
        ImageView centerImgView;
        ImageView rightImgView;
        /**不喜欢按钮*/
        ImageView dislikeImgView;
        /**浏览量*/
        TextView browseTxtView;
        /**时间*/
        TextView timeTxtView;
        /**置顶*/
        TextView topTxtView;
        /**来源*/
        TextView sourceTxtView;

        /**
         * Views are looked up once per holder, so bindData does no lookups when rows are recycled.
         */
        public ThreePicViewHolder(View itemView) {
            super(itemView);
            titleTextView = itemView.findViewById(R.id.tv_three_pic_title);
            leftImgView = itemView.findViewById(R.id.iv_three_pic_left);
            centerImgView = itemView.findViewById(R.id.iv_three_pic_center);
            rightImgView = itemView.findViewById(R.id.iv_three_pic_right);
            dislikeImgView = itemView.findViewById(R.id.iv_home_dislike);
            browseTxtView = itemView.findViewById(R.id.tv_three_pic_browse);
            timeTxtView = itemView.findViewById(R.id.tv_three_pic_time);
            topTxtView = itemView.findViewById(R.id.tv_news_top);
            sourceTxtView = itemView.findViewById(R.id.tv_three_pic_source);

        }

        public void bindData(NewsResult newsResult, int position){
            // A TOP item shows the tag with its layout text, an item of type 3 shows it with the
            // welfare string, and any other item hides it.
            if("TOP".equals(newsResult.getShowType())){
                topTxtView.setVisibility(View.VISIBLE);
            } else if(3 == newsResult.getItemType()){//福利
                topTxtView.setVisibility(View.VISIBLE);
                topTxtView.setText(R.string.welfare);
            } else {
                topTxtView.setVisibility(View.GONE);
            }
            sourceTxtView.setText(newsResult.getSource());
            titleTextView.setText(newsResult.getTitle());
            // browse_count is a format string that receives the view count.
            browseTxtView.setText(String.format(mContext.getResources().getString(R.string.browse_count), newsResult.getViewCount()));
            timeTxtView.setText(TimeUtils.getTimeGap(newsResult.getRecommendTimestamp()));

            String abstractStr = newsResult.getAbstracts();
            List<String> imageUrls = newsResult.getImgUrls();
            // This holder only ever receives items with at least three URLs, since views are
            // reused per view type, so indexes 0 to 2 exist; skipMemoryCache(false) keeps the
            // memory cache in use.
            if(imageUrls != null){
                ImageLoader.getInstance().with(mContext).load(imageUrls.get(0)).centerCrop(true).skipMemoryCache(false).into(leftImgView);
                ImageLoader.getInstance().with(mContext).load(imageUrls.get(1)).centerCrop(true).skipMemoryCache(false).into(centerImgView);
                ImageLoader.getInstance().with(mContext).load(imageUrls.get(2)).centerCrop(true).skipMemoryCache(false).into(rightImgView);
            }
        }
    }

    class OnePicViewHolder extends RecyclerView.ViewHolder{
        /**题目*/
        TextView titleTextView;
        /**大图*/
        ImageView imageView;
        /**不喜欢按钮*/
        ImageView dislikeImgView;
        /**浏览量*/
        TextView browseTxtView;
        /**时间*/
        TextView timeTxtView;
        /**置顶*/
        TextView topTxtView;
        /**来源*/
        TextView sourceTxtView;

        public OnePicViewHolder(View itemView) {
            super(itemView);
            titleTextView = itemView.findViewById(R.id.tv_one_pic_title);
            imageView = itemView.findViewById(R.id.iv_one_pic_image);
            dislikeImgView = itemView.findViewById(R.id.iv_home_dislike);
            browseTxtView = itemView.findViewById(R.id.tv_one_pic_browse);
            timeTxtView = itemView.findViewById(R.id.tv_one_pic_time);
            topTxtView = itemView.findViewById(R.id.tv_news_top);
            sourceTxtView = itemView.findViewById(R.id.tv_one_pic_source);
        }

        public void bindData(NewsResult newsResult, int position){
            if("TOP".equals(newsResult.getShowType())){
                topTxtView.setVisibility(View.VISIBLE);
            } else if(3 == newsResult.getItemType()){//福利
                topTxtView.setVisibility(View.VISIBLE);
                topTxtView.setText(R.string.welfare);
            } else {
                topTxtView.setVisibility(View.GONE);
            }
            sourceTxtView.setText(newsResult.getSource());
            titleTextView.setText(newsResult.getTitle());
            browseTxtView.setText(String.format(mContext.getResources().getString(R.string.browse_count), newsResult.getViewCount()));
            timeTxtView.setText(TimeUtils.getTimeGap(newsResult.getRecommendTimestamp()));

            String abstractStr = newsResult.getAbstracts();
            List<String> imageUrls = newsResult.getImgUrls();

            if(imageUrls != null){
                // Only the first URL is shown, over a light gray placeholder while it loads.
                ImageLoader.getInstance().with(mContext).load(imageUrls.get(0)).placeholder(
                        new ColorDrawable(mContext.getResources().getColor(R.color.gray_f5))).skipMemoryCache(false).into(imageView);
            }
        }
    }

    class NoPicViewHolder extends RecyclerView.ViewHolder{
        /**题目*/
        TextView titleTextView;
        /**不喜欢按钮*/
        ImageView dislikeImgView;
        /**浏览量*/
        TextView browseTxtView;
        /**时间*/
        TextView timeTxtView;
        /**置顶*/
        TextView topTxtView;
        /**来源*/
        TextView sourceTxtView;

        public NoPicViewHolder(View itemView) {
            super(itemView);
            titleTextView = itemView.findViewById(R.id.tv_no_pic_title);
            dislikeImgView = itemView.findViewById(R.id.iv_home_dislike);
            browseTxtView = itemView.findViewById(R.id.tv_no_pic_browse);
            timeTxtView = itemView.findViewById(R.id.tv_no_pic_time);
            topTxtView = itemView.findViewById(R.id.tv_news_top);
            sourceTxtView = itemView.findViewById(R.id.tv_no_pic_source);
        }

        public void bindData(NewsResult newsResult, int position){
            // Same tag rule as the picture layouts; this layout loads no images.
            if("TOP".equals(newsResult.getShowType())){
                topTxtView.setVisibility(View.VISIBLE);
            } else if(3 == newsResult.getItemType()){//福利
                topTxtView.setVisibility(View.VISIBLE);
                topTxtView.setText(R.string.welfare);
            } else {
                topTxtView.setVisibility(View.GONE);
            }
            sourceTxtView.setText(newsResult.getSource());
            titleTextView.setText(newsResult.getTitle());
            browseTxtView.setText(String.format(mContext.getResources().getString(R.string.browse_count), newsResult.getViewCount()));
            timeTxtView.setText(TimeUtils.getTimeGap(newsResult.getRecommendTimestamp()));

            String abstractStr = newsResult.getAbstracts();
        }
    }

    /**
     * Passing null turns row clicks off.
     */
    public void setOnReceyclerItemClickListener(OnRecyclerItemClickListener listener){
        this.listener = listener;
    }

    /**
     * Receives the clicked item, its position at bind time and the row view.
     */
    public interface OnRecyclerItemClickListener{
        public void onRecyclerItemClick(NewsResult newsResult, int position, View srcView);
    }

    public void setOnItemChildViewClickListener(OnItemChildViewClickListener listener){
        this.onItemChildViewClickListener = listener;
    }

    /**
     * Receives the position at bind time and the dislike button view.
     */
    public interface OnItemChildViewClickListener{
        public void onItemChildViewClick(int position, View srcView);
    }
}

/*
 * Shows favorites in a ListView with two row layouts: an article row 100dp tall with a subject
 * line, and an image row 180dp tall without one. getItemViewType maps each item's "type" string to
 * one of the two view types that getViewTypeCount declares, so the list only passes getView a
 * recycled row of the same kind. getView inflates or reuses a row and keeps its views in a holder
 * for that kind, set as the tag. It then binds "appName", the "addTime" long formatted as
 * yyyy-MM-dd, and the icon loaded from the "img" value.
 */
package com.android.app.ui.adapter;

import android.content.Context;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.custom.MyManager;
import com.android.custom.util.TimeUtil;
import com.android.util.MapUtil;
import com.jalravel.umsapp.aphone.appid98.R;

import java.util.List;
import java.util.Map;

/**
 * 移动应用中收藏列表的适配器
 */
public class FavoriteAdapter extends BaseAdapter{
    private static final String TAG = "FavoriteAdapter";
    private Context mContext;
    private List<Map<String, Object>> mDataList; // map里面包含appName,img,类型（article或image),subject,addTime，article时有subject字段
    /**
     * These are view type ids; they must stay between 0 and getViewTypeCount() minus 1, because
     * the list view uses them to index its recycled views.
     */
    private final static int TYPE_ARTICLE = 0;
    private final static int TYPE_IMAGE = 1;

    public FavoriteAdapter(Context context,List<Map<String,Object>> dataList) {
        mContext = context;
        mDataList = dataList;
    }

    /**
     * Replaces the list and triggers a rebind of the visible rows.
     */
    public void setDataList(List<Map<String, Object>> dataList) {
        this.mDataList = dataList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return mDataList == null ? 0 : mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Only "article" gives TYPE_ARTICLE. "image", any other value or a missing key gives
        // TYPE_IMAGE, so a "type" of "video" renders as an image row.
        String type = MapUtil.getString(mDataList.get(position), "type");
        if("article".equals(type)){
            return TYPE_ARTICLE;
        }else if("image".equals(type)){
            return TYPE_IMAGE;
        }else{
            return TYPE_IMAGE;
        }
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct values getItemViewType can return, here TYPE_ARTICLE
        // and TYPE_IMAGE.
        return 2;
    }

    //BaseAdapter的View优化：继承ViewHolder、convertView==null 、 tag 关联
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Log.d(TAG, "getView: "+position+", convertView = "+convertView);
        Map<String,Object> collect = mDataList.get(position);
        ArticleViewHolder articleViewHolder = null;
        ImgViewHolder imgViewHolder = null;
        // Computed once and used for inflating, for the holder lookup and for binding, so all
        // three agree on the row kind.
        int type = getItemViewType(position);
        //1.初始化convertView：映射Layout，设置LayoutParams和Tag
        if(convertView == null){
            switch (type){
                case TYPE_ARTICLE://映射Layout，设置LayoutParams和Tag
                    articleViewHolder = new ArticleViewHolder();
                    convertView = View.inflate(mContext, R.layout.item_favorite_article, null);
                    // The row is inflated without a parent, so its size is set explicitly with
                    // AbsListView.LayoutParams; dp2Px(100) turns the fixed height into pixels for
                    // the device.
                    convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, dp2Px(100)));
                    articleViewHolder.titleTxtView = (TextView)convertView.findViewById(R.id.tv_article_title);
                    articleViewHolder.timeTxtView = (TextView)convertView.findViewById(R.id.tv_article_time);
                    articleViewHolder.iconImgView = (ImageView)convertView.findViewById(R.id.iv_article_icon);
                    articleViewHolder.contentTxtView = (TextView)convertView.findViewById(R.id.tv_article_content);
                    convertView.setTag(articleViewHolder);
                    break;
                case TYPE_IMAGE:
                    convertView = View.inflate(mContext, R.layout.item_favorite_image, null);
                    convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, dp2Px(180)));
                    imgViewHolder = new ImgViewHolder();
                    imgViewHolder.titleTxtView = (TextView)convertView.findViewById(R.id.tv_image_title);
                    imgViewHolder.timeTxtView = (TextView)convertView.findViewById(R.id.tv_image_time);
                    imgViewHolder.iconImgView = (ImageView)convertView.findViewById(R.id.iv_image_icon);
                    convertView.setTag(imgViewHolder);
                    break;
            }
        }else{
            // Casting the tag to this holder type relies on the list recycling only rows of the
            // matching view type.
            switch (type){
                case TYPE_ARTICLE://直接复用convertView,只从tag中获取ViewHolder并绑定数据。
                    articleViewHolder = (ArticleViewHolder)convertView.getTag();
                    break;
                case TYPE_IMAGE:
                    imgViewHolder = (ImgViewHolder)convertView.getTag();
                    break;
            }
        }
        //2.绑定数据
        switch (type){
            case TYPE_ARTICLE:
                articleViewHolder.titleTxtView.setText(MapUtil.getString(collect,"appName"));
                // "addTime" is read as a long and shown only to the day.
                articleViewHolder.timeTxtView.setText(TimeUtil.formatDate(MapUtil.getLong(collect,"addTime"),"yyyy-MM-dd"));
                MyManager.getAsyncImageManager().loadImage(MapUtil.getString(collect,"img"), articleViewHolder.iconImgView);
                articleViewHolder.contentTxtView.setText(MapUtil.getString(collect,"subject"));
                break;
            case TYPE_IMAGE:
                imgViewHolder.titleTxtView.setText(MapUtil.getString(collect,"appName"));
                imgViewHolder.timeTxtView.setText(TimeUtil.formatDate(MapUtil.getLong(collect,"addTime"),"yyyy-MM-dd"));
                MyManager.getAsyncImageManager().loadImage(MapUtil.getString(collect,"img"), imgViewHolder.iconImgView);
                break;
        }
        return convertView;
    }

    //dp转px
    private int dp2Px(int dpValue) {
        // Scales dp by the display density and truncates the float result; at density 2.0,
        // dp2Px(100) gives 200 and dp2Px(180) gives 360.
        return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,dpValue,mContext.getResources().getDisplayMetrics());
    }

    /**
     * Article rows also hold the subject text view, which image rows lack.
     */
    static class ArticleViewHolder
    {
        TextView titleTxtView;
        TextView timeTxtView;
        ImageView iconImgView;
        TextView contentTxtView;
    }
    static class ImgViewHolder
    {
        TextView titleTxtView;
        TextView timeTxtView;
        ImageView iconImgView;
    }
}

/*
 * Renders one article-picture chat message: it binds the message at chatList[position] into a card
 * view and opens a web page when the card is tapped. Two constructors feed the same binding step.
 * One inflates a fresh layout and builds and tags a new holder. The other reuses the holder
 * already tagged on a recycled view. setViewHolder then reads the message's JSON "content" for the
 * image, title, brief, style and link. The caller gets the holder and view back through the two
 * getters.
 */
package com.android.app.ui.adapter.chatviews;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.app.event.BasicProtocol;
import com.android.app.ui.activity.webview.MyWebViewActivity;
import com.android.common.image.ImageManager;
import com.android.custom.MyManager;
import com.android.custom.util.StringUtil;
import com.android.framework.util.IntentUtil;
import com.android.util.MapUtil;
import com.android.util.ObjectFactory;
import com.jalravel.umsapp.aphone.appid213.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

public class ViewArticlePicture {
    private static final String TAG = "ViewArticlePicture";

    /**
     * chatList and position pick the message to bind; setViewHolder calls chatList.get(position),
     * so position must be a valid index into the list.
     */
    public List<Map<String, Object>> chatList = null;
    public int position;
    public Context mContext;
    private ImageManager imageManager;

    /**
     * Caches the card's child views so a recycled view can be rebound without repeated
     * findViewById calls; it is stored as the view's tag.
     */
    static class ArticlePictureViewHolder {
        LinearLayout cardLayout;
        TextView msgTime;
        ImageView imageView;
        TextView descTxtView;
        TextView topTitleTxtView; // 上标题，类型1
        TextView bottomTitleTxtView; // 下标题，类型0
        LinearLayout bottomTitleLayout;
    }

    public LayoutInflater mInflater;
    public View convertView;
    public ArticlePictureViewHolder viewHolder = null;

    /**
     * Reuse path: convertView must carry the ArticlePictureViewHolder tag set by the other
     * constructor, otherwise the cast fails or viewHolder is null when setViewHolder runs.
     */
    public ViewArticlePicture(List<Map<String, Object>> chatList, int position, Context context, View convertView, Map<String, Object> propertyMa) {
        this.chatList = chatList;
        this.position = position;
        this.mContext = context;
        imageManager = MyManager.getAsyncImageManager();
        // Prefers the shared async image manager from MyManager; only when none is available is a
        // private ImageManager created and initialised with this context and the transparent color
        // resource.
        if (imageManager == null) {
            imageManager = new ImageManager();
            imageManager.init(mContext, null, android.R.color.transparent);
        }

        viewHolder = (ArticlePictureViewHolder) convertView.getTag();
        setViewHolder();

    }

    public ViewArticlePicture(List<Map<String, Object>> chatList, int position, Context mContext, Map<String, Object> propertyMa) {
        this.chatList = chatList;
        this.position = position;
        this.mContext = mContext;
        imageManager = MyManager.getAsyncImageManager();
        if (imageManager == null) {
            imageManager = new ImageManager();
            imageManager.init(mContext, null, android.R.color.transparent);
        }
        mInflater = LayoutInflater.from(mContext);
        // Inflated without a parent; the view is handed back through getChatView for the caller to
        // place.
        convertView = mInflater.inflate(R.layout.a_article_picture_message,
                null);

        viewHolder = new ArticlePictureViewHolder();
        viewHolder.cardLayout = (LinearLayout) convertView.findViewById(R.id.card_layout);
        viewHolder.msgTime = (TextView) convertView.findViewById(R.id.card_msg_time);
        viewHolder.imageView = (ImageView) convertView.findViewById(R.id.card_image);
        viewHolder.topTitleTxtView = (TextView) convertView.findViewById(R.id.tv_top_title);
        viewHolder.bottomTitleTxtView = (TextView) convertView.findViewById(R.id.tv_bottom_title);
        viewHolder.bottomTitleLayout = (LinearLayout) convertView.findViewById(R.id.ll_bottom_title);

        viewHolder.descTxtView = (TextView) convertView.findViewById(R.id.card_desc);
        setViewHolder();
        // The holder is tagged after binding so that a later call through the reuse constructor
        // can find it on this view.
        convertView.setTag(viewHolder);
    }

    public void setViewHolder() {
        Map<String, Object> messageMap = chatList.get(position);
        // When StringUtil.isInPreMinute reports true for this position, the time label is hidden;
        // otherwise sentTime is formatted by StringUtil.getChatTime and shown.
        if (StringUtil.isInPreMinute(chatList, position)) {
            viewHolder.msgTime.setVisibility(View.GONE);
        } else {
            viewHolder.msgTime.setVisibility(View.VISIBLE);
            long sentTime = MapUtil.getLong(messageMap, "sentTime");
            viewHolder.msgTime.setText(StringUtil.getChatTime(sentTime));
        }

        String jsonString = MapUtil.getString(messageMap, "content");
        // The message's "content" field is a JSON object string; picUrl, title, brief, styleType
        // and url are read from the parsed map.
        final Map<String, String> contentMap = JSON.parseObject(jsonString, Map.class);
        String imageUrl = MapUtil.getString(contentMap, "picUrl"); // cardImage
        String title = MapUtil.getString(contentMap, "title"); // title
        String desc = MapUtil.getString(contentMap, "brief"); // summary
        String type = MapUtil.getString(contentMap, "styleType");
        Log.d(TAG, "setViewHolder: type = " + type);
        // styleType "0" shows the lower title block, with the brief only when it is non-empty; "1"
        // shows the upper title only; any other value leaves both title views as they were.
        if ("0".equals(type)) {
            viewHolder.topTitleTxtView.setVisibility(View.GONE);
            viewHolder.bottomTitleLayout.setVisibility(View.VISIBLE);
            viewHolder.bottomTitleTxtView.setText(title);
            if (TextUtils.isEmpty(desc)) {
                viewHolder.descTxtView.setVisibility(View.GONE);
            } else {
                viewHolder.descTxtView.setVisibility(View.VISIBLE);
                viewHolder.descTxtView.setText(desc);
            }
        } else if ("1".equals(type)) {
            viewHolder.bottomTitleLayout.setVisibility(View.GONE);
            viewHolder.topTitleTxtView.setVisibility(View.VISIBLE);
            viewHolder.topTitleTxtView.setText(title);
        }

        final String bizUrl = MapUtil.getString(contentMap, "url"); // url

        imageManager.loadImage(imageUrl, viewHolder.imageView);

        // contentMap and bizUrl are captured when the view is bound, so a tap opens the link of
        // the message bound at that time.
        viewHolder.cardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, Object> dataMap = ObjectFactory.newHashMap();
                try {
                    // The link is URL-encoded into contentMap before it is turned into protocol
                    // parameters, e.g. "a b&c" becomes "a+b%26c", so its own query characters do
                    // not split the outer parameters.
                    contentMap.put("url",URLEncoder.encode(bizUrl, "utf-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // The web view activity receives one "url" extra: the umsapp webview scheme
                // followed by all contentMap entries as rendered by BasicProtocol.mapToProtocol.
                dataMap.put("url", "umsapp://view/webview" + BasicProtocol.mapToProtocol(contentMap));
                IntentUtil.startActivity(mContext, MyWebViewActivity.class, dataMap);
            }
        });

    }

    public ArticlePictureViewHolder getChatViewHolder() {
        return viewHolder;
    }

    public View getChatView() {
        return convertView;
    }
}

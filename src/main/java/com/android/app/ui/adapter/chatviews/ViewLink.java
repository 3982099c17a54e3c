/*
 * Builds or rebinds one chat-list row for a link message: a time header, a picture and a title
 * read from the message's JSON content, and a click that opens a web view. One constructor reuses
 * the holder stored in a recycled view's tag. The other inflates a_link_message, fills a new
 * holder and stores it as the new view's tag. Both then call setViewHolder, which binds chatList
 * at position into the holder's views.
 */
package com.android.app.ui.adapter.chatviews;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import com.jalravel.umsapp.aphone.appid98.R;

import java.util.List;
import java.util.Map;

public class ViewLink {
	
	/**
	 * Caches the row's four child views so a recycled row can be rebound without looking them up
	 * again.
	 */
	static class LinkViewHolder {
		TextView  linkMsgTime;
		ImageView linkMsgIcon;
		TextView  linkMsgText;
		RelativeLayout linkMsgLayout;
	}
	public LinkViewHolder 	linkviewHoder=null;
	public List<Map<String, Object>> chatList;

	/* 绘制出的View */
	public View convertView;

	public Context mContext;
	
	public int position;
	/* 图片的异步加载类 */
	private ImageManager imageManager;

	public LayoutInflater mInflater;
	
	public ViewLink( List<Map<String, Object>> chatList, int position, Context mContext, View convertView, Map<String, Object> propertyMap ) {
		this.chatList = chatList;
		this.position = position;
		this.mContext = mContext;
		/* 初始化图片缓存载入器 */
		imageManager = MyManager.getAsyncImageManager();
		// With no shared loader, a local ImageManager is created and initialised with a
		// transparent colour resource.
		if (imageManager == null) {
			imageManager = new ImageManager();
			imageManager.init(mContext, null, android.R.color.transparent);
		}
		// Precondition: the recycled view's tag must hold a LinkViewHolder, as the inflating
		// constructor sets it, or setViewHolder has no views to bind.
		this.linkviewHoder=(LinkViewHolder)convertView.getTag();
		this.setViewHolder();
	}		
	public ViewLink( List<Map<String, Object>> chatList, int position, Context mContext, Map<String, Object> propertyMap ) {
		this.chatList = chatList;
		this.position = position;
		this.mContext = mContext;
		/* 初始化图片缓存载入器 */
		imageManager = MyManager.getAsyncImageManager();
		if (imageManager == null) {
			imageManager = new ImageManager();
			imageManager.init(mContext, null, android.R.color.transparent);
		}
		mInflater = LayoutInflater.from(mContext);
		convertView = mInflater.inflate(R.layout.a_link_message, null);
		this.linkviewHoder=new LinkViewHolder();
		linkviewHoder.linkMsgTime=(TextView)convertView.findViewById(R.id.msg_link_time);
		linkviewHoder.linkMsgIcon=(ImageView)convertView.findViewById(R.id.msg_link_icon);
		linkviewHoder.linkMsgText=(TextView)convertView.findViewById(R.id.msg_link_text);
		linkviewHoder.linkMsgLayout=(RelativeLayout)convertView.findViewById(R.id.msg_link);
		// The holder is filled before binding, and the tag is set afterwards so a later recycle of
		// this view can find it.
		this.setViewHolder();
		convertView.setTag(linkviewHoder);
	}
	public  void setViewHolder(){
		
		Map<String,Object> messageMap = chatList.get(position);
		boolean isInPreMinute = StringUtil.isInPreMinute(chatList, position);
		// The time header is hidden when isInPreMinute is true for this position; otherwise it
		// shows sentTime formatted by getChatTime.
		if (isInPreMinute) {
			linkviewHoder.linkMsgTime.setVisibility(View.GONE);
		} else {
			linkviewHoder.linkMsgTime.setVisibility(View.VISIBLE);
			long sentTime = MapUtil.getLong(messageMap, "sentTime");
			linkviewHoder.linkMsgTime.setText(StringUtil.getChatTime(sentTime));

		}
		String content = MapUtil.getString(messageMap, "content");	
		// content must be a JSON object string; its picUrl and title keys feed the icon and text,
		// and the whole map later forms the web view URL.
		final Map<String,String> linkMsgContent = JSON.parseObject(content, Map.class);
		String imgUrl= MapUtil.getString(linkMsgContent, "picUrl");	
		
		if( imageManager != null ) {
			imageManager.loadImage(imgUrl,  linkviewHoder.linkMsgIcon);
		}
		String linkMsgText= MapUtil.getString(linkMsgContent, "title");
		linkviewHoder.linkMsgText.setText( linkMsgText);
		// The listener is replaced on each bind so it captures this message's map, not one from a
		// row bound earlier.
		linkviewHoder.linkMsgLayout.setOnClickListener(new View.OnClickListener() {
			//webview
			@Override
			public void onClick(View v) {
				Map<String,String> webviewData = ObjectFactory.newHashMap();
				// The target is the fixed prefix followed by mapToProtocol of every content field,
				// passed to the activity under the key "url".
				webviewData.put("url","umsapp://view/webview"+BasicProtocol.mapToProtocol(linkMsgContent));
				IntentUtil.startActivity(mContext, MyWebViewActivity.class, webviewData);
			}
		});
	}
	public  LinkViewHolder getChatViewHolder() {
		return linkviewHoder;
	}

	public  View getChatView() {
		return convertView;
	}
	
}

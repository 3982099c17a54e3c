/*
 * Renders one news-type chat entry. The message map at the given position supplies a send time and
 * a JSON array of articles: the first article is shown as a large picture with its title, and the
 * rest as smaller rows beneath it. Both constructors end by calling setViewHolder, which binds the
 * row from chatList and position. The second constructor inflates a new layout and stores its
 * holder as the view's tag, and the first reads that holder back from a reused view. Tapping the
 * picture or a row opens the web view screen with the tapped article encoded into a url.
 */
package com.android.app.ui.adapter.chatviews;

import android.content.Context;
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
import com.jalravel.umsapp.aphone.appid98.R;

import java.util.List;
import java.util.Map;

public class ViewNews
{
	public List<Map<String, Object>> chatList;

	public int position;

	public LayoutInflater mInflater;

	public Context mContext;

	public NewsViewHolder newsviewHolder=null;

	private ImageManager imageManager;

	public View convertView;

	public ViewNews(List<Map<String, Object>> cList, int pos, Context context,
			View convertView, Map<String, Object> propertyMa)
	{
		 chatList = cList;
		 position = pos;
		 mContext = context;
		 
		 // Uses the shared image loader when one exists; otherwise it builds a local one with a
		 // transparent placeholder, so the loadImage calls below have a manager either way.
		 imageManager  = MyManager.getAsyncImageManager();
		if (null == imageManager) {
			imageManager = new ImageManager();
			imageManager.init(context, null,
					android.R.color.transparent);
		}
		 // 子信息的view需要inflater
		 mInflater = LayoutInflater.from(context);
		 
		 // This path relies on the reused view's tag being a NewsViewHolder stored by the other
		 // constructor; any other tag makes the cast fail.
		 newsviewHolder = (NewsViewHolder) convertView.getTag();
		 
		 setViewHolder();
	}
	
	public ViewNews(List<Map<String, Object>> cList, int pos, Context context,
			 Map<String, Object> propertyMa)
	{
		 chatList = cList;
		 position = pos;
		 mContext = context;
		 
		 imageManager  = MyManager.getAsyncImageManager();
		if (null == imageManager) {
			imageManager = new ImageManager();
			imageManager.init(context, null,
					android.R.color.transparent);
		}
		 mInflater = LayoutInflater.from(context);
			// Inflated without a parent; the view is handed out through getChatView.
			convertView = mInflater.inflate(R.layout.a_news_message, null);
		 newsviewHolder = new NewsViewHolder();
		 newsviewHolder.msgTime = (TextView) convertView
					.findViewById(R.id.weixin_message_time);
		 newsviewHolder.weixinBigIcon = (ImageView) convertView
					.findViewById(R.id.msg_big_icon);
		 newsviewHolder.desc = (TextView) convertView
					.findViewById(R.id.msg_desc);
		 newsviewHolder.weixinSubmsglist = (LinearLayout) convertView
					.findViewById(R.id.weixin_submsg_list);
			 setViewHolder();
			 // The tag is set after binding so a later call with this view can recover the widget
			 // references without another findViewById.
			 convertView.setTag(newsviewHolder);
	}
	
	
	public void setViewHolder()
	{
		Map<String,Object> messageOhterMap = chatList.get(position);
		/**如果是1分钟之内的消息不显示时间**/
		if(StringUtil.isInPreMinute(chatList, position)){
			newsviewHolder.msgTime.setVisibility(View.GONE);
			
		}else{
			newsviewHolder.msgTime.setVisibility(View.VISIBLE);
			long sentTime = MapUtil.getLong(messageOhterMap, "sentTime");
			newsviewHolder.msgTime.setText(StringUtil.getChatTime(sentTime));
		}
		/**解析文本的内容**/
		String content = MapUtil.getString(messageOhterMap, "content");
		// content holds a JSON array of article objects, each read below by its title and picUrl
		// keys.
		List<Map<String, String>> articlesList = JSON.parseObject(content, List.class);
		
		if(articlesList.size()>0){
			final Map<String, String> firstArticle = articlesList.get(0);
			// Removing the first article leaves only the secondary ones for the row loop below:
			// with three articles, one becomes the header and two become rows.
			articlesList.remove(0);
			String imgUrl=MapUtil.getString(firstArticle, "picUrl");
			if(null!=imageManager){
				imageManager.loadImage(imgUrl,  newsviewHolder.weixinBigIcon);
			}
			newsviewHolder.desc.setText(MapUtil.getString(firstArticle, "title"));
			
			newsviewHolder.weixinBigIcon.setOnClickListener(new View.OnClickListener()
			{
				
				@Override
				public void onClick(View arg0)
				{
					Map<String,String> webviewData= ObjectFactory.newHashMap();
				    // BasicProtocol turns the article's fields into protocol text, which is
				    // appended to the fixed webview scheme and passed to the web view activity
				    // under the url key.
				    webviewData.put("url", "umsapp://view/webview"+BasicProtocol.mapToProtocol(firstArticle));
					IntentUtil.startActivity(
							mContext,MyWebViewActivity.class, webviewData);
				}
			});
		}
		// Clearing first stops a reused view from keeping rows that were added for an earlier
		// message.
		newsviewHolder.weixinSubmsglist.removeAllViews();
		for (final Map<String, String> subItemMap : articlesList) {
			View mSubMessageItem = getSubMessageItem(subItemMap);
			newsviewHolder.weixinSubmsglist.addView(mSubMessageItem);
			
		}
			
	}
	
	public  NewsViewHolder getChatViewHolder(){
		return newsviewHolder;
		
	}
	
	public  View getChatView(){
		return convertView;
		
	}
	/**
	 * 获取子信息的子view
	 * 
	 * @param subItemMap
	 * @return
	 */
	private View getSubMessageItem(final Map<String, String> subItemMap) {
		// Each call inflates a fresh row, so no row view is shared between articles.
		View subMessageView = mInflater.inflate(
				R.layout.l_weixin_submsg, null);
		TextView messageName = (TextView) subMessageView
				.findViewById(R.id.message_name);
		String msgTitle = MapUtil.getString(subItemMap, "title");
		messageName.setText(msgTitle);
		
		ImageView msgIcon = (ImageView) subMessageView.findViewById(R.id.msg_icon);
		String msgIconUrl = MapUtil.getString(subItemMap, "picUrl");
		if(null!=imageManager){
			imageManager.loadImage(msgIconUrl, msgIcon);
		}
		
		subMessageView.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View arg0)
			{
				Map<String,String> webviewData= ObjectFactory.newHashMap();
			    webviewData.put("url", "umsapp://view/webview"+BasicProtocol.mapToProtocol(subItemMap));
				IntentUtil.startActivity(
						mContext,MyWebViewActivity.class, webviewData);
			}
		});
		return subMessageView;
	}
	
	static class NewsViewHolder
	{
		TextView msgTime;
		
		ImageView weixinBigIcon;
		
		TextView desc;
		
		LinearLayout weixinSubmsglist;
	}
}

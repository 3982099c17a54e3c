/*
 * Renders a plain text chat message: a time label plus the message content. The label is hidden
 * when StringUtil.isInPreMinute reports the previous message came within a minute. The view-taking
 * constructor rebinds a reused view through the TextViewHolder in its tag. The other inflates the
 * text layout, fills a new holder, binds it and then attaches the holder as the tag.
 */
package com.android.app.ui.adapter.chatviews;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.android.custom.util.StringUtil;
import com.android.util.MapUtil;
import com.jalravel.umsapp.aphone.appid98.R;

import java.util.List;
import java.util.Map;

public class ViewText
{
    public List<Map<String, Object>> chatList;

    public int position;
    
    public LayoutInflater mInflater;

    public Context mContext;
    
    public TextViewHolder textviewHolder=null;
    
    public View convertView;

    public ViewText(List<Map<String, Object>> cList, int pos, Context context, View convertView,
            Map<String, Object> propertyMap)
    {
        chatList = cList;
        position = pos;
        mContext = context;
        
        // The reused view's tag must be a TextViewHolder stored by the second constructor, or this
        // cast fails.
        textviewHolder = (TextViewHolder) convertView.getTag();
        
        setViewHolder();
    }
    
    public ViewText(List<Map<String, Object>> cList, int pos, Context context,
			 Map<String, Object> propertyMap)
	{
		 chatList = cList;
		 position = pos;
		 mContext = context;
		 
		 mInflater = LayoutInflater.from(context);
			// Inflated without a parent; getChatView hands this view to the caller.
			convertView = mInflater.inflate(R.layout.a_text_message, null);
		 textviewHolder = new TextViewHolder();
		 textviewHolder.textMsgTime = (TextView) convertView
					.findViewById(R.id.msg_text_time);
		 textviewHolder.textMsgContent = (TextView) convertView
					.findViewById(R.id.msg_text_content);
			 setViewHolder();
			 convertView.setTag(textviewHolder);
	}
    
    public void setViewHolder()
    {
        Map<String,Object> messageMap = chatList.get(position);
        /**如果上一句与本条消息超过1分钟则显示时间，否则不显示**/
		if(StringUtil.isInPreMinute(chatList, position)){
			textviewHolder.textMsgTime.setVisibility(View.GONE);
		}else{
			textviewHolder.textMsgTime.setVisibility(View.VISIBLE);
			// The raw sentTime long is turned into display text by StringUtil.getChatTime.
			long sentTime = MapUtil.getLong(messageMap, "sentTime");
			textviewHolder.textMsgTime.setText(StringUtil.getChatTime(sentTime));
		}
        
        /**文本消息内容**/
        String contentText = MapUtil.getString(messageMap, "content");
        textviewHolder.textMsgContent.setText(contentText);
        
    }
    
    public  TextViewHolder getChatViewHolder(){
    	return textviewHolder;
    	
    }
    
    public  View getChatView(){
		return convertView;
		
	}

    static class TextViewHolder
    {
        TextView textMsgContent;

        TextView textMsgTime;
    }
    
    
}

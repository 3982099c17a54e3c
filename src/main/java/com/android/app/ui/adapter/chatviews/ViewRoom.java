/*
 * Renders a plain room-notice chat entry: a time label that is hidden when
 * StringUtil.isInPreMinute reports the previous message came within a minute, and the message
 * content as text. The constructor taking a view reuses the RoomViewHolder stored in its tag. The
 * other constructor inflates the room layout, binds it and then stores the holder as the tag.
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

public class ViewRoom
{
	
	public List<Map<String, Object>> chatList;

	public int position;
	
	public Context mContext;

	public  LayoutInflater   mInflater;

	public  RoomViewHolder roomviewHolder=null;
	
	public View roomView;

	public ViewRoom(List<Map<String, Object>> cList, int pos, Context context,
			View convertView, Map<String, Object> propertyMap)
	{
		 chatList = cList;
		 position = pos;
		 mContext = context;
		 
		 // This path reads the holder from the reused view's tag, which must be a RoomViewHolder
		 // set by the other constructor or the cast fails.
		 roomviewHolder = (RoomViewHolder) convertView.getTag();
		 
		 setViewHolder();
	}
	
	public ViewRoom(List<Map<String, Object>> cList, int pos, Context context,
			 Map<String, Object> propertyMap)
	{
		 chatList = cList;
		 position = pos;
		 mContext = context;
		 
		 mInflater = LayoutInflater.from(context);
	     roomView = mInflater.inflate(R.layout.a_chat_room, null);
		 roomviewHolder = new RoomViewHolder();
		 roomviewHolder.roomMessage = (TextView) roomView
				.findViewById(R.id.room_message);
		 roomviewHolder.roomTime = (TextView) roomView
					.findViewById(R.id.room_time);
		 setViewHolder();
		 // The tag is stored after binding so that a later call with this view can skip the
		 // findViewById lookups.
		 roomView.setTag(roomviewHolder);
	}
	
	
	
	public void setViewHolder()
	{
		Map<String, Object> messageMap = chatList.get(position);
		
		/**如果上一句与本条消息超过1分钟则显示时间，否则不显示**/
		if(StringUtil.isInPreMinute(chatList, position)){
			roomviewHolder.roomTime.setVisibility(View.GONE);
		}else{
			roomviewHolder.roomTime.setVisibility(View.VISIBLE);
			// sentTime is read as a long and formatted by StringUtil.getChatTime for the label.
			long sendTime = MapUtil.getLong(messageMap, "sentTime");
			roomviewHolder.roomTime.setText(StringUtil.getChatTime(sendTime));
		}
		/**文本房间消息**/
		String roomMsgContent = MapUtil.getString(messageMap, "content");
		roomviewHolder.roomMessage.setText(roomMsgContent);
		
			
	}
	
	public  RoomViewHolder getChatViewHolder(){
		return roomviewHolder;
		
	}
	
	public  View getChatView(){
		return roomView;
		
	}
	static class RoomViewHolder
	{
		TextView roomMessage;
		
		TextView roomTime;
	}

}

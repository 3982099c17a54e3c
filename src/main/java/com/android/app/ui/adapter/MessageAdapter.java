package com.android.app.ui.adapter;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.app.db.MyDataBase;
import com.android.app.global.Tag;
import com.android.app.global.UrlData;
import com.android.app.manager.AvastarManager;
import com.android.app.ui.view.SlideView;
import com.android.app.ui.view.emoji.ParseEmojiMsgUtil;
import com.android.common.http.HttpController;
import com.android.common.http.TaskFactory;
import com.android.custom.http.BaseHttpHandler;
import com.android.custom.util.StringUtil;
import com.android.util.MapUtil;
import com.android.util.ObjectFactory;
import com.jalravel.umsapp.aphone.appid98.R;

import java.util.List;
import java.util.Map;

/**
 * 会话列表：每行是一个 SlideView，左滑露出“隐藏会话”；隐藏后通知 refreshHandler 重绘列表
 */
public class MessageAdapter extends BaseAdapter {

	/** 与 MsgChatFragment 的列表刷新消息一致 */
	private static final int TYPE_MESSAGE_REF = 1;

	private final Activity mContext;
	private final LayoutInflater mInflater;
	private final Handler refreshHandler;
	private final AvastarManager avastarManager = new AvastarManager();
	private List<Map<String, String>> messageList;

	static class ViewHolder {
		ImageView icon;
		TextView name;
		TextView message;
		TextView time;
		TextView unread;
		View holderHide;
	}

	public MessageAdapter(Activity context, List<Map<String, String>> messageList, Handler refreshHandler) {
		this.mContext = context;
		this.messageList = messageList;
		this.refreshHandler = refreshHandler;
		mInflater = LayoutInflater.from(context);
	}

	public void setMessageListData(List<Map<String, String>> messageList) {
		this.messageList = messageList;
	}

	@Override
	public int getCount() {
		return messageList == null ? 0 : messageList.size();
	}

	@Override
	public Object getItem(int position) {
		return messageList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Map<String, String> room = messageList.get(position);
		SlideView slideView = (SlideView) convertView;
		ViewHolder holder;
		if (slideView == null) {
			View itemView = mInflater.inflate(R.layout.a_message_item, null);
			slideView = new SlideView(mContext);
			slideView.setContentView(itemView);
			holder = new ViewHolder();
			holder.icon = (ImageView) itemView.findViewById(R.id.message_icon);
			holder.name = (TextView) itemView.findViewById(R.id.message_name);
			holder.message = (TextView) itemView.findViewById(R.id.message_content);
			holder.time = (TextView) itemView.findViewById(R.id.message_time);
			holder.unread = (TextView) itemView.findViewById(R.id.message_unread);
			holder.holderHide = itemView.findViewById(R.id.holder_hide);
			slideView.setTag(holder);
		} else {
			holder = (ViewHolder) slideView.getTag();
		}
		// 复用的行先收起
		slideView.shrink();

		if ("group".equals(MapUtil.getString(room, "roomType")) && "".equals(MapUtil.getString(room, "icon"))) {
			holder.icon.setImageResource(R.drawable.group);
		} else {
			avastarManager.setAtPersonAvastar(holder.icon, room);
		}
		holder.name.setText(MapUtil.getString(room, "name"));
		holder.message.setText(ParseEmojiMsgUtil.getExpressionString(mContext, MapUtil.getString(room, "message")));
		long sentTime = MapUtil.getLong(room, "sentTime");
		holder.time.setText(sentTime > 0 ? StringUtil.getChatTime(sentTime) : "");
		int unread = MapUtil.getInt(room, "unread");
		if (unread > 0) {
			holder.unread.setText(unread > 99 ? "99+" : String.valueOf(unread));
			holder.unread.setVisibility(View.VISIBLE);
		} else {
			holder.unread.setVisibility(View.GONE);
		}
		holder.holderHide.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideRoom(room);
			}
		});
		return slideView;
	}

	/**
	 * 隐藏会话：从列表和本地库删除，再告知服务器
	 */
	private void hideRoom(Map<String, String> room) {
		String roomId = MapUtil.getString(room, "roomId");
		messageList.remove(room);
		MyDataBase.getInstance(mContext).delChatRoom(roomId);
		refreshHandler.sendEmptyMessage(TYPE_MESSAGE_REF);
		Map<String, String> paramsMap = ObjectFactory.newHashMap();
		paramsMap.put("roomId", roomId);
		String hideRoomURL = MapUtil.getString(UrlData.getUrlData(), Tag.hideRoomURL);
		HttpController.getInstance().execute(TaskFactory.createTask(hideRoomHandler, hideRoomURL, paramsMap));
	}

	private BaseHttpHandler hideRoomHandler = new BaseHttpHandler() {
		@Override
		protected void onMessageHandle(Message msg) {
		}
	};
}

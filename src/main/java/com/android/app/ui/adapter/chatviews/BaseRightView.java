/*
 * Builds the widgets for one outgoing chat row and sends or resends that row's message to the
 * server. Like the incoming row, it either reuses the RightChatViewHolder in a view's tag or
 * inflates a_chat_right and fills a new holder. sendMessages marks the row's index in the
 * adapter's isSending list and posts the message's roomId, messageType and content.
 * SendMessageHandler then finds the message again by messageId, because the list may shift while
 * the request runs. On success it replaces the local copy with the messages the server returns, in
 * both chatList and the database. On an error code or exception it marks the message SEND_FAIL and
 * saves it. Both paths refresh the adapter.
 */
package com.android.app.ui.adapter.chatviews;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.app.db.MyDataBase;
import com.android.app.global.UrlData;
import com.android.app.manager.AvastarManager;
import com.android.app.manager.ChatManager;
import com.android.app.manager.ChatManager.ChatTypeEnum;
import com.android.app.manager.ChatManager.MessageEnum;
import com.android.app.manager.ChatManager.MessageState;
import com.android.app.ui.adapter.ChatAdapter;
import com.android.app.ui.view.CircleImageView;
import com.android.app.ui.view.RoundRectImageView;
import com.android.common.http.HttpController;
import com.android.common.http.TaskFactory;
import com.android.common.http.task.HttpAsyncTask;
import com.android.custom.http.BaseHttpHandler;
import com.android.util.IoUtil;
import com.android.util.MapUtil;
import com.android.util.ObjectFactory;
import com.jalravel.umsapp.aphone.appid98.R;

import java.util.List;
import java.util.Map;

public class BaseRightView {
	public Map<String, Object> listMessage;
	public int position;
	public Context mContext;
	public List<Map<String, Object>> chatList;
	public View rightView;
	public RightChatViewHolder rightViewHolder = null;
	public Map<String, Object> propertyMap;
	/**
	 * Unlike the incoming row, msgType here holds the "roomType" value. onMessageHandle also
	 * copies it into each message the server returns.
	 */
	public String msgType;
	public String creator;
	public ChatTypeEnum chatType;
	public ChatAdapter chatAdapter;
	public LayoutInflater mInflater;
	public AvastarManager avastarManager;
	public ChatManager chatManager;
	public MyDataBase mDataBase;
	public DisplayMetrics displayMetrics;
	public float scale;
	
	/**
	 * The server's errcode value that means the send succeeded.
	 */
	public final String HTTP_OK = "0";
	public final int UPLOAD_FILE_DONE = 2;
	public final int UPLOAD_FILE_FALSE = 3;
	/* 实例化组件 */
	public BaseRightView(List<Map<String, Object>> chatList, Map<String, Object> listMessage, int position, Context mContext, View itemView, Map<String, Object> propertyMap, ChatAdapter chatAdapter) {
		this.chatList = chatList;
		this.listMessage = listMessage;
		this.position = position;
		this.mContext = mContext;
		this.propertyMap = propertyMap;
		this.msgType = MapUtil.getString(propertyMap, "roomType");
		this.creator = MapUtil.getString(propertyMap, "creator");
		this.chatType = ChatManager.getChatType(msgType);
		this.chatAdapter = chatAdapter;
		this.avastarManager = new AvastarManager();
		this.chatManager = chatAdapter.chatManager;
		
		this.mDataBase = MyDataBase.getInstance(mContext);
		this.displayMetrics = mContext.getResources().getDisplayMetrics();
		this.scale = displayMetrics.density;
		
		// The given view must be tagged with a RightChatViewHolder, or this cast throws.
		this.rightViewHolder = (RightChatViewHolder) itemView.getTag();
	}
	/**
	 * Inflating constructor; the returned holder is what callers should later set as the tag of
	 * getChatView() for reuse.
	 */
	public BaseRightView(List<Map<String, Object>> chatList, Map<String, Object> listMessage, int position, Context mContext, Map<String, Object> propertyMap, ChatAdapter chatAdapter) {
		this.chatList = chatList;
		this.listMessage = listMessage;
		this.position = position;
		this.mContext = mContext;
		this.propertyMap = propertyMap;
		this.msgType = MapUtil.getString(propertyMap, "roomType");
		this.creator = MapUtil.getString(propertyMap, "creator");
		this.chatType = ChatManager.getChatType(msgType);
		this.chatAdapter = chatAdapter;
		this.avastarManager = new AvastarManager();
		this.chatManager = chatAdapter.chatManager;
		
		this.mDataBase = MyDataBase.getInstance(mContext);
		this.displayMetrics = mContext.getResources().getDisplayMetrics();
		this.scale = displayMetrics.density;

		//获得LayoutInflater对象
		mInflater = LayoutInflater.from(mContext);
		
		// 引入布局
		rightView = mInflater.inflate(R.layout.a_chat_right, null);
		
		// 查找布局组件
		rightViewHolder = new RightChatViewHolder();
		rightViewHolder.conversationTime = (TextView) rightView.findViewById(R.id.conversation_time);
		rightViewHolder.userAvastar = (CircleImageView) rightView.findViewById(R.id.user_avastar);
		rightViewHolder.sendName = (TextView) rightView.findViewById(R.id.send_name);
		rightViewHolder.contentLayout = (FrameLayout) rightView.findViewById(R.id.message_content_layout);
		rightViewHolder.contentText = (TextView) rightView.findViewById(R.id.content_text);
		rightViewHolder.msgUnreadText = (TextView) rightView.findViewById(R.id.text_unread);
		rightViewHolder.alertInfo = (ImageView) rightView.findViewById(R.id.alert_info);
		
		rightViewHolder.imageDisplay = (RoundRectImageView) rightView.findViewById(R.id.image_display);
		rightViewHolder.msgSongIcon = (ImageView) rightView.findViewById(R.id.msg_song_icon);
		rightViewHolder.audioStatus = (TextView) rightView.findViewById(R.id.audio_status);
		rightViewHolder.imgLoadIcon = (ProgressBar) rightView.findViewById(R.id.img_load_icon);
		
		rightViewHolder.voiceDuration = (TextView) rightView.findViewById(R.id.voice_duration);
		rightViewHolder.voiceNoread = (ImageView) rightView.findViewById(R.id.voice_noread_tips);
		rightViewHolder.audioLenControll = (TextView) rightView.findViewById(R.id.audio_len_controll);
		
		rightViewHolder.msgLeftLayout = (RelativeLayout) rightView.findViewById(R.id.message_leftrl);
		rightViewHolder.msgRightLayout = (RelativeLayout) rightView.findViewById(R.id.message_rightrl);

		rightViewHolder.fileLayout = (RelativeLayout) rightView.findViewById(R.id.file_layout);
		rightViewHolder.fileIcon = (ImageView) rightView.findViewById(R.id.file_type);
		rightViewHolder.fileName = (TextView) rightView.findViewById(R.id.file_name);
		rightViewHolder.fileSize = (TextView) rightView.findViewById(R.id.file_size);
		rightViewHolder.fileState = (TextView) rightView.findViewById(R.id.file_state);
		rightViewHolder.fileProgress = (ProgressBar) rightView.findViewById(R.id.file_progress);
	}

	public RightChatViewHolder getChatViewHolder() {
		return rightViewHolder;
	}

	public View getChatView() {
		return rightView;
	}
	
	/**
	 * Linear scan for any list entry whose messageId equals the received one. Entries with an
	 * empty messageId never count as a match, and the first match ends the loop.
	 */
	protected boolean isInChatData(Map<String, Object> receiveMap) {
		boolean isIn = false;
		for (Map<String, Object> map : chatList) {
			String msgGuid = MapUtil.getString(map, "messageId");
			String receiveGuid = MapUtil.getString(receiveMap, "messageId");
			if (!"".equals(msgGuid) && msgGuid.equals(receiveGuid)) {
				isIn = true;
				break;
			}
		}
		return isIn;
	}
	
	/**
	 * Scans from the end, so with duplicate ids the last index wins, and recent messages at the
	 * tail are found fastest. Returns -1 when no entry has that id, for example on an empty list.
	 */
	protected int getPosition(String guid) {
		int tempPosition = -1;
		int listCount = chatList.size();
		for (int i = listCount - 1; i >= 0; i--) {
			String msgGuid = MapUtil.getString(chatList.get(i), "messageId");
			if (guid.equals(msgGuid)) {
				tempPosition = i;
				break;
			}
		}
		return tempPosition;
	}
	
	protected void setSendFailInfo(ImageView iconInfo) {
		iconInfo.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Sends at most one request per row index at a time: a second call for an index still in
	 * isSending does nothing, and so does a call when chatList is empty.
	 */
	protected void sendMessages(int currentIndex, Map<String, Object> messageMap){
		if (chatAdapter.isSending.indexOf(String.valueOf(currentIndex)) == -1 && !chatList.isEmpty()) {
			String type = MapUtil.getString(messageMap, "messageType");
			MessageEnum messageType = chatManager.getMessageEnum(type);
			// For images, the file at picLocalPath + ".tmp" is copied to picLocalPath and the .tmp
			// file is deleted before the request.
			if (messageType == MessageEnum.IMAGE) {
				String strContent = MapUtil.getString(messageMap, "content");
				Map<String, String> contentMap = JSON.parseObject(strContent, Map.class);
				MapUtil.getString(contentMap, "url");
				String picPath = MapUtil.getString(contentMap, "picLocalPath");
				IoUtil.copyFile(picPath + ".tmp", picPath);
				IoUtil.deleteFile(picPath + ".tmp");
			}

			// The index is marked before the request goes out, so a repeat call during the request
			// is skipped by the check above.
			chatAdapter.isSending.add(String.valueOf(currentIndex));
			
			Map<String, String> paramsMap = ObjectFactory.newHashMap();
			paramsMap.put("roomId", MapUtil.getString(messageMap, "roomId"));
			paramsMap.put("messageType", MapUtil.getString(messageMap, "messageType"));
			paramsMap.put("content", MapUtil.getString(messageMap, "content"));
			
			// The endpoint comes from the URL table under the key "api_0024".
			String sendSingleURL = MapUtil.getString(UrlData.getUrlData(),"api_0024");
			String messageId = MapUtil.getString(messageMap, "messageId");
			// The handler is built before the request, so it captures the list entry and message
			// type as they are at send time.
			SendMessageHandler sendHandler = new SendMessageHandler(messageId);
			sendHandler.sendingKey = String.valueOf(currentIndex);
			HttpAsyncTask task = TaskFactory.createTask(sendHandler, sendSingleURL, paramsMap);
			HttpController.getInstance().execute(task);
		}
	}
	
	/**
	 * Handles the reply to one send. All lookups go through oldMessageId instead of a stored
	 * index, because rows can be added or removed while the request is in flight.
	 */
	private class SendMessageHandler extends BaseHttpHandler {
		private Map<String, Object> messageMap;
		private MessageEnum messageType;
		private String oldMessageId;
		private String sendingKey;
		
		@SuppressLint("HandlerLeak")
		public SendMessageHandler(String messageId){
			// If the id is not in chatList now, messageMap and messageType stay null.
			oldMessageId = messageId;
			if(!chatList.isEmpty()){
				int msgPosition = getPosition(oldMessageId);
				if (msgPosition != -1) {
					messageMap = chatList.get(msgPosition);
					messageType = chatManager.getMessageEnum(MapUtil.getString(messageMap, "messageType"));
				} 
			}
		}

		@Override
		protected void onMessageHandle(Message msg) {
			// The reply's "errcode" decides success; the message is found again by id because its
			// index may have changed.
			Map<String, Object> sendResult = (Map<String, Object>) msg.obj;
			String returnCode = MapUtil.getString(sendResult, "errcode");
			int position = getPosition(oldMessageId);
			int msgPosition;
			
			// If the message has left the list meanwhile, nothing is updated and the isSending
			// entry stays in place.
			if (position != -1) {
				if (HTTP_OK.equals(returnCode)) {
					// On success the server returns a "messages" list, and those entries replace
					// the locally held message.
					List<Map<String,Object>> msgUnreadListData = MapUtil.getList(sendResult, "messages");
					String roomId = MapUtil.getString(messageMap, "roomId");
					String roomType = MapUtil.getString(messageMap, "roomType");
					ChatTypeEnum chatType = ChatManager.getChatType(roomType);
					if (ChatManager.ChatTypeEnum.SINGLE == chatType) {
						// The locally saved copy under the old id is deleted from the table
						// matching the room type before the server's copies are saved.
						mDataBase.deleteSingleChat(oldMessageId);
					} else if (ChatManager.ChatTypeEnum.GROUP == chatType) {
						mDataBase.deleteGroupChat(oldMessageId);
					} else if (ChatManager.ChatTypeEnum.BUSINESS == chatType) {
						mDataBase.deleteNewsMessage(oldMessageId);
					}
					
					// Returned messages already in the list, matched by messageId, are skipped, so
					// a repeated reply adds no duplicates.
					for (Map<String, Object> mMap : msgUnreadListData) {
						if (!isInChatData(mMap)) {
							mMap.put("state", MessageState.SEND_SUCCESS.getValue());
							mMap.put("roomId", roomId);
							mMap.put("roomType", msgType);
							chatList.add(mMap);
							// audioState is kept index-parallel to chatList: every append or
							// removal in one is mirrored in the other.
							chatAdapter.audioState.add(0);
							if (ChatManager.ChatTypeEnum.SINGLE == chatType) {
								mDataBase.saveSingleChat(mMap);
							} else if (ChatManager.ChatTypeEnum.GROUP == chatType) {
								mDataBase.saveGroupChat(mMap);
							} else if (ChatManager.ChatTypeEnum.BUSINESS == chatType) {
								mDataBase.saveNewsMessage(mMap);
							}
						}
					}
					
					// The index is found again after the appends, which go to the end and do not
					// move the old entry. With five rows and the sent message at index 4, one
					// returned message lands at 5, then index 4 is removed and the new one moves
					// to 4.
					msgPosition = getPosition(oldMessageId);
					chatList.remove(msgPosition);
					chatAdapter.audioState.remove(msgPosition);
					chatAdapter.notifyDataSetChanged();
				} else {
					// On a server error the same map object is marked SEND_FAIL, written back at
					// its current index and saved again.
					messageMap.put("state", MessageState.SEND_FAIL.getValue());
					msgPosition = getPosition(oldMessageId);
					if (!chatList.isEmpty()) {
						chatList.set(msgPosition, messageMap);
					}
					String roomType = MapUtil.getString(messageMap, "roomType");
					ChatTypeEnum chatType = ChatManager.getChatType(roomType);
					if (ChatManager.ChatTypeEnum.SINGLE == chatType) {
						mDataBase.saveSingleChat(messageMap);
					} else if (ChatManager.ChatTypeEnum.GROUP == chatType) {
						mDataBase.saveGroupChat(messageMap);
					} else if (ChatManager.ChatTypeEnum.BUSINESS == chatType) {
						mDataBase.saveNewsMessage(messageMap);
					}
					chatAdapter.notifyDataSetChanged();
				}
				
				MessageEnum msgType = chatManager.getMessageEnum(MapUtil.getString(messageMap, "messageType"));
				// The sending entry is removed under the index it was added with, since rows
				// can move while the request runs.
				chatAdapter.isSending.remove(sendingKey);
			}
		}
		
		/**
		 * A failed request is handled like an error reply: the message is marked SEND_FAIL,
		 * persisted and redrawn.
		 */
		@Override
		protected void onExceptionHandle(Message msg) {
			super.onExceptionHandle(msg);
			messageMap.put("state", MessageState.SEND_FAIL.getValue());
			// The position is looked up again; if the message is gone, neither the list, the
			// database nor isSending is touched.
			int msgPosition = getPosition(oldMessageId);
			if (msgPosition != -1) {
				if (!chatList.isEmpty()) {
					chatList.set(msgPosition, messageMap);
				}
				String roomType = MapUtil.getString(messageMap, "roomType");
				ChatTypeEnum chatType = ChatManager.getChatType(roomType);
				if (ChatManager.ChatTypeEnum.SINGLE == chatType) {
					mDataBase.saveSingleChat(messageMap);
				} else if (ChatManager.ChatTypeEnum.GROUP == chatType) {
					mDataBase.saveGroupChat(messageMap);
				} else if (ChatManager.ChatTypeEnum.BUSINESS == chatType) {
					mDataBase.saveNewsMessage(messageMap);
				}
				chatAdapter.notifyDataSetChanged();
				chatAdapter.isSending.remove(sendingKey);
			}
		}
	}

	/**
	 * Caches the outgoing row's child views, grouped by the kind of message they show; each row
	 * displays only the group it needs.
	 */
	static class RightChatViewHolder {
		TextView conversationTime;
		CircleImageView userAvastar;
		TextView sendName;
		FrameLayout contentLayout;
		// 文本消息
		TextView contentText;
		TextView msgUnreadText;
		ImageView alertInfo;
		// 图片消息
		RoundRectImageView imageDisplay;
		ImageView msgSongIcon;
		TextView audioStatus;
		ProgressBar imgLoadIcon;
		// 语音消息
		TextView voiceDuration;
		TextView audioLenControll;
		ImageView voiceNoread;
		// 文件消息
		RelativeLayout fileLayout;
		TextView fileName;
		TextView fileSize;
		ImageView fileIcon;
		TextView fileState;
		ProgressBar fileProgress;
		RelativeLayout msgRightLayout;
		RelativeLayout msgLeftLayout;

	}
}

package com.android.app.ui.adapter.chatviews;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.android.app.global.UrlData;
import com.android.app.manager.ChatManager;
import com.android.app.ui.activity.ChatRoomActivity;
import com.android.app.ui.adapter.ChatAdapter;
import com.android.custom.MyManager;
import com.android.custom.util.UploadUtil;
import com.android.util.MapUtil;
import com.android.util.UIUtils;
import com.jalravel.umsapp.aphone.appid98.R;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 自己发出的图片消息；待发送的图片在绑定时上传（图片消息接口，服务器以 messages 返回发出的消息）
 */
public class RightViewImage extends BaseRightView {

	public RightViewImage(List<Map<String, Object>> chatList, Map<String, Object> messageMap, int position, Context mContext,
			Map<String, Object> propertyMap, ChatAdapter chatAdapter) {
		super(chatList, messageMap, position, mContext, propertyMap, chatAdapter);
		this.setViewHolder();
		rightView.setTag(rightViewHolder);
	}

	public RightViewImage(List<Map<String, Object>> chatList, Map<String, Object> messageMap, int position, Context mContext,
			View convertView, Map<String, Object> propertyMap, ChatAdapter chatAdapter) {
		super(chatList, messageMap, position, mContext, convertView, propertyMap, chatAdapter);
		this.setViewHolder();
	}

	public void setViewHolder() {
		final ChatManager.MessageEnum messageType = chatManager.getMessageEnum(MapUtil.getString(listMessage, "messageType"));
		RightViewText.setCommonViews(this, listMessage);

		rightViewHolder.contentText.setVisibility(View.GONE);
		rightViewHolder.fileLayout.setVisibility(View.GONE);
		rightViewHolder.imageDisplay.setVisibility(View.VISIBLE);
		rightViewHolder.contentLayout.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.dialog_rightbox));

		Map<String, Object> contentMap = JSON.parseObject(MapUtil.getString(listMessage, "content"), Map.class);
		final String imageUrl = MapUtil.getString(contentMap, "url");
		String picLocalPath = MapUtil.getString(contentMap, "picLocalPath");
		chatManager.setImage(displayMetrics, MapUtil.getInt(contentMap, "height"), MapUtil.getInt(contentMap, "width"),
				rightViewHolder.imageDisplay, true);
		// 本机发出的图片优先显示本地文件
		if (new File(picLocalPath).exists()) {
			rightViewHolder.imageDisplay.setImageBitmap(BitmapFactory.decodeFile(picLocalPath));
		} else {
			MyManager.getAsyncImageManager().loadImage(imageUrl, rightViewHolder.imageDisplay);
		}
		rightViewHolder.imageDisplay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				propertyMap.put("imageList", ((ChatRoomActivity) mContext).getImageUrls());
				chatManager.showNormalAlert(mContext, propertyMap, imageUrl);
			}
		});

		ChatManager.MessageState messageState = chatManager.getMessageState(MapUtil.getString(listMessage, "state"));
		rightViewHolder.contentLayout.setOnLongClickListener(null);
		if (ChatManager.MessageState.NOT_SEND == messageState) {
			rightViewHolder.imgLoadIcon.setVisibility(View.VISIBLE);
			listMessage.put("state", ChatManager.MessageState.IS_SENDING.getValue());
			chatAdapter.imgIndex = chatList.indexOf(listMessage);
			uploadImageFile(listMessage, picLocalPath);
		} else if (ChatManager.MessageState.IS_SENDING == messageState) {
			rightViewHolder.imgLoadIcon.setVisibility(View.VISIBLE);
		} else if (ChatManager.MessageState.SEND_FAIL == messageState) {
			setSendFailInfo(rightViewHolder.alertInfo);
			rightViewHolder.contentLayout.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					chatManager.commonAlertDialog(messageType, chatList, chatList.indexOf(listMessage), chatAdapter, chatType, true).show();
					return false;
				}
			});
		}
	}

	@Override
	public RightChatViewHolder getChatViewHolder() {
		return rightViewHolder;
	}

	@Override
	public View getChatView() {
		return rightView;
	}

	/**
	 * 上传本地图片；回复交给以消息 id 记住该消息的 handler
	 */
	protected void uploadImageFile(Map<String, Object> messageMap, String picPath) {
		UploadUtil uploadUtil = new UploadUtil();
		uploadUtil.setHandler(new SendImageHandler(MapUtil.getString(messageMap, "messageId")));
		Map<String, String> params = new HashMap<String, String>();
		params.put("roomId", MapUtil.getString(messageMap, "roomId"));
		uploadUtil.uploadFile(picPath, MapUtil.getString(UrlData.getUrlData(), "api_0047"), params);
	}

	/**
	 * what 2 为上传结束；arg1 为 2 或 3 表示上传失败，obj 为提示文字。成功时以服务器返回的消息替换本地这条
	 */
	@SuppressLint("HandlerLeak")
	private class SendImageHandler extends Handler {
		private final String oldMessageId;

		SendImageHandler(String messageId) {
			oldMessageId = messageId;
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg.what != 2 || getPosition(oldMessageId) == -1) {
				return;
			}
			Map<String, Object> messageMap = chatList.get(getPosition(oldMessageId));
			String resultCode = "false";
			Map<String, Object> resultMap = null;
			if (msg.arg1 == 2 || msg.arg1 == 3) {
				UIUtils.showToast(mContext, msg.obj.toString());
			} else {
				resultMap = JSON.parseObject(msg.obj.toString(), Map.class);
				resultCode = MapUtil.getString(resultMap, "errcode");
			}
			ChatManager.ChatTypeEnum roomChatType = ChatManager.getChatType(MapUtil.getString(messageMap, "roomType"));
			if (HTTP_OK.equals(resultCode)) {
				deleteLocal(roomChatType, oldMessageId);
				String roomId = MapUtil.getString(messageMap, "roomId");
				for (Map<String, Object> mMap : MapUtil.<Map<String, Object>>getList(resultMap, "messages")) {
					if (!isInChatData(mMap)) {
						mMap.put("state", ChatManager.MessageState.SEND_SUCCESS.getValue());
						mMap.put("roomId", roomId);
						mMap.put("roomType", msgType);
						chatList.add(mMap);
						chatAdapter.audioState.add(0);
						saveLocal(roomChatType, mMap);
					}
				}
				int msgPosition = getPosition(oldMessageId);
				chatList.remove(msgPosition);
				chatAdapter.audioState.remove(msgPosition);
			} else {
				messageMap.put("state", ChatManager.MessageState.SEND_FAIL.getValue());
				saveLocal(roomChatType, messageMap);
			}
			chatAdapter.notifyDataSetChanged();
		}
	}

	private void deleteLocal(ChatManager.ChatTypeEnum roomChatType, String messageId) {
		if (ChatManager.ChatTypeEnum.SINGLE == roomChatType) {
			mDataBase.deleteSingleChat(messageId);
		} else if (ChatManager.ChatTypeEnum.GROUP == roomChatType) {
			mDataBase.deleteGroupChat(messageId);
		} else if (ChatManager.ChatTypeEnum.BUSINESS == roomChatType) {
			mDataBase.deleteNewsMessage(messageId);
		}
	}

	private void saveLocal(ChatManager.ChatTypeEnum roomChatType, Map<String, Object> messageMap) {
		if (ChatManager.ChatTypeEnum.SINGLE == roomChatType) {
			mDataBase.saveSingleChat(messageMap);
		} else if (ChatManager.ChatTypeEnum.GROUP == roomChatType) {
			mDataBase.saveGroupChat(messageMap);
		} else if (ChatManager.ChatTypeEnum.BUSINESS == roomChatType) {
			mDataBase.saveNewsMessage(messageMap);
		}
	}
}

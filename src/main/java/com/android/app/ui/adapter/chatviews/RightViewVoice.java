package com.android.app.ui.adapter.chatviews;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.alibaba.fastjson.JSON;
import com.android.app.event.EventProcessor;
import com.android.app.global.UrlData;
import com.android.app.manager.AudioFileLoader;
import com.android.app.manager.ChatManager;
import com.android.app.manager.UserInfoManager;
import com.android.app.ui.activity.MsgUnreadDetail;
import com.android.app.ui.adapter.ChatAdapter;
import com.android.custom.MainApp;
import com.android.custom.util.StringUtil;
import com.android.custom.util.UploadUtil;
import com.android.framework.util.IntentUtil;
import com.android.util.MapUtil;
import com.android.util.ObjectFactory;
import com.android.util.UIUtils;
import com.jalravel.umsapp.aphone.appid98.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Binds one outgoing voice message row in the chat list; a row still in NOT_SEND state starts its
 * own upload when it is bound.
 */
public class RightViewVoice extends BaseRightView {
	/**
	 * Builds a fresh row and stores the holder as the view's tag so a recycled view can be rebound
	 * through the other constructor.
	 */
	public RightViewVoice(List<Map<String, Object>> chatList, Map<String, Object> messageMap, int position, Context mContext, 
			Map<String, Object> propertyMap, ChatAdapter chatAdapter) {
		super(chatList, messageMap, position, mContext, propertyMap, chatAdapter);
		this.setViewHolder();
		rightView.setTag(rightViewHolder);
	}
	/**
	 * Rebinds a recycled row whose holder was set up by the superclass from convertView.
	 */
	public RightViewVoice(List<Map<String, Object>> chatList, Map<String, Object> messageMap, int position, Context mContext, 
			View convertView, Map<String, Object> propertyMap, ChatAdapter chatAdapter) {
		super(chatList, messageMap, position, mContext, convertView, propertyMap, chatAdapter);
		this.setViewHolder();
	}
	
	public void setViewHolder() {
		final String fromId = MapUtil.getString(listMessage, "senderId");
		Map<String,String> userInfo = UserInfoManager.getInstance().getUserInfo();
		final String memberId = MapUtil.getString(userInfo, "memberId");
		final boolean isCreator = creator.equals(memberId);
		String msgType = MapUtil.getString(listMessage, "messageType");
		final ChatManager.MessageEnum messageType = chatManager.getMessageEnum(msgType);
		// The timestamp header is hidden when this message falls in the same minute as the one
		// before it, so consecutive messages share one header.
		boolean isInPreMinute = StringUtil.isInPreMinute(chatList, chatList.indexOf(listMessage));
		if (isInPreMinute) {
			rightViewHolder.conversationTime.setVisibility(View.GONE);
		} else {
			rightViewHolder.conversationTime.setVisibility(View.VISIBLE);
			long sendTime = MapUtil.getLong(listMessage, "sentTime");
			rightViewHolder.conversationTime.setText(StringUtil.getChatTime(sendTime));
		}
		rightViewHolder.contentLayout.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {

			}
			
		});

		avastarManager.setChatAvastar(rightViewHolder.userAvastar,listMessage);
		rightViewHolder.userAvastar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				chatManager.showContactDetail(mContext, fromId);
			}
		});
		/**
		 * 显示发送人姓名
		 */
		String sendName = MapUtil.getString(listMessage, "senderName");
		rightViewHolder.sendName.setText(sendName);
		//隐藏已读/未读
		rightViewHolder.voiceNoread.setVisibility(View.GONE);
		//隐藏播放状态
		rightViewHolder.audioStatus.setVisibility(View.GONE);
		//清空语音长度控件
		rightViewHolder.audioLenControll.setText("");
		//隐藏发送状态图标
		rightViewHolder.imgLoadIcon.setVisibility(View.GONE);
		//发送的文本的区域
		rightViewHolder.contentLayout.setBackgroundResource(R.drawable.dialog_rightbox);
		
		rightViewHolder.imageDisplay.setVisibility(View.GONE);
		rightViewHolder.msgSongIcon.setVisibility(View.VISIBLE);
		rightViewHolder.voiceDuration.setVisibility(View.VISIBLE);
		rightViewHolder.contentText.setVisibility(View.GONE);
		String msgState = MapUtil.getString(listMessage, "state");
		final ChatManager.MessageState messageState = chatManager.getMessageState(msgState);
		String unreadInfo = MapUtil.getString(listMessage, "unread");
		// The "unread" field is a JSON array of member maps; a missing or empty value leaves the
		// count at zero.
		final List<Map<String,String>> unreadMembers = (List<Map<String,String>>)JSON.parse(unreadInfo);
		int unreadNum = 0;
		if( unreadMembers != null ) {
			unreadNum = unreadMembers.size();
		}
		// The unread count is shown only to the room creator, in a group chat, for a message
		// already sent successfully.
		if( ChatManager.ChatTypeEnum.GROUP == chatType && isCreator && ChatManager.MessageState.SEND_SUCCESS == messageState ) {
			if( unreadNum > 0 ) {
				String unreadPersons = String.valueOf( unreadNum )+ mContext.getResources().getString(R.string.persons_unread);
				rightViewHolder.msgUnreadText.setText(unreadPersons);
				rightViewHolder.msgUnreadText.setVisibility(View.VISIBLE);
			}
			else {
				rightViewHolder.msgUnreadText.setVisibility(View.GONE);
			}
		}
		else {
			rightViewHolder.msgUnreadText.setVisibility(View.GONE);
		}
		// Captures the parsed unread list at bind time and passes it on re-serialized as JSON.
		rightViewHolder.msgUnreadText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Map<String,String> properMap = ObjectFactory.newHashMap();
				properMap.put( "unread", JSON.toJSONString(unreadMembers));
				IntentUtil.startActivity(mContext, MsgUnreadDetail.class, properMap);
			}
		});
		rightViewHolder.alertInfo.setVisibility(View.GONE);
		//初始化播放状态
		if( chatAdapter.audioState.get(chatList.indexOf(listMessage)).intValue() == 0 ){
			rightViewHolder.msgSongIcon.setBackgroundResource(R.drawable.song_right_icon);
		}else{
			AnimationDrawable animationDrawableright = (AnimationDrawable) mContext.getResources().getDrawable(R.drawable.right_frame);
			rightViewHolder.msgSongIcon.setBackgroundDrawable(animationDrawableright);
			animationDrawableright.start();
		}          //初始化播放状态 end
		String state = MapUtil.getString(listMessage, "state");
		final ChatManager.MessageState voiceState = chatManager.getMessageState(state);
	    String strContent = MapUtil.getString(listMessage, "content");
	    
	    Map<String,Object> contentMap = JSON.parseObject(strContent, Map.class );
	    StringUtil.getContent( contentMap,"token");
		String voiceTime = StringUtil.getContent( contentMap,"duration");
		// Duration is stored in milliseconds and cut down to whole seconds, so 5800 shows as 5. A
		// missing or non-numeric duration throws here.
		int voicet=Integer.parseInt(voiceTime);
		voicet=voicet/1000;//取得秒数
		voiceTime=String.valueOf(voicet);
	    chatManager.showVoiceLenth(rightViewHolder.audioLenControll, voiceTime);
	    rightViewHolder.voiceDuration.setText(voiceTime+"″");
	    /*
		 * 待发送
		 */
		rightViewHolder.contentLayout.setOnLongClickListener(null);
		if (ChatManager.MessageState.NOT_SEND == voiceState) {
			rightViewHolder.imgLoadIcon.setVisibility(View.VISIBLE);
			// Records which row is uploading before the upload starts; rebinding the same unsent
			// row starts another upload.
			chatAdapter.voiceIndex=chatList.indexOf(listMessage);
			uploadVoiceFile(chatAdapter.voiceIndex);
		}
		/*
		 * 发送完毕
		 */
		else if (ChatManager.MessageState.SEND_SUCCESS == voiceState || ChatManager.MessageState.SEND_FAIL == voiceState) {
			/*
			 * 发送失败
			 */
			if (ChatManager.MessageState.SEND_FAIL == voiceState) {
				setSendFailInfo(rightViewHolder.alertInfo);
				rightViewHolder.contentLayout.setOnLongClickListener(new View.OnLongClickListener(){

					
					@Override
					public boolean onLongClick(View v) {
						chatManager.commonAlertDialog(messageType, chatList, chatList.indexOf(listMessage), chatAdapter, chatType, true).show();
						// Returning false leaves the long click unconsumed.
						return false;
					}
					
				});
			}
			/*
			 * 发送成功
			 */
			else {
				String audioUrl = MapUtil.getString(contentMap, "url");
				// AudioFileLoader is given this row's index into audioUrls, which the click
				// handler below reads from at the same index.
				new AudioFileLoader(mContext,rightViewHolder.msgSongIcon,rightViewHolder.audioStatus,chatAdapter.audioUrls,chatList.indexOf(listMessage)).LoadImage( audioUrl);
				rightViewHolder.contentLayout.setOnClickListener(new View.OnClickListener() {
	    				
	    				@Override
	    				public void onClick(View v) {
	    					chatManager.playAudio(listMessage, chatAdapter.audioState, chatAdapter.audioUrls.get(chatList.indexOf(listMessage)), chatList.indexOf(listMessage), chatAdapter);
	    				}
					});
			}
		}
	}
	
	@Override
	public BaseRightView.RightChatViewHolder getChatViewHolder() {
		return rightViewHolder;
	}

	@Override
	public  View getChatView() {
		return rightView;
	}
	
	/**
	 * Uploads the local voice file of the message at currentIndex, and the reply goes to a handler
	 * tied to that message's id.
	 */
	protected void uploadVoiceFile(int currentIndex) {
		if (!chatList.isEmpty()) {
			Map<String, Object> messageMap = chatList.get(currentIndex);
			String strContent = MapUtil.getString(messageMap, "content");
			Map<String, String> shareMap = JSON.parseObject(strContent, Map.class);
			/*
			 * 语音文件路径
			 */
			String picPath = MapUtil.getString(shareMap,"locapath");
			UploadUtil uploadUtil = UploadUtil.getInstance();
			// The handler is keyed by messageId rather than by position, because the list can
			// shift before the upload finishes.
			SendVoiceHandler mHandler = new SendVoiceHandler(MapUtil.getString(messageMap, "messageId"));
			// The uploader is a shared instance, so setting the handler here replaces any handler
			// an earlier upload registered.
			uploadUtil.setHandler(mHandler);
			Map<String, String> params = new HashMap<String, String>();
			params.put("roomId",MapUtil.getString(messageMap,"roomId"));
			uploadUtil.uploadFile(picPath, MapUtil.getString(UrlData.getUrlData(), "api_0048"), params);
		}
	}
		
	
	/**
	 * Handles upload results on the thread of the Looper it was created on. what 2 is the only
	 * case acted on; arg1 of 2 or 3 means the upload failed and obj holds the text to show.
	 */
	private class SendVoiceHandler extends Handler {
		private String oldMessageId;
		private Map<String,Object> messageMap;
		private ChatManager.MessageEnum messageType;
		@SuppressLint("HandlerLeak")
		public SendVoiceHandler( String messageId ){
			oldMessageId = messageId;
			if( !chatList.isEmpty() ){
				// Looks up the message once, at creation; if it is not found, messageMap stays
				// null.
				int msgPosition = getPosition(oldMessageId);
				if( msgPosition != -1 ){
					messageMap = chatList.get(msgPosition);
					messageType = chatManager.getMessageEnum(MapUtil.getString(messageMap, "messageType"));
				}
			}
			
		}
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				String resultCode = "";
				if (msg.arg1 == 2 || msg.arg1 == 3) {
					// 文件上传失败
					String resString = msg.obj.toString();
					UIUtils.showToast(mContext, resString);
					resultCode = "false";
				}

				Map<String, String> resultMap = ObjectFactory.newHashMap();
				if (!"false".equals(resultCode)) {
					// 文件上传成功
					String resString = msg.obj.toString();
					resultMap = JSON.parseObject(resString, Map.class);
					resultCode = MapUtil.getString(resultMap, "errcode");
				}
				/*如果列表上已经删除这条消息了，则不用后续处理*/
				if( getPosition(oldMessageId) != -1 ){
					// Error code 4011 clears the push alias, stops push and sends the user to
					// login, skipping any update to the message.
					if( "4011".equals(resultCode) ) {
						String errorMsg = MapUtil.getString(resultMap, "errmsg" );
						Toast.makeText(MainApp.getApp(), errorMsg, Toast.LENGTH_SHORT).show();
						JPushInterface.setAlias(MainApp.getApp(), "", new TagAliasCallback() {
							@Override
							public void gotResult(int arg0, String arg1, Set<String> arg2) {}
						});
						JPushInterface.stopPush(MainApp.getApp());
						EventProcessor.getInstance(mContext).addAction("umsapp://view/login", mContext);
						return;
					}
					// On success the local placeholder is removed from storage and replaced by the
					// messages the server returned. Messages already in the list are skipped, so
					// none are added twice.
					if ("0".equals(resultCode)) {
						List<Map<String, Object>> msgUnreadListData = MapUtil.getList(resultMap, "messages");
						String roomId = MapUtil.getString(messageMap, "roomId");
						String roomType = MapUtil.getString(messageMap, "roomType");
						ChatManager.ChatTypeEnum chatType =  ChatManager.getChatType( roomType );
						if( ChatManager.ChatTypeEnum.SINGLE == chatType ) {
							mDataBase.deleteSingleChat( oldMessageId );
						}
						else if( ChatManager.ChatTypeEnum.GROUP == chatType ) {
							mDataBase.deleteGroupChat( oldMessageId );
						}
						else if( ChatManager.ChatTypeEnum.BUSINESS == chatType ) {
							mDataBase.deleteNewsMessage( oldMessageId );
						}
						for( Map<String, Object> mMap : msgUnreadListData ){
							if( !isInChatData(mMap) ) {
								mMap.put("state", ChatManager.MessageState.SEND_SUCCESS.getValue());
								mMap.put("roomId", roomId);
								mMap.put("roomType", msgType);
								chatList.add(mMap);
								/*追加audio播放动画状态*/
								chatAdapter.audioState.add(0);			
								if( ChatManager.ChatTypeEnum.SINGLE == chatType ) {
									mDataBase.saveSingleChat(mMap);
								}
								else if( ChatManager.ChatTypeEnum.GROUP == chatType ) {
									mDataBase.saveGroupChat(mMap);
								}
								else if( ChatManager.ChatTypeEnum.BUSINESS == chatType ) {
									mDataBase.saveNewsMessage(mMap);
								}
							}
						}
						// The position is looked up after the new messages are appended, which
						// leaves the placeholder's index unchanged.
						int msgPosition = getPosition(oldMessageId);
						chatList.remove(msgPosition);
						/*删除audio播放动画对象*/
						chatAdapter.audioState.remove(msgPosition);
						chatAdapter.notifyDataSetChanged();
					} else {
						// Any other result marks the placeholder as failed, saves it again, and
						// redraws the list so it shows the failure state.
						messageMap.put("state", ChatManager.MessageState.SEND_FAIL.getValue());
						int msgPosition = getPosition(oldMessageId);
						if( !chatList.isEmpty() ) {
							chatList.set(msgPosition, messageMap);
						}
						String roomType = MapUtil.getString(messageMap, "roomType");
						ChatManager.ChatTypeEnum chatType =  ChatManager.getChatType( roomType );
						if( ChatManager.ChatTypeEnum.SINGLE == chatType ) {
							mDataBase.saveSingleChat(messageMap);
						}
						else if( ChatManager.ChatTypeEnum.GROUP == chatType ) {
							mDataBase.saveGroupChat(messageMap);
						}
						else if( ChatManager.ChatTypeEnum.BUSINESS == chatType ) {
							mDataBase.saveNewsMessage(messageMap);
						}
						chatAdapter.notifyDataSetChanged();
					}
				}
				break;
			}
		}
	}	
	
}

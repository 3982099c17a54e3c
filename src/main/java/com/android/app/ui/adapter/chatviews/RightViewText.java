package com.android.app.ui.adapter.chatviews;

import android.content.Context;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.android.app.manager.ChatManager;
import com.android.app.manager.UserInfoManager;
import com.android.app.ui.activity.MsgUnreadDetail;
import com.android.app.ui.adapter.ChatAdapter;
import com.android.app.ui.view.emoji.EmojiParser;
import com.android.app.ui.view.emoji.ParseEmojiMsgUtil;
import com.android.custom.util.StringUtil;
import com.android.framework.util.IntentUtil;
import com.android.util.MapUtil;
import com.android.util.ObjectFactory;
import com.jalravel.umsapp.aphone.appid98.R;

import java.util.List;
import java.util.Map;

/**
 * 自己发出的文字消息；待发送的消息在绑定时发出
 */
public class RightViewText extends BaseRightView {

	public RightViewText(List<Map<String, Object>> chatList, Map<String, Object> messageMap, int position, Context mContext,
			Map<String, Object> propertyMap, ChatAdapter chatAdapter) {
		super(chatList, messageMap, position, mContext, propertyMap, chatAdapter);
		this.setViewHolder();
		rightView.setTag(rightViewHolder);
	}

	public RightViewText(List<Map<String, Object>> chatList, Map<String, Object> messageMap, int position, Context mContext,
			View convertView, Map<String, Object> propertyMap, ChatAdapter chatAdapter) {
		super(chatList, messageMap, position, mContext, convertView, propertyMap, chatAdapter);
		this.setViewHolder();
	}

	public void setViewHolder() {
		final ChatManager.MessageEnum messageType = chatManager.getMessageEnum(MapUtil.getString(listMessage, "messageType"));
		setCommonViews(this, listMessage);

		rightViewHolder.imageDisplay.setVisibility(View.GONE);
		rightViewHolder.fileLayout.setVisibility(View.GONE);
		rightViewHolder.contentLayout.setBackgroundResource(R.drawable.dialog_rightbox);
		rightViewHolder.contentText.setVisibility(View.VISIBLE);
		String content = MapUtil.getString(listMessage, "content");
		rightViewHolder.contentText.setText(ParseEmojiMsgUtil.getExpressionString(mContext,
				EmojiParser.getInstance(mContext).parseEmoji(content)));
		rightViewHolder.contentText.setMovementMethod(new LinkMovementClickMethod());

		ChatManager.MessageState messageState = chatManager.getMessageState(MapUtil.getString(listMessage, "state"));
		if (ChatManager.MessageState.NOT_SEND == messageState) {
			rightViewHolder.imgLoadIcon.setVisibility(View.VISIBLE);
			sendMessages(chatList.indexOf(listMessage), listMessage);
		} else if (ChatManager.MessageState.SEND_FAIL == messageState) {
			setSendFailInfo(rightViewHolder.alertInfo);
		}
		View.OnLongClickListener longClick = new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				chatManager.commonAlertDialog(messageType, chatList, chatList.indexOf(listMessage), chatAdapter, chatType, true).show();
				return false;
			}
		};
		rightViewHolder.contentText.setOnLongClickListener(longClick);
		rightViewHolder.contentLayout.setOnLongClickListener(longClick);
	}

	/**
	 * 时间、头像、姓名与群聊未读人数：文字和图片消息共用
	 */
	static void setCommonViews(final BaseRightView view, final Map<String, Object> message) {
		RightChatViewHolder holder = view.rightViewHolder;
		List<Map<String, Object>> chatList = view.chatList;
		if (StringUtil.isInPreMinute(chatList, chatList.indexOf(message))) {
			holder.conversationTime.setVisibility(View.GONE);
		} else {
			holder.conversationTime.setVisibility(View.VISIBLE);
			holder.conversationTime.setText(StringUtil.getChatTime(MapUtil.getLong(message, "sentTime")));
		}
		final String fromId = MapUtil.getString(message, "senderId");
		view.avastarManager.setChatAvastar(holder.userAvastar, message);
		holder.userAvastar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				view.chatManager.showContactDetail(view.mContext, fromId);
			}
		});
		holder.sendName.setText(MapUtil.getString(message, "senderName"));
		holder.voiceNoread.setVisibility(View.GONE);
		holder.audioStatus.setVisibility(View.GONE);
		holder.audioLenControll.setText("");
		holder.imgLoadIcon.setVisibility(View.GONE);
		holder.alertInfo.setVisibility(View.GONE);
		holder.msgSongIcon.setVisibility(View.GONE);
		holder.voiceDuration.setVisibility(View.GONE);

		String memberId = MapUtil.getString(UserInfoManager.getInstance().getUserInfo(), "memberId");
		ChatManager.MessageState messageState = view.chatManager.getMessageState(MapUtil.getString(message, "state"));
		final List<Map<String, String>> unreadMembers = (List<Map<String, String>>) JSON.parse(MapUtil.getString(message, "unread"));
		int unreadNum = unreadMembers == null ? 0 : unreadMembers.size();
		// 未读人数只对群主显示，且消息已发送成功
		if (ChatManager.ChatTypeEnum.GROUP == view.chatType && view.creator.equals(memberId)
				&& ChatManager.MessageState.SEND_SUCCESS == messageState && unreadNum > 0) {
			holder.msgUnreadText.setText(unreadNum + view.mContext.getResources().getString(R.string.persons_unread));
			holder.msgUnreadText.setVisibility(View.VISIBLE);
		} else {
			holder.msgUnreadText.setVisibility(View.GONE);
		}
		holder.msgUnreadText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Map<String, String> properMap = ObjectFactory.newHashMap();
				properMap.put("unread", JSON.toJSONString(unreadMembers));
				IntentUtil.startActivity(view.mContext, MsgUnreadDetail.class, properMap);
			}
		});
	}

	@Override
	public RightChatViewHolder getChatViewHolder() {
		return rightViewHolder;
	}

	@Override
	public View getChatView() {
		return rightView;
	}
}

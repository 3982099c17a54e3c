/*
 * Shows an incoming text message in a left-side chat row. setViewHolder reads the message at
 * position, sets the time header, avatar and sender name, hides the image, voice and status
 * widgets, and shows the content after emoji parsing as a SpannableString. A long press on the
 * text or on the bubble opens ChatManager's common alert dialog for this message. The dialog is
 * built from the message type, chatList, position, the adapter and chatType, with false as the
 * last argument.
 */
package com.android.app.ui.adapter.chatviews;

import android.content.Context;
import android.text.SpannableString;
import android.view.View;

import com.android.app.manager.ChatManager;
import com.android.app.ui.adapter.ChatAdapter;
import com.android.app.ui.view.emoji.EmojiParser;
import com.android.app.ui.view.emoji.ParseEmojiMsgUtil;
import com.android.custom.util.StringUtil;
import com.android.util.MapUtil;
import com.jalravel.umsapp.aphone.appid98.R;

import java.util.List;
import java.util.Map;

public class LeftViewText extends BaseLeftView {

	/**
	 * Constructor for a new row: setViewHolder fills the holder, which is then stored as
	 * leftView's tag.
	 */
	public LeftViewText(List<Map<String, Object>> chatList, int position, Context mContext,Map<String, Object> propertyMap, ChatAdapter chatAdapter) {
		super(chatList, position, mContext,propertyMap,chatAdapter);
		setViewHolder();
		leftView.setTag(leftViewHolder);
	}

	/**
	 * Constructor for a recycled row; the tag is not set again here.
	 */
	public LeftViewText(List<Map<String, Object>> chatList, int position, Context mContext, View convertView,Map<String, Object> propertyMap,  ChatAdapter chatAdapter) {
		super(chatList, position, mContext, convertView, propertyMap, chatAdapter);
		setViewHolder();
	}


	public void setViewHolder() {
		Map<String, Object> messageMap=chatList.get(position);
		final String fromId = MapUtil.getString(messageMap,"senderId");
		String msgType = MapUtil.getString(messageMap,"messageType");

		// The type is resolved once and captured as a final by both long-press listeners below.
		final ChatManager.MessageEnum messageType = chatManager.getMessageEnum(msgType);


		// The time header is hidden when StringUtil.isInPreMinute is true for this position,
		// otherwise it shows "sentTime" formatted by getChatTime.
		if (StringUtil.isInPreMinute(chatList, position)) {
			leftViewHolder.conversationTime.setVisibility(View.GONE);
		} else {
			leftViewHolder.conversationTime.setVisibility(View.VISIBLE);
			long sendTime = MapUtil.getLong(messageMap, "sentTime");
			leftViewHolder.conversationTime.setText(StringUtil.getChatTime(sendTime));
		}

		leftViewHolder.contentLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {}
		});
		// -----------set head--------------------
		avastarManager.setChatAvastar(leftViewHolder.userAvastar, messageMap);
		leftViewHolder.userAvastar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				chatManager.showContactDetail(mContext, fromId);
			}
		});

		// -----------set chatting name---------------
		String sendName = MapUtil.getString(messageMap, "senderName");
		leftViewHolder.sendName.setText(sendName);

		// -----------hide controller-----------------
		leftViewHolder.voiceNoread.setVisibility(View.GONE);
		leftViewHolder.audioStatus.setVisibility(View.GONE);
		leftViewHolder.audioLenControll.setText("");
		leftViewHolder.contentLayout
				.setBackgroundResource(R.drawable.dialog_leftbox);// 设置气泡背景

		// -----------set visible or gone for
		// -----------image/voice/content/audioLenControll
		leftViewHolder.imageDisplay.setVisibility(View.GONE);
		leftViewHolder.msgSongIcon.setVisibility(View.GONE);
		leftViewHolder.voiceDuration.setVisibility(View.GONE);

		leftViewHolder.imgLoadIcon.setVisibility(View.GONE);
		leftViewHolder.sendFailInfo.setVisibility(View.GONE);
		leftViewHolder.alertInfo.setVisibility(View.GONE);

		// -----------set text--------------------
		leftViewHolder.contentText.setVisibility(View.VISIBLE);
		String content = MapUtil.getString(messageMap, "content");

        // Two stages: EmojiParser.parseEmoji first transforms the raw content, and
        // ParseEmojiMsgUtil.getExpressionString then builds the SpannableString that the view
        // displays.
        SpannableString spannableString = ParseEmojiMsgUtil.getExpressionString(mContext, EmojiParser.getInstance(mContext).parseEmoji(content));
        leftViewHolder.contentText.setText(spannableString);
        // The movement method is what delivers touches to clickable spans in a TextView, so it is
        // set here to LinkMovementClickMethod.
        leftViewHolder.contentText.setMovementMethod(new LinkMovementClickMethod());
        leftViewHolder.contentText.setOnLongClickListener(new View.OnLongClickListener() {
         @Override
         public boolean onLongClick(View v) {
        	 // The dialog is created fresh on every long press and shown right away.
        	 chatManager.commonAlertDialog(messageType, chatList, position, chatAdapter, chatType, false).show();
        	 // Returning false leaves the long press unconsumed, so Android may still deliver a
        	 // click to this view when the finger lifts.
        	 return false;
         }
        });
        
        // The bubble gets the same dialog, so a long press on the bubble outside the text view
        // works too.
        leftViewHolder.contentLayout.setOnLongClickListener(new View.OnLongClickListener() {
          @Override
          public boolean onLongClick(View v) {
				chatManager.commonAlertDialog(messageType, chatList, position, chatAdapter, chatType, false).show();
          	return false;
          }
         });
	}

	@Override
	public LeftChatViewHolder getChatViewHolder() {
		return leftViewHolder;
	}

	@Override
	public View getChatView() {
		return leftView;
	}

}

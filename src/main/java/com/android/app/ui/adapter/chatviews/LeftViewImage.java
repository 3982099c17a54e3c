/*
 * Shows an incoming image message in a left-side chat row. setViewHolder reads the message at
 * position, sets the time header, avatar and sender name, and hides the text, voice and status
 * widgets. It reads the url, height and width from the message's JSON content, sizes imageDisplay
 * through ChatManager.setImage and then asks the async image manager to load the URL into it.
 * Tapping the image stores the activity's image URL list in propertyMap and opens ChatManager's
 * image alert for this URL.
 */
package com.android.app.ui.adapter.chatviews;

import android.content.Context;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.android.app.ui.activity.ChatRoomActivity;
import com.android.app.ui.adapter.ChatAdapter;
import com.android.custom.MyManager;
import com.android.custom.util.StringUtil;
import com.android.util.MapUtil;
import com.jalravel.umsapp.aphone.appid98.R;

import java.util.List;
import java.util.Map;

public class LeftViewImage extends BaseLeftView {

	/**
	 * Constructor for a new row: setViewHolder fills the holder, which is then stored as
	 * leftView's tag.
	 */
	public LeftViewImage(List<Map<String, Object>> chatList, int position, Context mContext, Map<String, Object> propertyMap,ChatAdapter chatAdapter) {
		super(chatList, position, mContext,propertyMap,  chatAdapter);
		setViewHolder();
		leftView.setTag(leftViewHolder);
	}

	/**
	 * Constructor for a recycled row; the tag is not set again here.
	 */
	public LeftViewImage(List<Map<String, Object>> chatList, int position, Context mContext, View convertView,Map<String, Object> propertyMap,ChatAdapter chatAdapter) {
		super(chatList, position, mContext, convertView, propertyMap, chatAdapter);
		setViewHolder();
	}

	@SuppressWarnings({"unused", "rawtypes", "unchecked" })
	public void setViewHolder() {
		Map<String, Object> messageMap=chatList.get(position);
		final String fromId = MapUtil.getString(messageMap,"senderId");

		String msgType = MapUtil.getString(messageMap,"messageType");

		chatManager.getMessageEnum(msgType);

		// The time header is hidden when StringUtil.isInPreMinute is true for this position,
		// otherwise it shows "sentTime" formatted by getChatTime.
		if (StringUtil.isInPreMinute(chatList, position)) {
			leftViewHolder.conversationTime.setVisibility(View.GONE);
		} else {

			leftViewHolder.conversationTime.setVisibility(View.VISIBLE);

			long sendTime = MapUtil.getLong(messageMap,"sentTime");
			leftViewHolder.conversationTime.setText(StringUtil
					.getChatTime(sendTime));
		}

		leftViewHolder.contentLayout
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {

					}
				});

		avastarManager.setChatAvastar(leftViewHolder.userAvastar, messageMap);
		leftViewHolder.userAvastar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				chatManager.showContactDetail(mContext, fromId);
			}
		});

		// -----------set chatting name---------------
		String sendName = MapUtil.getString(messageMap,"senderName");
		leftViewHolder.sendName.setText(sendName);

		// -----------hide controller-----------------
		leftViewHolder.voiceNoread.setVisibility(View.GONE);
		leftViewHolder.audioStatus.setVisibility(View.GONE);
		leftViewHolder.audioLenControll.setText("");
		leftViewHolder.contentLayout
				.setBackgroundResource(R.drawable.dialog_leftbox);

		// -----------set visible or gone for
		// -----------image/voice/content/audioLenControll
		leftViewHolder.imageDisplay.setVisibility(View.VISIBLE);
		leftViewHolder.contentText.setVisibility(View.GONE);
		leftViewHolder.msgSongIcon.setVisibility(View.GONE);
		leftViewHolder.voiceDuration.setVisibility(View.GONE);

		// Set after the plain box above, so an image row ends with the dialog_leftbox_mask
		// background.
		leftViewHolder.contentLayout.setBackgroundDrawable((mContext.getResources().getDrawable(R.drawable.dialog_leftbox_mask)));
		leftViewHolder.imgLoadIcon.setVisibility(View.GONE);
		leftViewHolder.sendFailInfo.setVisibility(View.GONE);
		leftViewHolder.alertInfo.setVisibility(View.GONE);

		String strContent= MapUtil.getString(messageMap, "content");
		// The content field holds JSON; url, height and width are read from the parsed map.
		Map<String,Object> contentMap= JSON.parseObject(strContent, Map.class);
		final String image = MapUtil.getString(contentMap,"url");
		final int height = MapUtil.getInt(contentMap,"height");
		final int width=MapUtil.getInt(contentMap,"width");

		// The view is sized from the stored height, width and displayMetrics before the image is
		// requested below.
		chatManager.setImage(displayMetrics, height, width, leftViewHolder.imageDisplay, true);

		leftViewHolder.imageDisplay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The cast needs mContext to be a ChatRoomActivity, or a tap throws
				// ClassCastException; the list is put into the propertyMap passed in, so the
				// "imageList" key stays there for anyone holding the same map.
				propertyMap.put("imageList", ((ChatRoomActivity) mContext).getImageUrls());
				chatManager.showNormalAlert(mContext, propertyMap, image);
			}
		});

		// Loading is asynchronous through MyManager's image manager; the URL comes from the
		// message content.
		MyManager.getAsyncImageManager().loadImage(image,leftViewHolder.imageDisplay);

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

/*
 * Turns each chat message into one of eleven row layouts and builds that row through a view class
 * for its type. getItemViewType reads the message's "messageType" and "senderId" entries. Room,
 * link and news messages get a layout of their own. Other types are split by whether the sender is
 * the member whose id was read at construction: sent rows go on the right, received rows on the
 * left. getView creates a new row object on every call, either building a fresh layout or
 * rebinding a recycled one. The chat list and property map are passed by reference to each row
 * object, so this adapter and the rows work on the same data.
 */
package com.android.app.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.android.app.manager.ChatManager;
import com.android.app.manager.UserInfoManager;
import com.android.app.ui.adapter.chatviews.BaseLeftView;
import com.android.app.ui.adapter.chatviews.BaseRightView;
import com.android.app.ui.adapter.chatviews.BaseViewFactory;
import com.android.app.ui.adapter.chatviews.LeftViewFile;
import com.android.app.ui.adapter.chatviews.LeftViewImage;
import com.android.app.ui.adapter.chatviews.LeftViewText;
import com.android.app.ui.adapter.chatviews.LeftViewVoice;
import com.android.app.ui.adapter.chatviews.RightViewFile;
import com.android.app.ui.adapter.chatviews.RightViewImage;
import com.android.app.ui.adapter.chatviews.RightViewText;
import com.android.app.ui.adapter.chatviews.RightViewVoice;
import com.android.app.ui.adapter.chatviews.ViewLink;
import com.android.app.ui.adapter.chatviews.ViewNews;
import com.android.app.ui.adapter.chatviews.ViewRoom;
import com.android.util.MapUtil;
import com.android.util.MyLog;
import com.android.util.ObjectFactory;

import java.util.List;
import java.util.Map;

public class ChatAdapter extends BaseAdapter {

	/**
	 * Must equal the number of IMsgViewType codes (0 through 10), because the list only accepts
	 * item view types below getViewTypeCount; adding a row type means raising this too.
	 */
	private static final int ITEMCOUNT = 11;

	private ChatManager.ChatTypeEnum chatType;

	public ChatManager chatManager;

	public boolean imageisSending = true;

	public List<String> isSending;

	public int imgIndex = 0;

	public int voiceIndex = 0;

	/**
	 * Id of the logged-in member, read once in the constructor; getItemViewType passes it with
	 * each message's senderId to isSendMsg to choose a sent or received layout.
	 */
	private String memberId;

	/**
	 * Handed unchanged to every row view, so all rows share the caller's settings and state lists.
	 */
	private Map<String, Object> propertyMap;

	/**
	 * Codes returned by getItemViewType: COM codes are received messages, TO codes are sent ones,
	 * and the last three ignore the sender. They must stay contiguous from 0 so they fit the
	 * declared view type count.
	 */
	public interface IMsgViewType {
		int IMVT_COM_MSG_TEXT = 0;
		int IMVT_COM_MSG_IMAGE = 1;
		int IMVT_COM_MSG_VOICE = 2;
		int IMVT_COM_MSG_FILE = 3;

		int IMVT_TO_MSG_TEXT = 4;
		int IMVT_TO_MSG_IMAGE = 5;
		int IMVT_TO_MSG_VOICE = 6;
		int IMVT_TO_MSG_FILE = 7;

		int IMVT_ROOM_MSG = 8;
		int IMVT_LINK_MSG = 9;// 链接
		int IMVT_NEWS_MSG = 10;
	}

	private BaseViewFactory viewFactory = new BaseViewFactory();

	/**
	 * Shared by reference with the caller and with every row view built in getView.
	 */
	public List<Map<String, Object>> chatList;

	private Context mContext;

	/**
	 * Taken from the property map in the constructor, so the row views can reach the same list
	 * through propertyMap.
	 */
	public List<Integer> audioState;

	/**
	 * Also taken from the property map, under the key "fileDowloadState" as spelled in the
	 * constructor.
	 */
	public List<String> fileDownloadState;// 文件下载状态
	public Map<Integer, String> audioUrls;

	/**
	 * This reference is what the left and right row views receive as their adapter.
	 */
	private ChatAdapter chatAdapter = this;

	/**
	 * Creates a ChatManager of its own for message-type lookups and voice playback. It also fixes
	 * the current member id for the adapter's lifetime, so a different logged-in user needs a new
	 * adapter.
	 */
	public ChatAdapter(Context context, List<Map<String, Object>> chatList, Map<String, Object> property) {
		chatManager = new ChatManager(context);
		mContext = context;
		this.chatList = chatList;
		this.propertyMap = property;
		Map<String, String> userInfo = UserInfoManager.getInstance().getUserInfo();
		memberId = MapUtil.getString(userInfo, "memberId");
		audioState = MapUtil.getList(property, "audioState");
		fileDownloadState = MapUtil.getList(property, "fileDowloadState");
		audioUrls = ObjectFactory.newHashMap();
		isSending = ObjectFactory.newArrayList();
	}

	/**
	 * Only swaps the reference; the caller must call notifyDataSetChanged for the list to redraw
	 * with the new data.
	 */
	public void setChatList(List<Map<String, Object>> chatList) {
		this.chatList = chatList;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list view shows no rows.
		return chatList == null ? 0 : chatList.size();
	}

	@Override
	public Object getItem(int position) {
		return chatList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		Map<String, Object> messageOhterMap = chatList.get(position);
		int itemType = IMsgViewType.IMVT_COM_MSG_TEXT;

		String msgType = MapUtil.getString(messageOhterMap, "messageType");
		ChatManager.MessageEnum messageType = chatManager.getMessageEnum(msgType);
		// Room, link and news messages use one layout whatever their sender, so they are resolved
		// before the sender is examined.
		if (messageType == ChatManager.MessageEnum.ROOM) {
			return IMsgViewType.IMVT_ROOM_MSG;
		} else if (messageType == ChatManager.MessageEnum.LINK) {
			return IMsgViewType.IMVT_LINK_MSG;
		} else if (messageType == ChatManager.MessageEnum.NEWS) {
			return IMsgViewType.IMVT_NEWS_MSG;
		}

		String fromId = MapUtil.getString(messageOhterMap, "senderId");
		// Example: a voice message from the current member returns 6 (sent voice), while the same
		// message from anyone else returns 2 (received voice).
		boolean isSendMessage = chatManager.isSendMsg(fromId, memberId);
		if (isSendMessage) {
			if (messageType == ChatManager.MessageEnum.VOICE) {
				return IMsgViewType.IMVT_TO_MSG_VOICE;

			} else if (messageType == ChatManager.MessageEnum.IMAGE) {
				return IMsgViewType.IMVT_TO_MSG_IMAGE;

			} else if (messageType == ChatManager.MessageEnum.FILE) {
				return IMsgViewType.IMVT_TO_MSG_FILE;

			} else {
				// Any other type sent by the current member is drawn as sent text (4).
				return IMsgViewType.IMVT_TO_MSG_TEXT;
			}
		} else {
			if (messageType == ChatManager.MessageEnum.VOICE) {
				return IMsgViewType.IMVT_COM_MSG_VOICE;

			} else if (messageType == ChatManager.MessageEnum.IMAGE) {
				return IMsgViewType.IMVT_COM_MSG_IMAGE;

			} else if (messageType == ChatManager.MessageEnum.FILE) {
				return IMsgViewType.IMVT_COM_MSG_FILE;
			}
		}
		// A received message of any other type falls back to received text (0).
		return itemType;
	}

	@Override
	public int getViewTypeCount() {
		return ITEMCOUNT;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		BaseLeftView leftBaseView = null;
		BaseRightView rightBaseView = null;
		// Because getViewTypeCount reports all eleven types, the list only hands back a recycled
		// convertView that was built for this same type.
		int msgType = getItemViewType(position);
		MyLog.d("WWW==getView position:"+position);
		MyLog.d("WWW==getView chatList:"+chatList);
		MyLog.d("WWW==getView msgType:"+msgType);
		Map<String, Object> messageMap = chatList.get(position);
		// With no recycled view, the row object inflates a fresh layout and getChatView returns it
		// as the row.
		if (convertView == null) {
			MyLog.d("WWW==convertView  为空");
			switch (msgType) {
			case IMsgViewType.IMVT_COM_MSG_TEXT:
				leftBaseView = new LeftViewText(chatList, position, mContext, propertyMap,chatAdapter);
				convertView = leftBaseView.getChatView();
				break;
			case IMsgViewType.IMVT_COM_MSG_IMAGE:
				leftBaseView = new LeftViewImage(chatList, position, mContext, propertyMap,chatAdapter);
				convertView = leftBaseView.getChatView();
				break;
			case IMsgViewType.IMVT_COM_MSG_VOICE:
				leftBaseView = new LeftViewVoice(chatList, position, mContext, propertyMap,chatAdapter);
				convertView = leftBaseView.getChatView();
				break;
			case IMsgViewType.IMVT_COM_MSG_FILE:
				leftBaseView = new LeftViewFile(chatList, position, mContext, propertyMap,chatAdapter);
				convertView = leftBaseView.getChatView();
				break;
			case IMsgViewType.IMVT_TO_MSG_TEXT:
				// Sent-message views also get the message map itself; received ones get only the
				// list and position.
				rightBaseView = new RightViewText(chatList, messageMap, position, mContext, propertyMap,chatAdapter);
				convertView = rightBaseView.getChatView();
				break;
			case IMsgViewType.IMVT_TO_MSG_VOICE:
				rightBaseView = new RightViewVoice(chatList, messageMap, position, mContext, propertyMap,chatAdapter);
				convertView = rightBaseView.getChatView();
				break;
			case IMsgViewType.IMVT_TO_MSG_IMAGE:
				rightBaseView = new RightViewImage(chatList, messageMap, position, mContext, propertyMap,chatAdapter);
				convertView = rightBaseView.getChatView();
				break;
			case IMsgViewType.IMVT_TO_MSG_FILE:
				rightBaseView = new RightViewFile(chatList, messageMap, position, mContext, propertyMap,chatAdapter);
				convertView = rightBaseView.getChatView();
				break;
			case IMsgViewType.IMVT_ROOM_MSG:
				// Room, link and news views are not given the adapter, only the list, position,
				// context and properties.
				ViewRoom room = new ViewRoom(chatList, position, mContext, propertyMap);
				convertView = room.getChatView();
				break;
			case IMsgViewType.IMVT_LINK_MSG:
				MyLog.d("WWW==convertView  为空的link消息");
				ViewLink link = new ViewLink(chatList, position, mContext, propertyMap);
				convertView = link.getChatView();
				break;
			case IMsgViewType.IMVT_NEWS_MSG:
				ViewNews news = new ViewNews(chatList, position, mContext, propertyMap);
				convertView = news.getChatView();
				break;
			}
		} else {
			MyLog.d("WWW==convertView  不为空");
			// Each row object here is built around the existing convertView and then discarded;
			// the view returned is convertView itself.
			switch (msgType) {
			case IMsgViewType.IMVT_COM_MSG_TEXT:
				leftBaseView = new LeftViewText(chatList, position, mContext, convertView, propertyMap,chatAdapter);
				break;
			case IMsgViewType.IMVT_COM_MSG_IMAGE:
				leftBaseView = new LeftViewImage(chatList, position, mContext, convertView, propertyMap,chatAdapter);
				break;
			case IMsgViewType.IMVT_COM_MSG_VOICE:
				leftBaseView = new LeftViewVoice(chatList, position, mContext, convertView, propertyMap,chatAdapter);
				break;
			case IMsgViewType.IMVT_COM_MSG_FILE:
				leftBaseView = new LeftViewFile(chatList, position, mContext, convertView, propertyMap,chatAdapter);
				break;
			case IMsgViewType.IMVT_TO_MSG_TEXT:
				rightBaseView = new RightViewText(chatList, messageMap, position, mContext, convertView, propertyMap,chatAdapter);
				break;
			case IMsgViewType.IMVT_TO_MSG_VOICE:
				rightBaseView = new RightViewVoice(chatList, messageMap, position, mContext, convertView, propertyMap,chatAdapter);
				break;
			case IMsgViewType.IMVT_TO_MSG_IMAGE:
				rightBaseView = new RightViewImage(chatList, messageMap, position, mContext, convertView, propertyMap,chatAdapter);
				break;
			case IMsgViewType.IMVT_TO_MSG_FILE:
				rightBaseView = new RightViewFile(chatList, messageMap, position, mContext, convertView, propertyMap,chatAdapter);
				break;
			case IMsgViewType.IMVT_ROOM_MSG:
				new ViewRoom(chatList, position, mContext, convertView, propertyMap);
				break;
			case IMsgViewType.IMVT_LINK_MSG:
				MyLog.d("WWW==convertView  不为空的link消息");
				new ViewLink(chatList, position, mContext, convertView, propertyMap);
				break;
			case IMsgViewType.IMVT_NEWS_MSG:
				new ViewNews(chatList, position, mContext, convertView, propertyMap);
				break;
			}
		}
		return convertView;
	}

	/**
	 * 判断是否播放语音
	 * */
	public boolean isVoicePlaying() {
		// Returns false when there is no ChatManager, instead of throwing.
		return chatManager != null ? chatManager.isVoicePlaying() : false;
	}

	/**
	 * 停止语音播放
	 */
	public void stopVoicePlay() {
		if (chatManager != null) {
			chatManager.stopVoicePlay();
		}

	}
}

/*
 * Helper bound to a chat screen's Activity that turns message, chat-type and state strings into
 * enums, builds JSON message bodies, sizes voice and image bubbles, and runs the long-press dialog
 * and voice playback for chat rows. commonAlertDialog picks the dialog entries from the message's
 * state, type, chat type and sender flag. getDialogOnClickListener maps the tapped index back to
 * copy, mention, delete or resend actions on the shared chat list and adapter. One MediaPlayer is
 * created lazily and reused; ifPlayingIndex and currentPlayState track the playing row, kept in
 * step with the caller's audioState flags so the adapter can redraw. The last dialog built is kept
 * in alertDialog so a delete can dismiss it.
 */
package com.android.app.manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Message;
import android.text.ClipboardManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.android.app.db.ContactsDB;
import com.android.app.db.MyDataBase;
import com.android.app.global.UrlData;
import com.android.app.ui.activity.ChatRoomActivity;
import com.android.app.ui.activity.ContactDetailActivity;
import com.android.app.ui.activity.ShowChatPictureActivity;
import com.android.common.http.HttpController;
import com.android.common.http.TaskFactory;
import com.android.common.http.task.HttpAsyncTask;
import com.android.custom.http.BaseHttpHandler;
import com.android.framework.util.IntentUtil;
import com.android.util.MapUtil;
import com.android.util.MyLog;
import com.android.util.ObjectFactory;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Set;

import wd.android.framework.R;

public class ChatManager {
	private Context mContext;
	private DisplayMetrics displayMetrics;
	/**
	 * Screen density read in the constructor; it picks the voice bar lengths and scales image
	 * bubble sizes.
	 */
	private float density;
	private MediaPlayer mediaPlayer = null;
	/**
	 * Row index of the voice clip last started, or -1 before any playback; playAudio uses it to
	 * clear that row's flag when another clip starts.
	 */
	private int ifPlayingIndex = -1;
	/**
	 * True from prepareAsync until the clip completes or is stopped; the prepared and completion
	 * callbacks act only while it is still true.
	 */
	private boolean currentPlayState;
	/**
	 * Last dialog made by commonAlertDialog; delMessage dismisses it after removing a row.
	 */
	private Dialog alertDialog = null;
	/**
	 * Receives the response of the played-receipt request from syncVisitedMsg and does nothing
	 * with it.
	 */
	private BaseHttpHandler messageHandler = new BaseHttpHandler() {
		@Override
		public void onMessageHandle(Message msg) {
		}

	};

	/**
	 * The context must be an Activity, because the cast is needed to read the default display's
	 * metrics; any other Context throws ClassCastException here.
	 */
	public ChatManager(Context mContext) {
		this.mContext = mContext;
		displayMetrics = new DisplayMetrics();
		((Activity) mContext).getWindowManager().getDefaultDisplay()
				.getMetrics(displayMetrics);
		density = displayMetrics.density;
	}

	/**
	 * Calling equals on the literal makes a null argument safe; null or any unknown string, e.g.
	 * "video", yields TEXT.
	 */
	public MessageEnum getMessageEnum(String msgType) {
		MessageEnum messageType = MessageEnum.TEXT;
		if ("text".equals(msgType)) {
			messageType = MessageEnum.TEXT;
		} else if ("image".equals(msgType)) {
			messageType = MessageEnum.IMAGE;
		} else if ("voice".equals(msgType)) {
			messageType = MessageEnum.VOICE;
		} else if ("link".equals(msgType)) {
			messageType = MessageEnum.LINK;
		} else if ("news".equals(msgType)) {
			messageType = MessageEnum.NEWS;
		} else if ("room".equals(msgType)) {
			messageType = MessageEnum.ROOM;
		} else if ("file".equals(msgType)) {
			messageType = MessageEnum.FILE;
		}
		return messageType;
	}

	/**
	 * Static, unlike the other two parsers; null or unknown values give SINGLE.
	 */
	public static ChatTypeEnum getChatType(String chatType) {
		ChatTypeEnum messageType = ChatTypeEnum.SINGLE;
		if ("single".equals(chatType)) {
			messageType = ChatTypeEnum.SINGLE;
		} else if ("group".equals(chatType)) {
			messageType = ChatTypeEnum.GROUP;
		} else if ("server".equals(chatType)) {
			messageType = ChatTypeEnum.SERVER;
		} else if ("business".equals(chatType)) {
			messageType = ChatTypeEnum.BUSINESS;
		}
		return messageType;
	}

	/**
	 * Null or unknown states map to NOT_SEND, so a message map without a state field counts as
	 * unsent.
	 */
	public MessageState getMessageState(String msgState) {
		MessageState messageState = MessageState.NOT_SEND;
		if ("not_send".equals(msgState)) {
			messageState = MessageState.NOT_SEND;
		} else if ("send_success".equals(msgState)) {
			messageState = MessageState.SEND_SUCCESS;
		} else if ("send_fail".equals(msgState)) {
			messageState = MessageState.SEND_FAIL;
		} else if ("is_sending".equals(msgState)) {
			messageState = MessageState.IS_SENDING;
		}
		return messageState;
	}

	/**
	 * 显示联系人信息
	 */
	public void showContactDetail(Context mContext, String memberId) {
		// When the contact is stored locally its whole row is passed as extras; otherwise only
		// memberId is sent.
		Map<String, String> userMap = ContactsDB.getInstance(mContext)
				.selectContactBymemberId(memberId);
		if (null == userMap || userMap.isEmpty()) {
			Map<String, String> memberMap = ObjectFactory.newHashMap();
			memberMap.put("memberId", memberId);
			IntentUtil.startActivity(mContext, ContactDetailActivity.class,
					memberMap);
		} else {
			IntentUtil.startActivity(mContext, ContactDetailActivity.class,
					userMap);
		}

	}

	/**
	 * 复制消息
	 */
	public void copyTexts(String content, Context context) {
		// Uses the older text clipboard API; trim() strips surrounding whitespace and throws on
		// null content.
		ClipboardManager cmb = (ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);
		cmb.setText(content.trim());
	}

	/**
	 * 点击图片显示大图
	 */
	public void showNormalAlert(Context mContext, Map<String, Object> propertyMap, String imageUrl) {
		// The url is written into the caller's own map before the map is passed as extras, so the
		// caller sees the change too.
		propertyMap.put("url", imageUrl);
		IntentUtil.startActivity(mContext, ShowChatPictureActivity.class, propertyMap);
	}

	/**
	 * 设置文字消息的内容
	 * 
	 * @param contentMap
	 *            消息的内容
	 * @return
	 */
	public String setJsonContent(Map<String, String> contentMap) {
		// Each entry is written as a string field; an empty map yields "{}".
		JSONObject json = new JSONObject();
		Set<String> keys=contentMap.keySet();
		for(String key:keys){
			json.put(key, MapUtil.getString(contentMap, key));
		}
		return json.toJSONString();
	}

	/**
	 * 设置语音消息的内容
	 * 
	 * @param token
	 *            Token
	 * @param name
	 *            文件名称
	 * @param voiceTime
	 *            语音时间
	 * @return
	 */
	public String setAudioContent(String token, String name,
			String voiceTime, long filesize, String locapath) {
		// size is stored as a number, while duration keeps the string it was given.
		JSONObject json = new JSONObject();
		json.put("token", token);
		json.put("name", name);
		json.put("size", filesize);
		json.put("duration", voiceTime);
		json.put("locapath", locapath);
		return json.toJSONString();
	}

	/**
	 * 语音消息显示长度
	 * 
	 * @param audioLenControll
	 * @param mVoiceTime
	 */
	public void showVoiceLenth(TextView audioLenControll, String mVoiceTime) {
		// At density 1.0 or less, 8 seconds gives 12 dashes, 15 gives 16 and 45 gives 20; on
		// denser screens the same values give 18, 24 and 30. A length of 5 or less, or over 60,
		// leaves the text as it was. parseInt throws NumberFormatException on a non-numeric
		// duration.
		int voicet = Integer.parseInt(mVoiceTime);
		if (density <= 1.0) {
			if (voicet > 5) {
				if (voicet <= 10) {
					audioLenControll.setText("------------");
				} else if (voicet <= 20) {
					audioLenControll.setText("----------------");
				} else if (voicet <= 60) {
					audioLenControll.setText("--------------------");
				}
			}
		} else {
			if (voicet > 5) {
				if (voicet <= 10) {
					audioLenControll.setText("------------------");
				} else if (voicet <= 20) {
					audioLenControll.setText("------------------------");
				} else if (voicet <= 60) {
					audioLenControll.setText("------------------------------");
				}
			}
		}
	}

	/**
	 * 是否为发送消息
	 * 
	 * @param left
	 * @param right
	 * @return
	 */
	public boolean isSendMsg(String left, String right) {
		// Equal ids mean the message is our own; a null left argument throws.
		return left.equals(right);
	}

	/**
	 * 对话框
	 * 
	 * @param messageType
	 *            消息类型
	 * @param chatList
	 *            消息列表
	 * @param currentIndex
	 *            当前条目的位置
	 * @param chatAdapter
	 *            消息数据适配器
	 * @param chatType
	 *            聊天类型
	 * @return
	 */
	public Dialog commonAlertDialog(MessageEnum messageType,
			List<Map<String, Object>> chatList, int currentIndex,
			BaseAdapter chatAdapter, ChatTypeEnum chatType, boolean isSender) {
		// Entries come from the stored state, and the listener is built from the same arguments so
		// its index handling lines up with these entries.
		String msgState = MapUtil.getString(chatList.get(currentIndex), "state");
		MessageState messageState = this.getMessageState(msgState);
		String[] items = this.getDialogItems(messageState, messageType,
				chatType, isSender);
		String dialogTitle = mContext.getResources().getString(
				R.string.app_name);
		DialogInterface.OnClickListener onClickListener = getDialogOnClickListener(messageType, chatList, currentIndex, chatAdapter, chatType, isSender);
		// Kept in the field so delMessage can dismiss it after a delete.
		alertDialog = new AlertDialog.Builder(mContext).setTitle(dialogTitle)
				.setCancelable(true).setItems(items, onClickListener).create();
		alertDialog.setCanceledOnTouchOutside(true);
		return alertDialog;
	}

	/**
	 * 对话框的点击事件
	 * 
	 * @param messageType
	 * @param chatList
	 * @param currentIndex
	 * @param chatAdapter
	 * @param chatType
	 * @return
	 */
	public DialogInterface.OnClickListener getDialogOnClickListener(
			final MessageEnum messageType,
			final List<Map<String, Object>> chatList,
			final int currentIndex,
			final BaseAdapter chatAdapter,
			final ChatTypeEnum chatType, final boolean isSender) {
		// Message map and state are read now, when the dialog is built, and used later when an
		// entry is tapped.
		final Map<String, Object> messageMap = chatList.get(currentIndex);
		final MessageState messageState = getMessageState(MapUtil.getString(messageMap, "state"));
		DialogInterface.OnClickListener dislogClickListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				String content = null;
				// Received text: 0 copies the content; 1 in a group chat puts "@name " for the
				// sender into the chat room input, which needs mContext to be a ChatRoomActivity.
				if (messageType == MessageEnum.TEXT && !isSender) {
					if (which == 0) {
						content = MapUtil.getString(messageMap, "content");
						copyTexts(content, mContext);
					} else if (which == 1 && ChatTypeEnum.GROUP == chatType) {
						String atMember = MapUtil.getString(messageMap, "senderName");
						((ChatRoomActivity) mContext).setAtMember("@"
								+ atMember + " ");
					}
				} else if (messageType == MessageEnum.TEXT && isSender) {
					// Own text: 0 copies, 1 deletes, 2 resends. Resend only sets the state back to
					// not_send and redraws; this method sends nothing itself.
					if (which == 1) { // 删除消息
						delMessage(chatList, currentIndex, chatAdapter,
								chatType);
					} else if (which == 0) { // 复制文本
						content = MapUtil.getString(messageMap, "content");
						copyTexts(content, mContext);
					} else if (which == 2) { // 重发
						chatList.get(currentIndex).put(
								"state",
								MessageState.NOT_SEND.getValue());
						chatAdapter.notifyDataSetChanged();
					}
				} else if ((messageType == MessageEnum.IMAGE
						|| messageType == MessageEnum.VOICE || messageType == MessageEnum.FILE)
						&& isSender && messageState != MessageState.SEND_FAIL) {
					// Own image, voice or file in any state except send_fail: 0 copies the content
					// field, 1 deletes.
					if (which == 0) { // 复制
						content = MapUtil.getString(messageMap, "content");
						copyTexts(content, mContext);
					} else if (which == 1) { // 删除消息
						delMessage(chatList, currentIndex, chatAdapter,
								chatType);
					}
				} else if (messageType == MessageEnum.IMAGE && isSender) {
					// Only a failed own image reaches this branch, since other own-image states
					// took the one above; 0 deletes, 1 resends.
					if (which == 0) { // 删除消息
						delMessage(chatList, currentIndex, chatAdapter,
								chatType);
					} else if (which == 1) { // 重发
						chatList.get(currentIndex).put(
								"state",
								MessageState.NOT_SEND.getValue());
						chatAdapter.notifyDataSetChanged();
					}
				} else if (messageType == MessageEnum.VOICE && isSender) {
					// Failed own voice message, with the same index mapping as a failed image.
					if (which == 0) { // 删除消息
						delMessage(chatList, currentIndex, chatAdapter,
								chatType);
					} else if (which == 1) { // 重发
						chatList.get(currentIndex).put(
								"state",
								MessageState.NOT_SEND.getValue());
						chatAdapter.notifyDataSetChanged();
					}
				} else if (messageType == MessageEnum.FILE && isSender) {
					// Failed own file, with the same index mapping as a failed image.
					if (which == 0) { // 删除消息
						delMessage(chatList, currentIndex, chatAdapter,
								chatType);
					} else if (which == 1) { // 重发
						chatList.get(currentIndex).put(
								"state",
								MessageState.NOT_SEND.getValue());
						chatAdapter.notifyDataSetChanged();
					}
				}
			}
		};
		return dislogClickListener;
	}

	/**
	 * Deletes the messageId from both the single-chat and group-chat tables whatever chatType is,
	 * then removes the row and redraws.
	 */
	private void delMessage(List<Map<String, Object>> chatList, int currentIndex, BaseAdapter chatAdapter, ChatTypeEnum chatType) {
		String messageId = MapUtil.getString(chatList.get(currentIndex), "messageId");
		// 删除单聊和群聊中的记录
		MyDataBase.getInstance(mContext).deleteSingleChat(
				messageId);
		MyDataBase.getInstance(mContext).deleteGroupChat(
				messageId);
		// The row is removed from the list before notifyDataSetChanged so the adapter redraws
		// without it.
		chatList.remove(currentIndex);
		chatAdapter.notifyDataSetChanged();
		alertDialog.dismiss();
	}

	/**
	 * Failed own text gets message_copy_del_send and successful own text message_copy; received
	 * text gets message_copy in single and business chats and message_copy_at in group chats;
	 * failed own image, voice or file gets message_del_send.
	 */
	private String[] getDialogItems(MessageState msgState,
			MessageEnum messageType, ChatTypeEnum chatType,
			boolean isSender) {
		String[] array = null;
		if (messageType == MessageEnum.TEXT && isSender) {
			if (msgState == MessageState.SEND_FAIL) {
				array = mContext
						.getResources()
						.getStringArray(
								com.jalravel.umsapp.aphone.appid98.R.array.message_copy_del_send);
				return array;
			} else if (msgState == MessageState.SEND_SUCCESS) {
				array = mContext
						.getResources()
						.getStringArray(
								com.jalravel.umsapp.aphone.appid98.R.array.message_copy);
				return array;
			}
		} else if (messageType == MessageEnum.TEXT && !isSender) {
			if (ChatTypeEnum.SINGLE == chatType) {
				array = mContext
						.getResources()
						.getStringArray(
								com.jalravel.umsapp.aphone.appid98.R.array.message_copy);
				return array;
			} else if (ChatTypeEnum.GROUP == chatType) {
				array = mContext
						.getResources()
						.getStringArray(
								com.jalravel.umsapp.aphone.appid98.R.array.message_copy_at);
				return array;
			} else if (ChatTypeEnum.BUSINESS == chatType) {
				array = mContext
						.getResources()
						.getStringArray(
								com.jalravel.umsapp.aphone.appid98.R.array.message_copy);

				return array;
			}
		} else if (messageType == MessageEnum.IMAGE && isSender) {
			if (msgState == MessageState.SEND_FAIL) {
				array = mContext
						.getResources()
						.getStringArray(
								com.jalravel.umsapp.aphone.appid98.R.array.message_del_send);
				return array;
			} else if (msgState == MessageState.SEND_SUCCESS) {
			}
		} else if (messageType == MessageEnum.IMAGE && !isSender) {
		} else if (messageType == MessageEnum.VOICE && isSender) {
			if (msgState == MessageState.SEND_FAIL) {
				array = mContext
						.getResources()
						.getStringArray(
								com.jalravel.umsapp.aphone.appid98.R.array.message_del_send);
				return array;
			} else if (msgState == MessageState.SEND_SUCCESS) {
			}
		} else if (messageType == MessageEnum.VOICE && !isSender) {
		} else if (messageType == MessageEnum.FILE && isSender) {
			if (msgState == MessageState.SEND_FAIL) {
				array = mContext
						.getResources()
						.getStringArray(
								com.jalravel.umsapp.aphone.appid98.R.array.message_del_send);
				return array;
			} else if (msgState == MessageState.SEND_SUCCESS) {
			}
		} else if (messageType == MessageEnum.FILE && !isSender) {
		}
		// Every case that did not return above ends here, e.g. own text still is_sending, received
		// text in a server chat, or any received image, voice or file.
		array = mContext
				.getResources()
				.getStringArray(
						com.jalravel.umsapp.aphone.appid98.R.array.message_copy_del);
		return array;
	}

	/**
	 * 播放录音
	 * 
	 * @param messageMap
	 *            当前消息
	 * @param audioState
	 *            各条语音的播放状态
	 * @param url
	 *            语音地址
	 * @param index
	 *            当前条目的索引
	 * @param chatAdapter
	 *            消息数据适配器
	 */

	public void playAudio(final Map<String, Object> messageMap,
			final List<Integer> audioState, String url, final int index,
			final BaseAdapter chatAdapter) {
		// An empty audioState list, or a null or empty url, makes the call do nothing.
		if (!audioState.isEmpty()) {
			if (url == null || "".equals(url)) {
				return;
			}
			// One player is made on first use and reused for every later clip.
			if (mediaPlayer == null) {
				mediaPlayer = new MediaPlayer();
			}
			MyLog.d("WWW==index:"+index);
			MyLog.d("WWW==ifPlayingIndex:"+ifPlayingIndex);
			MyLog.d("WWW==mediaPlayer.isPlaying():"+mediaPlayer.isPlaying());
			MyLog.d("WWW==currentPlayState:"+currentPlayState);
			// 点击正在播放的同一条语音时停止播放
			if (ifPlayingIndex == index && mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
				currentPlayState = false;
				audioState.set(index, 0);
				chatAdapter.notifyDataSetChanged();
			} else { // 播新的音频
				// Another clip was started earlier: stop it if it is still playing, clear its row
				// flag and drop the flag.
				if (currentPlayState) { // 当前有正在播放的语音
					if (mediaPlayer.isPlaying()) { // 停止其他正在播放的语音
						mediaPlayer.stop();
						currentPlayState = false;
						audioState.set(ifPlayingIndex, 0); // 语音状态
					} else { // 没有在播放，只改变标识位
						currentPlayState = false;
					}
				}
				// 新语音播放
				if (ifPlayingIndex != -1) {
					audioState.set(ifPlayingIndex, 0); // 重置状态
				}
				audioState.set(index, 1);
				chatAdapter.notifyDataSetChanged();
				ifPlayingIndex = index;

				// reset() returns the reused player to idle, which setDataSource requires after an
				// earlier clip or stop().
				mediaPlayer.reset();
				try {
					mediaPlayer.setDataSource(url);
					// prepareAsync() returns at once; playback starts in the prepared callback
					// unless it was stopped in the meantime.
					mediaPlayer
							.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
								@Override
								public void onPrepared(MediaPlayer mp) {
									if (currentPlayState) {
										mp.start();
										// The played-receipt request is sent only after start().
										syncVisitedMsg(messageMap);
									}
								}
							});
					mediaPlayer
							.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
								@Override
								public void onCompletion(MediaPlayer mp) {
									// The size check skips the flag reset if the list has shrunk
									// below this index, e.g. after a delete, before completion
									// fires.
									if (currentPlayState) {
										currentPlayState = false;
										if (audioState.size() > index)
											audioState.set(index, 0);
										chatAdapter.notifyDataSetChanged();
									}
								}
							});
					mediaPlayer.prepareAsync();
					// Set only after prepareAsync returns, so an exception from setDataSource or
					// prepareAsync leaves the flag false.
					currentPlayState = true;
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Posts the messageId to the URL stored under api_0022 in UrlData, through the shared
	 * HttpController, with messageHandler receiving the response.
	 */
	private void syncVisitedMsg(Map<String, Object> messageMap) {
		Map<String, String> paramsMap = ObjectFactory.newHashMap();
		paramsMap.put("messageId", MapUtil.getString(messageMap, "messageId"));
		String historyMessageUrl = (String) UrlData.getUrlData().get(
				"api_0022");
		HttpAsyncTask task = TaskFactory
				.createTask(messageHandler, historyMessageUrl, paramsMap);
		HttpController.getInstance().execute(task);
	}

	/**
	 * 设置图片缩放比例
	 * 
	 * @param imageHeight
	 * @param imageWidth
	 */
	public void setImage(DisplayMetrics metrics, final int imageHeight,
			final int imageWidth, ImageView imageView, boolean isRight) {
		// Landscape images get a 120dp wide bubble, others 90dp, and the height keeps the aspect
		// ratio. At density 2 a 400x200 image becomes 240x120 pixels and a 300x600 image 180x360.
		// A zero width is skipped, so the division never runs with it.
		if (imageWidth != 0) {
			int mInitWidth = 0;
			int mInitHeight = 0;
			if (imageWidth > imageHeight) {
				mInitWidth = (int) (120 * density);
				mInitHeight = (int) (120 * density * imageHeight / imageWidth);
			} else {
				mInitWidth = (int) (90 * density);
				mInitHeight = (int) (90 * density * imageHeight / imageWidth);
			}
			initImageParam(mInitWidth, mInitHeight, imageView, isRight);
		}
	}

	/**
	 * 图片的长宽
	 * 
	 * @param imgWidth
	 * @param imgHeight
	 */
	private void initImageParam(int imgWidth, int imgHeight, View view,
			boolean isRight) {
		// The view's existing layout params must be FrameLayout params, or the cast fails; the
		// image is right-aligned when isRight and left-aligned otherwise, with 10 pixels of
		// padding on each side.
		FrameLayout.LayoutParams para = (FrameLayout.LayoutParams) view
				.getLayoutParams();
		para.height = imgHeight;
		para.width = imgWidth;
		if (isRight) {
			para.gravity = Gravity.RIGHT;
		} else {
			para.gravity = Gravity.LEFT;
		}
		view.setPadding(10, 10, 10, 10);
		view.setLayoutParams(para);
	}

	/**
	 * 是否正在播放语音
	 * 
	 * @return
	 */
	public boolean isVoicePlaying() {
		return currentPlayState;
	}

	/**
	 * 停止播放
	 */
	public void stopVoicePlay() {
		// reset() is valid in every state, also while prepareAsync() is still preparing. The
		// audioState flags and ifPlayingIndex are left unchanged here.
		if (mediaPlayer != null) {
			mediaPlayer.reset();
			currentPlayState = false;
		}
	}

	/**
	 * 消息类型
	 * 
	 */
	public enum MessageEnum {
		/**
		 * The value strings are the same ones getMessageEnum parses.
		 */
		TEXT("text"), IMAGE("image"), VOICE("voice"), LINK("link"), NEWS("news"), ROOM(
				"room"), FILE("file");
		private final String value;

		MessageEnum(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

	/**
	 * 消息类型状态
	 * 
	 */
	public enum MessageState {
		/**
		 * getValue gives the string that the resend branches write back into a message map's state
		 * field, which getMessageState then reads.
		 */
		NOT_SEND("not_send"), SEND_SUCCESS("send_success"), IS_SENDING(
				"is_sending"), SEND_FAIL("send_fail");
		private final String value;

		MessageState(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

	/**
	 * 聊天类型
	 * 
	 */
	public enum ChatTypeEnum {
		/**
		 * The value strings are the same ones getChatType parses.
		 */
		SINGLE("single"), GROUP("group"), SERVER("server"), BUSINESS("business");
		private final String value;

		ChatTypeEnum(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}
}

/*
 * Builds and holds the widgets for one incoming chat row shown by a ChatAdapter. One constructor
 * takes an existing row view and reuses the LeftChatViewHolder stored in its tag. The other
 * inflates a_chat_left and fills a new holder by view id. Both read the chat type from the row's
 * "type" property and cache the adapter's ChatManager, the database singleton and the screen
 * density for subclasses. SaveMessageListTask writes a message map off the UI thread into the
 * database table that matches its room type.
 */
package com.android.app.ui.adapter.chatviews;

import android.content.Context;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.app.db.MyDataBase;
import com.android.app.manager.AvastarManager;
import com.android.app.manager.ChatManager;
import com.android.app.manager.ChatManager.ChatTypeEnum;
import com.android.app.ui.adapter.ChatAdapter;
import com.android.app.ui.view.CircleImageView;
import com.android.app.ui.view.RoundRectImageView;
import com.android.util.MapUtil;
import com.jalravel.umsapp.aphone.appid98.R;

import java.util.List;
import java.util.Map;

public class BaseLeftView {
	private final String HTTP_OK = "0";
	public int position;
	public Context mContext;
	public List<Map<String, Object>> chatList;
	public View leftView;
	public LeftChatViewHolder leftViewHolder = null;
	public Map<String, Object> propertyMap;
	public String msgType;
	public ChatTypeEnum chatType;
	public ChatAdapter chatAdapter;
	public LayoutInflater mInflater;
	public AvastarManager avastarManager;
	public ChatManager chatManager;
	public MyDataBase mDataBase;
	public DisplayMetrics displayMetrics;
	/**
	 * Display density, the factor from dp to pixels; at density 2.0 a 10dp size becomes 20px when
	 * multiplied by scale.
	 */
	public float scale;
	public final int UPLOAD_FILE_DONE = 2;
	public final int UPLOAD_FILE_FALSE = 3;
	/* 实例化组件布局 */
	public BaseLeftView(List<Map<String, Object>> chatList, int position, Context mContext, View leftView, Map<String, Object> propertyMap, ChatAdapter chatAdapter) {
		this.chatList = chatList;
		this.position = position;
		this.mContext = mContext;
		this.propertyMap = propertyMap;
		// The chat type is derived from the row's "type" value, so chatType follows whatever
		// string that key holds.
		this.msgType = MapUtil.getString(propertyMap, "type");
		this.chatType = ChatManager.getChatType(msgType);
		this.chatAdapter = chatAdapter;
		this.avastarManager = new AvastarManager();
		// The ChatManager is the adapter's shared instance, while a new AvastarManager is made for
		// every row object.
		this.chatManager = chatAdapter.chatManager;
		this.mDataBase = MyDataBase.getInstance(mContext);
		this.displayMetrics = mContext.getResources().getDisplayMetrics();
		this.scale = displayMetrics.density;
		
		// The passed view must carry a LeftChatViewHolder as its tag, as one built by the
		// inflating constructor would once the caller tags it; any other tag type makes this cast
		// throw.
		this.leftViewHolder = (LeftChatViewHolder) leftView.getTag();
	}
	
	/**
	 * Used when no reusable row exists: inflates a fresh layout and looks up every child view
	 * once, so later binds can go through the holder instead of findViewById.
	 */
	public BaseLeftView(List<Map<String, Object>> chatList, int position, Context mContext, Map<String, Object> propertyMap, ChatAdapter chatAdapter) {
		this.chatList = chatList;
		this.position = position;
		this.mContext = mContext;
		this.propertyMap = propertyMap;
		this.msgType = MapUtil.getString(propertyMap, "type");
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
		leftView = mInflater.inflate(R.layout.a_chat_left, null);
		
		// 查找布局组件
		leftViewHolder = new LeftChatViewHolder();
		// Each holder field is bound to its id in a_chat_left; an id the layout lacks leaves that
		// field null.
		leftViewHolder.conversationTime = (TextView) leftView.findViewById(R.id.conversation_time);
		leftViewHolder.userAvastar = (CircleImageView) leftView.findViewById(R.id.user_avastar);
		leftViewHolder.sendName = (TextView) leftView.findViewById(R.id.send_name);
		
		leftViewHolder.contentLayout = (FrameLayout) leftView.findViewById(R.id.message_content_layout);
		leftViewHolder.contentText = (TextView) leftView.findViewById(R.id.content_text);
		leftViewHolder.msgUnreadText = (TextView) leftView.findViewById(R.id.text_unread);
		leftViewHolder.sendFailInfo = (TextView) leftView.findViewById(R.id.send_fail_info);
		leftViewHolder.alertInfo = (ImageView) leftView.findViewById(R.id.alert_info);
		
		leftViewHolder.imageDisplay = (RoundRectImageView) leftView.findViewById(R.id.image_display);
		leftViewHolder.msgSongIcon = (ImageView) leftView.findViewById(R.id.msg_song_icon);
		leftViewHolder.audioStatus = (TextView) leftView.findViewById(R.id.audio_status);
		leftViewHolder.imgLoadIcon = (ProgressBar) leftView.findViewById(R.id.img_load_icon);
		
		leftViewHolder.voiceDuration = (TextView) leftView.findViewById(R.id.voice_duration);
		leftViewHolder.voiceNoread = (ImageView) leftView.findViewById(R.id.voice_noread_tips);
		leftViewHolder.audioLenControll = (TextView) leftView.findViewById(R.id.audio_len_controll);
		
		leftViewHolder.msgLeftLayout = (RelativeLayout) leftView.findViewById(R.id.message_leftrl);
		leftViewHolder.msgRightLayout = (RelativeLayout) leftView.findViewById(R.id.message_rightrl);
		
		leftViewHolder.fileLayout = (RelativeLayout) leftView.findViewById(R.id.file_layout);
		leftViewHolder.fileIcon = (ImageView) leftView.findViewById(R.id.file_type);
		leftViewHolder.fileName = (TextView) leftView.findViewById(R.id.file_name);
		leftViewHolder.fileSize = (TextView) leftView.findViewById(R.id.file_size);
		leftViewHolder.fileState = (TextView) leftView.findViewById(R.id.file_state);
		leftViewHolder.fileProgress = (ProgressBar) leftView.findViewById(R.id.file_progress);
	}

	/**
	 * Returns the holder that the active constructor either read from the tag or built.
	 */
	public LeftChatViewHolder getChatViewHolder() {
		return leftViewHolder;
	}

	/**
	 * Returns the view held in leftView.
	 */
	public View getChatView() {
		return leftView;
	}
	
	/**
	 * Saves one message map on a background thread so database writes do not block the UI.
	 */
	protected class SaveMessageListTask extends AsyncTask<Void, Void, Void>{
		private Map<String, Object> messageMap;
		
		public SaveMessageListTask(Map<String, Object> messageMap){
			this.messageMap = messageMap;
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			// The table is chosen by the message's own "roomType", not by the row's chatType. A
			// type other than SINGLE, GROUP or SERVER is saved nowhere.
			String roomType = MapUtil.getString(messageMap, "roomType");
			ChatTypeEnum chatType = ChatManager.getChatType(roomType);
			if (ChatManager.ChatTypeEnum.SINGLE == chatType) {
				mDataBase.saveSingleChat(messageMap);
			} else if (ChatManager.ChatTypeEnum.GROUP == chatType) {
				mDataBase.saveGroupChat(messageMap);
			} else if (ChatManager.ChatTypeEnum.SERVER == chatType) {
				mDataBase.saveNewsMessage(messageMap);
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}
	}

	/**
	 * Caches the row's child views by message kind: text, image, voice and file widgets share one
	 * layout, and each row shows only those it needs.
	 */
	static class LeftChatViewHolder {
		// 公公组件
		TextView conversationTime;
		CircleImageView userAvastar;
		TextView sendName;
		FrameLayout contentLayout;
		// 文本消息
		TextView contentText;
		TextView msgUnreadText;
		TextView sendFailInfo;
		ImageView alertInfo;
		// 图片消息
		RoundRectImageView imageDisplay;
		ImageView msgSongIcon;
		TextView audioStatus;
		ProgressBar imgLoadIcon;
		// 语音消息
		TextView voiceDuration;
		ImageView voiceNoread;
		TextView audioLenControll;
		// 文件消息
		RelativeLayout fileLayout;
		TextView fileName;
		TextView fileSize;
		ImageView fileIcon;
		TextView fileState;
		ProgressBar fileProgress;
		RelativeLayout msgLeftLayout;
		RelativeLayout msgRightLayout;

	}
}

/*
 * Runs the chat screen for one room of single, group or business type. It reads the room map from
 * the launching Intent and takes the chat type from its roomType, which selects the database
 * table, the broadcast receiver and the header buttons. Messages are kept in chatList, with
 * audioState holding one entry at the same index for each message. Both lists are filled from the
 * local database by InitConversationTask and getMoreView, and from the server by the recent,
 * history and sync handlers; isInChatData skips any messageId already shown. Outgoing text, image,
 * file and voice messages are built as maps marked NOT_SEND, saved through saveRoomChat and then
 * appended. Results reach the list on the UI thread through the refreshGroupChat handler.
 */
package com.android.app.ui.activity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.app.db.ContactsDB;
import com.android.app.db.MyDataBase;
import com.android.app.global.UrlData;
import com.android.app.manager.ChatManager;
import com.android.app.manager.ChatManager.ChatTypeEnum;
import com.android.app.manager.ChatManager.MessageEnum;
import com.android.app.manager.ChatManager.MessageState;
import com.android.app.manager.MessageManager;
import com.android.app.manager.UserInfoManager;
import com.android.app.manager.audio.AudioRecorder;
import com.android.app.manager.image.ImageUtils;
import com.android.app.ui.adapter.ChatAdapter;
import com.android.app.ui.adapter.ChatStyleAdapter;
import com.android.app.ui.fragment.dialog.ChangeAvastarDialog;
import com.android.app.ui.fragment.dialog.MyProgressDialog;
import com.android.app.ui.view.emoji.ParseEmojiMsgUtil;
import com.android.app.ui.view.emoji.SelectFaceHelper;
import com.android.common.http.HttpController;
import com.android.common.http.TaskFactory;
import com.android.common.http.task.HttpAsyncTask;
import com.android.custom.MyManager;
import com.android.custom.http.BaseHttpHandler;
import com.android.custom.util.FileUtil;
import com.android.custom.util.GetPathFromUri4kitkat;
import com.android.custom.util.StringUtil;
import com.android.framework.ui.view.pulltorefresh.PullToRefreshBase;
import com.android.framework.ui.view.pulltorefresh.PullToRefreshListView;
import com.android.framework.util.IntentUtil;
import com.android.util.IoUtil;
import com.android.util.MapUtil;
import com.android.util.MyLog;
import com.android.util.ObjectFactory;
import com.android.util.UIUtils;
import com.android.util.net.NetworkUtil;
import com.jalravel.umsapp.aphone.appid98.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 部门、多人聊天的聊天对话界面
 * 
 */
@SuppressWarnings("deprecation")
public class ChatRoomActivity extends BaseChatActivity {
	/**
	 * Set to this activity in initView and used wherever a Context is needed, including the
	 * adapter, toasts and database singletons.
	 */
	private Context mContext;
	// 聊天框的类型
	private ChatTypeEnum chatType;

	/**
	 * Page size for local reads. InitConversationTask reads currentPageIndex * REFRESHCOUNT rows,
	 * so page 3 reads 60 rows; getMoreView reads 20 rows older than the oldest shown message.
	 */
	private final int REFRESHCOUNT = 20;
	/**
	 * The values in this group are the msg.what codes that refreshGroupChat switches on: rebuild
	 * the adapter, finish a load of older rows, or update only the title and status.
	 */
	private final int TYPE_CHAT_REF = 0; // 只需要刷新聊天数据
	private final int TYPE_REF_MORE = 1; // 增加更多聊天数据
	private final int TYPE_REF_ROOM = 2; // 只需要刷新房间数据

	/**
	 * Request codes passed to IntentUtil.startActivityForResult and matched again in
	 * onActivityResult.
	 */
	private final int requestAddGroup = 100;
	private final int requestAtGroup = 102; // @群成员

	/**
	 * changeGroupSuccess has the same value as TYPE_REF_ROOM, so when roomInfoHandler sends it,
	 * refreshGroupChat runs its room-title-and-status branch.
	 */
	private final int delGroupSuccess = 1;
	private final int changeGroupSuccess = 2;

	/**
	 * Result code that the contact screens return; onActivityResult compares resultCode with it
	 * for requestAddGroup and requestAtGroup.
	 */
	private final int contactSelect = 1;

	/**
	 * Database singleton taken in initView; the background tasks use it for reading, saving,
	 * marking messages read and deleting old rows.
	 */
	private MyDataBase mDataBase;

	/**
	 * Replaced by the Intent data in initChatProperty, then given type, roomId and later
	 * audioState and fileDowloadState before it goes to every ChatAdapter built here.
	 */
	private Map<String, Object> propertyMap;
	/**
	 * Set from roomDetail in initData. It keys the saved draft in preferences, the running room in
	 * MessageManager and every database query, and it filters incoming broadcasts. roomStatus, set
	 * in initData and TYPE_REF_ROOM, blocks the add-member buttons when it equals
	 * ROOM_NOTAVAILABLE.
	 */
	private String roomId;
	// 群聊窗口的状态,可用或者不可用
	private String roomStatus;

	/**
	 * Request codes for the file picker (7), gallery (8) and camera (9). Results from
	 * PickPictureTotalActivity use the literal 6 instead.
	 */
	private final static int FLAG_CHOOSE_FILE = 7;

	// chatstyle
	private ImageView chatMoreStyle;
	private GridView chatStyleGrid;
	private static final int FLAG_CHOOSE_IMG = 8;
	private static final int FLAG_CHOOSE_PHONE = 9;
	private ImageView chatTextVoice;
	private Button sendMsg;
	private RelativeLayout textEditSendLayout;
	private EditText msgInput;

	/**
	 * Pulling down loads older messages; pulling up only ends the refresh animation.
	 */
	private PullToRefreshListView mPullRefreshScrollView;
	// conversation

	private ChatAdapter chatAdapter;
	/**
	 * Holds messages oldest first: older batches are inserted at index 0 and new ones appended.
	 * Each insertion is paired with one in audioState at the same position so the adapter can
	 * index both lists together.
	 */
	private List<Map<String, Object>> chatList;
	/**
	 * Batch of rows just read or fetched, merged into chatList by InitConversationTask,
	 * getMoreView or refreshHistory. Its size also sets the scroll position after a load of older
	 * rows.
	 */
	private List<Map<String, Object>> tempChatList;
	/**
	 * Holds a 0 for every message in chatList, at the same index. It goes to the adapter through
	 * propertyMap under audioState.
	 */
	private List<Integer> audioState;
	private List<String> fileDownloadState;

	private ListView conversationListView;
	// group
	private Map<String, String> roomDetail;

	/**
	 * Screen height limit for cancelling a voice recording: a finger whose raw Y is at or above
	 * this value cancels. currentPageIndex starts at 1 and grows with each local load of older
	 * rows. listScrollState records whether the last row was visible when scrolling last stopped.
	 */
	private int cancelHeight = 0;
	private int currentPageIndex = 1;
	// 列表是否停在最底部
	private boolean listScrollState = true;
	/**
	 * Static, and written to the saved state as picLocalPath, so the camera result handler can
	 * still find the photo file name if the activity is recreated while the camera app is open.
	 */
	private static String localTempImageFileName = "";

	private TextView groupChatTitle;
	private ImageView addGroupCntact;
	private ImageView addContact;

	private RelativeLayout groupChatTop;
	private RelativeLayout buttomContainer;
	private RelativeLayout messageInputStyleLayout;

	// IMAGE SHOW
	private LinearLayout showImageLayout;
	private Button imageBackBtn;
	private Button imageSendBtn;
	private ImageView imageSendShow;

	// 等待对话框
	private MyProgressDialog mWaitDialog;
	/**
	 * Current user's info from UserInfoManager, merged with the avatar map from ContactsDB. It
	 * supplies senderId, senderName and senderIcon for every outgoing message.
	 */
	private Map<String, String> senderMap;

	// voice
	private LinearLayout emojiLayout;
	/**
	 * Built on the first emoji-button click, with emojiLayout as its container and
	 * mOnFaceOprateListener as its callback.
	 */
	private SelectFaceHelper mFaceHelper;
	private TextView voiceChatTitle;
	private Button voiceRecordBtn;
	private Button talkDownBtn;
	private Button talkUpBtn;
	/**
	 * Set to false before the file picker, gallery or camera is started, so the next onResume
	 * skips one full reload; onResume sets it back to true.
	 */
	private boolean shouldRefresh = true;

	/**
	 * Receives emoji-panel events: a selected emoji span is appended to the input, and a delete
	 * removes text before the cursor.
	 */
	SelectFaceHelper.OnFaceOprateListener mOnFaceOprateListener = new SelectFaceHelper.OnFaceOprateListener() {

		@Override
		public void onFaceSelected(SpannableString spanEmojiStr) {
			if (spanEmojiStr != null) {
				msgInput.append(spanEmojiStr);
			}
		}

		@Override
		public void onFaceDeleted() {
			int selection = msgInput.getSelectionStart();
			String text = msgInput.getText().toString();
			// Example: with text hi[smile] and the cursor at 9, the character before it is "]",
			// lastIndexOf("[", 8) gives 2, and delete(2, 9) leaves hi. At cursor 0 nothing is
			// removed.
			if (selection > 0) {
				String charBeforeCursor = text.substring(selection - 1, selection);
				int start = text.lastIndexOf("[", selection - 1);
				// If the character before the cursor is "]", everything from the last "[" before
				// the cursor up to the cursor is deleted, so an emoji code is removed as one unit.
				if ("]".equals(charBeforeCursor) && start >= 0) {
					int end = selection;
					msgInput.getText().delete(start, end);
				} else {
					msgInput.getText().delete(selection - 1, selection);
				}
			}
		}
	};

	@Override
	public int getRootViewId() {
		return R.layout.p_group_chat;
	}

	/**
	 * Finds the views and attaches all listeners. initData writes to several of these views, such
	 * as groupChatTitle and msgInput, so they must be bound first.
	 */
	@Override
	public void initView(View rootView, Bundle savedInstanceState) {
		mContext = this;
		mDataBase = MyDataBase.getInstance(mContext);
		groupChatTitle = (TextView) rootView.findViewById(R.id.group_chat_title);
		addGroupCntact = (ImageView) rootView.findViewById(R.id.add_group_contact);
		addContact = (ImageView) rootView.findViewById(R.id.add_user);
		groupChatTop = (RelativeLayout) rootView.findViewById(R.id.top_layout);
		buttomContainer = (RelativeLayout) rootView.findViewById(R.id.buttom_container);
		messageInputStyleLayout = (RelativeLayout) rootView.findViewById(R.id.message_input_style_layout);

		// chat
		chatMoreStyle = (ImageView) rootView.findViewById(R.id.chat_more_style);
		chatTextVoice = (ImageView) rootView.findViewById(R.id.chat_text_voice);
		sendMsg = (Button) rootView.findViewById(R.id.btn_send_msg);
		chatStyleGrid = (GridView) rootView.findViewById(R.id.chat_style_grid);
		textEditSendLayout = (RelativeLayout) rootView.findViewById(R.id.text_edit_send);
		msgInput = (EditText) rootView.findViewById(R.id.msg_input);
		mPullRefreshScrollView = (PullToRefreshListView) rootView.findViewById(R.id.pull_refresh_list_notice);
		// show image
		showImageLayout = (LinearLayout) rootView.findViewById(R.id.group_showimage_layout);
		imageBackBtn = (Button) rootView.findViewById(R.id.show_image_back);
		imageSendBtn = (Button) rootView.findViewById(R.id.show_image_send);
		imageSendShow = (ImageView) rootView.findViewById(R.id.image_show);
		emojiLayout = (LinearLayout) rootView.findViewById(R.id.emoji_layout);
		conversationListView = mPullRefreshScrollView.getRefreshableView();
		// When scrolling stops, records whether the last row is visible and recomputes the
		// transcript mode. For example, with 30 rows and last visible position 29, listScrollState
		// becomes true.
		conversationListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_IDLE) {
					if (view.getLastVisiblePosition() == view.getCount() - 1) {
						listScrollState = true;
						TranscriptMode();
					} else {
						listScrollState = false;
						TranscriptMode();
					}
				}
			}

			@Override
			public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {

			}
		});
		// Runs on every layout pass of the input's tree, such as the keyboard opening or closing,
		// so the transcript mode follows the space left for the list.
		msgInput.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				TranscriptMode();
			}
		});
		Drawable draw = getResources().getDrawable(R.drawable.spinner_nomall);
		mPullRefreshScrollView.setLoadingDrawable(draw);

		// A pull-down fetches older messages from the server when the device is connected, and
		// reads older rows from the local database when it is not.
		mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (NetworkUtil.isConnected(mContext)) {
					queryHistoryMessage();
				} else {
					getMoreView();
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				mPullRefreshScrollView.onRefreshComplete();
			}
		});
		// Touching the input closes the more panel and the emoji panel. Returning false lets the
		// EditText still take focus and show the keyboard.
		msgInput.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				chatStyleGrid.setVisibility(View.GONE);
				emojiLayout.setVisibility(View.GONE);
				return false;
			}
		});
		// Touching the list hides the keyboard and both panels and puts back the add icon.
		// Returning false keeps normal list scrolling.
		conversationListView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideKeyBoard();
				chatStyleGrid.setVisibility(View.GONE);
				emojiLayout.setVisibility(View.GONE);
				Drawable chatMoreStyledraw = getResources().getDrawable(R.drawable.chat_buttom_add);
				chatMoreStyle.setBackgroundDrawable(chatMoreStyledraw);
				return false;
			}
		});

		// voice
		voiceChatTitle = (TextView) rootView.findViewById(R.id.voice_chat_title);
		voiceRecordBtn = (Button) rootView.findViewById(R.id.voice_record_btn);
		talkDownBtn = (Button) rootView.findViewById(R.id.talk_bottom_down_btn);
		talkUpBtn = (Button) rootView.findViewById(R.id.talk_bottom_up_btn);
		chatMoreStyle.setOnClickListener(onclickListener);
		sendMsg.setOnClickListener(onclickListener);
		rootView.findViewById(R.id.back_layout).setOnClickListener(onclickListener);
		addGroupCntact.setOnClickListener(onclickListener);
		addContact.setOnClickListener(onclickListener);
		chatTextVoice.setOnClickListener(onclickListener);
		rootView.findViewById(R.id.show_image_back).setOnClickListener(onclickListener);
		rootView.findViewById(R.id.show_image_send).setOnClickListener(onclickListener);
		chatStyleGrid.setOnItemClickListener(onItemClickListener);
		voiceRecordBtn.setOnTouchListener(voiceRecordOnTouchListener);

		// The watcher swaps the send and more buttons, resizes the input and opens the member
		// picker when "@" is typed.
		msgInput.addTextChangedListener(inputTextWatcher);
		talkDownBtn.setOnClickListener(onclickListener);
		talkUpBtn.setOnClickListener(onclickListener);

		rootView.findViewById(R.id.icon_emoji).setOnClickListener(onclickListener);
		setBackColor(mContext, (RelativeLayout) rootView.findViewById(R.id.top_layout), groupChatTitle);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		// Restores the camera file name saved by onSaveInstanceState, so a camera result that
		// arrives after recreation still points at the right file.
		if (savedInstanceState != null && !"".equals(savedInstanceState.getString("picLocalPath"))) {
			localTempImageFileName = savedInstanceState.getString("picLocalPath");
		}

		// Example: widthPixels 1080 and density 3 give (1080 - 240) * 1.5 = 1260, so a release at
		// raw Y 1260 or less cancels the voice message.
		cancelHeight = (int) ((displayMetrics.widthPixels - 80 * displayMetrics.density) * 1.5);

		currentPageIndex = 1;
		selectLocalPicture = ObjectFactory.newLinkedList();

		tempChatList = ObjectFactory.newArrayList();
		chatList = ObjectFactory.newArrayList();
		propertyMap = ObjectFactory.newHashMap();
		audioState = ObjectFactory.newArrayList();
		fileDownloadState = ObjectFactory.newArrayList();

		// The user map is merged with the avatar fields looked up by this user's memberId, so
		// outgoing messages can carry the avatar.
		senderMap = UserInfoManager.getInstance().getUserInfo();

		initGroupData();
		String roomName = MapUtil.getString(roomDetail, "name");
		roomId = MapUtil.getString(roomDetail, "roomId");
		groupChatTitle.setText(roomName);

		String fromId = MapUtil.getString(senderMap, "memberId");
		Map<String, String> avastarMap = ContactsDB.getInstance(this).getAvatarInfo(fromId);
		senderMap.putAll(avastarMap);

		// Restores the unsent draft that onPause stored under this roomId.
		String msgUnsent = MyManager.getMyPreference().read(roomId, "");
		if (!"".equals(msgUnsent))
			msgInput.setText(msgUnsent);
		// Must run after roomId is set, because it copies roomId into propertyMap. It also sets
		// chatType, which the receiver registration just below depends on.
		initChatProperty();
		chatStyleGrid.setAdapter(new ChatStyleAdapter(this, ChatTypeEnum.GROUP.getValue()));

		roomStatus = MapUtil.getString(roomDetail, "status");

		if (ChatTypeEnum.SINGLE == chatType) {
			registerSingleBordcast();
		} else if (ChatTypeEnum.GROUP == chatType) {
			registerGroupBordcast();
		} else if (ChatTypeEnum.BUSINESS == chatType) {
			registerNewsBordcast();
		}

		// Marks the room read, stores its name and, when online, requests fresh room details, all
		// on a background thread.
		new InitRoomTask().execute();

	}

	/**
	 * 根据键盘和底部面板的显示状态设置列表的滚动模式
	 */
	private void TranscriptMode() {
		// Turns on ALWAYS_SCROLL only when the list was last left at its bottom and the keyboard,
		// the more grid, the voice button or the emoji panel is showing. In that case new rows and
		// a smaller list stay pinned to the end. In every other case scrolling is disabled, so a
		// user reading older messages is not pulled down.
		boolean isShow = isKeyboardShown(msgInput.getRootView());
		boolean isChatStyleVisible = (chatStyleGrid.getVisibility() == View.VISIBLE) ? true : false;
		boolean isVoiceRecordBtnVisible = (voiceRecordBtn.getVisibility() == View.VISIBLE) ? true : false;
		boolean isEmojiLayoutVisible = (emojiLayout.getVisibility() == View.VISIBLE) ? true : false;

		if ((isShow || isChatStyleVisible || isVoiceRecordBtnVisible || isEmojiLayoutVisible) && listScrollState) {
			conversationListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		} else {
			conversationListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
		}

	}

	/**
	 * 窗口init 聊天参数设置
	 */
	@SuppressWarnings("unchecked")
	private void initChatProperty() {
		// The fresh map is replaced at once by the Intent data, which is the same data
		// initGroupData read as roomDetail. type defaults to the GROUP value and is overwritten
		// only in the BUSINESS branch.
		propertyMap = ObjectFactory.newHashMap();
		propertyMap = (Map<String, Object>) IntentUtil.getData(getIntent());
		chatType = ChatManager.getChatType(MapUtil.getString(propertyMap, "roomType"));
		propertyMap.put("type", ChatTypeEnum.GROUP.getValue());
		propertyMap.put("roomId", roomId);
		// Single chats show the add-user icon and group chats show the add-group icon. Both icons
		// open the same member-editing screen.
		if (ChatTypeEnum.SINGLE == chatType) {
			// 单人聊天
			addGroupCntact.setVisibility(View.GONE);
			addContact.setVisibility(View.VISIBLE);

		} else if (ChatTypeEnum.GROUP == chatType) {
			// 群聊
			addGroupCntact.setVisibility(View.VISIBLE);
			addContact.setVisibility(View.GONE);

		} else if (ChatTypeEnum.BUSINESS == chatType) {
			// 业务消息（客户端和服务器单向通信）
			propertyMap.put("type", ChatTypeEnum.BUSINESS.getValue());
			addGroupCntact.setVisibility(View.GONE);
			addContact.setVisibility(View.GONE);
			// Business rooms are one-way, so the list is no longer kept above the bottom bar, and
			// both the input bar and the top container are hidden to give the list the freed
			// space.
			android.widget.RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) mPullRefreshScrollView.getLayoutParams();
			params.removeRule(RelativeLayout.ABOVE);
			mPullRefreshScrollView.setLayoutParams(params);
			buttomContainer.setVisibility(View.INVISIBLE);
			findViewById(R.id.container_top).setVisibility(View.INVISIBLE);

		}
	}

	/***
	 * 请求房间信息
	 */
	private void queryRoomDetail() {
		// Posts roomId to the URL stored under api_0033, with roomInfoHandler as the callback. It
		// is called from InitRoomTask and when a ROOM-type message arrives. Any wait dialog is
		// closed before the request goes out.
		Map<String, String> paramsMap = ObjectFactory.newHashMap();
		paramsMap.put("roomId", MapUtil.getString(roomDetail, "roomId"));
		String delGroupMemberURL = (String) UrlData.getUrlData().get("api_0033");
		HttpAsyncTask task = TaskFactory.createTask(roomInfoHandler, delGroupMemberURL, paramsMap);
		dismissLoadingDialog();
		HttpController.getInstance().execute(task);
	}

	/**
	 * Merges the returned fields into roomDetail and saves them. It then sends changeGroupSuccess,
	 * which refreshGroupChat treats as TYPE_REF_ROOM to update the title and roomStatus.
	 */
	private BaseHttpHandler roomInfoHandler = new BaseHttpHandler() {
		@Override
		@SuppressWarnings("unchecked")
		protected void onMessageHandle(android.os.Message msg) {
			Map<String, String> roomInfoMap = (Map<String, String>) msg.obj;
			roomDetail.putAll(roomInfoMap);
			MapUtil.getString(roomInfoMap, "errcode");

			/** **********更新数据库*************** */
			saveRoomDetail(roomInfoMap);

			refreshGroupChat.sendEmptyMessage(changeGroupSuccess);
		}

		@Override
		protected void onExceptionHandle(android.os.Message msg) {
			super.onExceptionHandle(msg);
		}
	};

	/**
	 * 显示等待对话框
	 */
	private void showWaitDialog() {
		String isUpdateContact = getResources().getString(R.string.http_request_loading);
		mWaitDialog = new MyProgressDialog(isUpdateContact);
		showDialog(null, mWaitDialog);
	}

	/**
	 * 关闭loadingdialog
	 */
	@Override
	public void dismissLoadingDialog() {
		// Clears the field after dismissing so a second call does nothing. Exceptions from dismiss
		// are ignored.
		try {
			if (mWaitDialog != null) {
				mWaitDialog.dismiss();
				mWaitDialog = null;
			}
		} catch (Exception e) {

		}
	}

	@Override
	protected void onSaveInstanceState(android.os.Bundle outState) {
		// Saves the temporary camera file name under the key that initData reads back.
		outState.putString("picLocalPath", localTempImageFileName);
		super.onSaveInstanceState(outState);
	}

	/**
	 * 打开添加部门成员界面
	 */
	private void addGroupContacts() {
		// Passes the whole roomDetail map to EditGroupActivity; a contactSelect result closes this
		// screen.
		IntentUtil.startActivityForResult(this, EditGroupActivity.class, roomDetail, requestAddGroup);
	}

	/**
	 * @有成员
	 */
	private void atGroupContacts() {
		IntentUtil.startActivityForResult(this, AtMemberActivity.class, roomDetail, requestAtGroup);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cleared before every result so an earlier selection cannot be reused when this result
		// gives no path.
		picPath = "";
		switch (requestCode) {
		// The gallery screen returns code 8 with a list of paths. sendImageMessage(String) does
		// not notify the adapter, so the adapter is notified and the list scrolled once, after the
		// loop.
		case 6:// 图库返回
			if (resultCode == 8) {
				List<String> mList = data.getStringArrayListExtra("select_picture_list");
				for (String picPath : mList) {
					sendImageMessage(picPath);
				}
				chatAdapter.notifyDataSetChanged();
				conversationListView.setSelection(chatList.size());
			}
			break;

		case FLAG_CHOOSE_FILE:// 选择文件返回
			if (resultCode == RESULT_OK) {
				Uri uri = data.getData();
				// Resolves the picked document Uri to a file path; a null or empty path shows the
				// cannot-upload toast instead of sending.
				String filePath = GetPathFromUri4kitkat.getPath(mContext, uri);
				if (!"".equals(filePath) && filePath != null) {
					sendFileMessage(filePath);
				} else {
					String resultMsg = getString(R.string.cannot_upload_file);
					UIUtils.showToast(mContext, resultMsg);
				}
			}
			break;

		case FLAG_CHOOSE_IMG:// 图库返回
			if (resultCode != RESULT_OK || data == null)
				break;
			// 获取选中图片的路径
			Uri uri = data.getData();
			// Content Uris are resolved through the MediaStore DATA column; a Uri without an
			// authority is treated as a plain file path.
			if (!TextUtils.isEmpty(uri.getAuthority())) {
				// 查询选择图片
				Cursor cursor = getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null,
						null, null);
				// 返回 没找到选择图片
				if (null == cursor) {
					String notFoundPic = getResources().getString(R.string.not_found_pic);
					UIUtils.showToast(mContext, notFoundPic);
					return;
				}
				// 光标移动至开头 获取图片路径
				int dataIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
				// An empty cursor or a missing DATA column closes the cursor and shows the
				// not-found toast. return skips super.onActivityResult as well.
				if (!cursor.moveToFirst() || dataIndex < 0) {
					cursor.close();
					UIUtils.showToast(mContext, getResources().getString(R.string.not_found_pic));
					return;
				}
				picPath = cursor.getString(dataIndex);
				cursor.close();
			} else {
				picPath = uri.getPath();
			}
			try {
				// If the size cannot be read, imgSize keeps whatever value it had before.
				imgSize = IoUtil.getFileSizes(new File(picPath));
			} catch (Exception e) {
				e.printStackTrace();
			}
			dealResultImage();
			break;

		case FLAG_CHOOSE_PHONE:// 拍照返回
			if (resultCode == RESULT_OK) {
				// The camera was told to write to FILE_PIC_SCREENSHOT plus the stored file name,
				// so the same pair is rebuilt here to find the photo.
				File f = new File(BaseChatActivity.FILE_PIC_SCREENSHOT, localTempImageFileName);
				picPath = f.getAbsolutePath();
				dealResultImage();
			}
			break;
		case requestAddGroup:// 添加部门或多人
			if (resultCode == contactSelect) {
				finish();
			}
			break;
		case requestAtGroup:
			if (resultCode == contactSelect) {
				// A trailing space follows the name so the next typed text is separated from the
				// mention.
				String userName = data.getStringExtra("name") + " ";
				setAtMember(userName);
			}

			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 发送文件消息
	 */
	private void sendFileMessage(String filePath) {
		// The size is read in bytes and divided by 1000 with integer division. For example,
		// 2,500,000 bytes becomes 2500KB, and any file under 1000 bytes becomes 0KB.
		long fileLength = 0;
		String fileName = FileUtil.getFileName(filePath);
		String fileFormat = FileUtil.getFileExtension(filePath);
		try {
			fileLength = IoUtil.getFileSizes(new File(filePath));
			fileLength = fileLength / 1000;
		} catch (Exception e) {
			e.printStackTrace();
		}
		String fileSize = fileLength + "KB";
		String fileContent = getFileContent(filePath, fileName, fileFormat, fileSize);

		// Every outgoing message map has the same keys: room, sender fields, content, type,
		// NOT_SEND state, current time in milliseconds, a new GUID as messageId, and roomType.
		String memberId = MapUtil.getString(senderMap, "memberId");
		Map<String, Object> chatMap = ObjectFactory.newHashMap();
		chatMap.put("roomId", roomId);
		chatMap.put("senderId", memberId);
		chatMap.put("senderName", MapUtil.getString(senderMap, "name"));
		chatMap.put("senderIcon", MapUtil.getString(senderMap, "avatar"));
		chatMap.put("content", fileContent);
		chatMap.put("messageType", MessageEnum.FILE.getValue());
		chatMap.put("state", MessageState.NOT_SEND.getValue());
		chatMap.put("sentTime", System.currentTimeMillis());
		String messageId = getGuid();
		chatMap.put("messageId", messageId);
		chatMap.put("roomType", chatType.getValue());
		// Saved to the chat-type table first. The map is then appended only when its messageId is
		// not already listed, together with its audioState entry.
		saveRoomChat(chatMap);

		if (!isInChatData(chatMap)) {
			chatList.add(chatMap);
			MyLog.d("WWW==选择完文件chatList:" + chatList);
			audioState.add(0);
			chatAdapter.notifyDataSetChanged();
			conversationListView.setSelection(chatList.size());
		}
	}

	/**
	 * 发送图片消息
	 */
	private void sendImageMessage(String localPicPath) {
		// Writes a .tmp copy of the picture, decodes it and saves the bitmap back to the same
		// path. Width and height stay empty strings when decoding returns null.
		long localImgSize = 0;
		String localHeight = "";
		String localWidth = "";
		try {
			localImgSize = IoUtil.getFileSizes(new File(localPicPath));
		} catch (Exception e) {
			e.printStackTrace();
		}
		IoUtil.copyFile(localPicPath, localPicPath + ".tmp");
		Bitmap bitmap = ImageUtils.decodeFile(localPicPath);
		try {
			ImageUtils.saveMyBitmap(localPicPath, bitmap);
			if (null != bitmap) {
				localHeight = String.valueOf(bitmap.getHeight());
				localWidth = String.valueOf(bitmap.getWidth());
			}
		} catch (Exception e) {
		}

		String imageContent = getImageContent(image, localWidth, localHeight, localPicPath, localImgSize);

		String memberId = MapUtil.getString(senderMap, "memberId");
		Map<String, Object> chatMap = ObjectFactory.newHashMap();
		chatMap.put("roomId", roomId);
		chatMap.put("senderId", memberId);
		chatMap.put("senderName", MapUtil.getString(senderMap, "name"));
		chatMap.put("senderIcon", MapUtil.getString(senderMap, "avatar"));
		chatMap.put("content", imageContent);
		chatMap.put("messageType", MessageEnum.IMAGE.getValue());
		chatMap.put("state", MessageState.NOT_SEND.getValue());
		chatMap.put("sentTime", System.currentTimeMillis());
		String messageId = getGuid();
		chatMap.put("messageId", messageId);
		chatMap.put("roomType", chatType.getValue());
		saveRoomChat(chatMap);

		// Unlike the other senders, this one does not notify the adapter, because the gallery
		// result calls it once per picture and notifies once afterwards.
		if (!isInChatData(chatMap)) {
			chatList.add(chatMap);
			audioState.add(0);
		}
	}

	/**
	 * 相册/相机 数据处理
	 */
	private void dealResultImage() {
		// Same preparation as for a gallery batch, but the size is stored in the shared width and
		// height fields for sendImageMessage(). A scaled copy goes into the preview, and the
		// preview screen opens only when decoding succeeded.
		IoUtil.copyFile(picPath, picPath + ".tmp");
		Bitmap bitmap = ImageUtils.decodeFile(picPath);
		try {
			ImageUtils.saveMyBitmap(picPath, bitmap);
			if (null != bitmap) {
				height = String.valueOf(bitmap.getHeight());
				width = String.valueOf(bitmap.getWidth());
				Bitmap scalBitmap = ImageUtils.scalBitmap(displayMetrics, bitmap);
				imageSendShow.setImageBitmap(scalBitmap);
			}
			if (null != picPath && null != bitmap) {
				showImage();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * @成员 设置
	 */
	public void setAtMember(String userName) {
		// Appends the name to the current text, then moves the cursor to the end so typing
		// continues after the mention.
		String inputText = msgInput.getText().toString();
		msgInput.setText(inputText + userName);
		msgInput.setFocusable(true);
		CharSequence text = msgInput.getText();
		if (text instanceof Spannable) {
			Spannable spanText = (Spannable) text;
			Selection.setSelection(spanText, text.length());
		}
	}

	/**
	 * 设置文字语音可见性
	 */
	private void setTextVoiceVisible() {
		// When the text input is visible, switches to voice mode: the input is hidden, the record
		// button is shown, the panels are closed and the keyboard is hidden. Otherwise the text
		// input is restored.
		Drawable chatMoreStyledraw = getResources().getDrawable(R.drawable.chat_buttom_add);
		chatMoreStyle.setBackgroundDrawable(chatMoreStyledraw);
		int msgInputVisible = msgInput.getVisibility();
		if (msgInputVisible == View.VISIBLE) {// 显示为voicebtn
			msgInput.setVisibility(View.GONE);
			voiceChatTitle.setVisibility(View.VISIBLE);
			messageInputStyleLayout.setVisibility(View.VISIBLE);
			voiceRecordBtn.setVisibility(View.VISIBLE);
			talkDownBtn.setVisibility(View.VISIBLE);
			talkUpBtn.setVisibility(View.GONE);
			Drawable chatTextVoicedraw = getResources().getDrawable(R.drawable.chat_buttom_send);
			chatTextVoice.setBackgroundDrawable(chatTextVoicedraw);
			chatStyleGrid.setVisibility(View.GONE);
			emojiLayout.setVisibility(View.GONE);
			hideKeyBoard();
		} else {
			msgInput.setVisibility(View.VISIBLE);
			voiceChatTitle.setVisibility(View.GONE);
			voiceRecordBtn.setVisibility(View.GONE);
			talkDownBtn.setVisibility(View.GONE);
			messageInputStyleLayout.setVisibility(View.GONE);
			talkUpBtn.setVisibility(View.GONE);
			Drawable chatTextVoicedraw = getResources().getDrawable(R.drawable.chat_buttom_voice);
			chatTextVoice.setBackgroundDrawable(chatTextVoicedraw);
		}
	}

	/**
	 * 发送text消息
	 */
	private void sendTextMessage() {
		// Converts emoji spans to their message form before the input is cleared. The empty check
		// uses the trimmed plain text, so input made only of spaces shows a toast and is not sent.
		String mSendText = ParseEmojiMsgUtil.convertToMsg(msgInput.getText(), mContext);
		String mSendTextTrim = msgInput.getText().toString().trim();
		if ("".equals(mSendTextTrim)) {
			String sendMsgEmpty = getResources().getString(R.string.send_msg_empty);
			UIUtils.showToast(mContext, sendMsgEmpty);
			return;
		}
		// Clearing the input triggers the TextWatcher, which shows the more button again and hides
		// the send button.
		msgInput.setText("");
		String memberId = MapUtil.getString(senderMap, "memberId");
		Map<String, Object> chatMap = ObjectFactory.newHashMap();
		chatMap.put("roomId", roomId);
		chatMap.put("senderId", memberId);
		chatMap.put("senderName", MapUtil.getString(senderMap, "name"));
		chatMap.put("senderIcon", MapUtil.getString(senderMap, "avatar"));
		chatMap.put("content", mSendText);
		chatMap.put("messageType", MessageEnum.TEXT.getValue());
		chatMap.put("state", MessageState.NOT_SEND.getValue());
		chatMap.put("sentTime", System.currentTimeMillis());
		chatMap.put("messageId", getGuid());
		chatMap.put("roomType", chatType.getValue());
		saveRoomChat(chatMap);// 保存chatdb
		if (!isInChatData(chatMap)) {
			chatList.add(chatMap);
			audioState.add(0);
			chatAdapter.notifyDataSetChanged();
			conversationListView.setSelection(chatList.size());
		}
	}

	/**
	 * 发送imageshow界面的图片
	 */
	private void sendImageMessage() {
		// Uses the shared image, width, height, picPath and imgSize values that the gallery or
		// camera handling, or the TextWatcher, filled in before the preview was confirmed.
		String imageContent = getImageContent(image, width, height, picPath, imgSize);

		String memberId = MapUtil.getString(senderMap, "memberId");
		Map<String, Object> chatMap = ObjectFactory.newHashMap();
		chatMap.put("roomId", roomId);
		chatMap.put("senderId", memberId);
		chatMap.put("senderName", MapUtil.getString(senderMap, "name"));
		chatMap.put("senderIcon", MapUtil.getString(senderMap, "avatar"));
		chatMap.put("content", imageContent);
		chatMap.put("messageType", MessageEnum.IMAGE.getValue());
		chatMap.put("state", MessageState.NOT_SEND.getValue());
		chatMap.put("sentTime", System.currentTimeMillis());
		chatMap.put("messageId", getGuid());
		chatMap.put("roomType", chatType.getValue());
		saveRoomChat(chatMap);

		if (!isInChatData(chatMap)) {
			chatList.add(chatMap);
			audioState.add(0);
			chatAdapter.notifyDataSetChanged();
			conversationListView.setSelection(chatList.size());
		}
	}

	/**
	 * 发送语音
	 */
	private void sendAudioMessage() {
		// The voice fields are filled in by the record touch listener or recordHandle just before
		// this call.
		String voiceContent = getVoiceContent(voiceUrl, voiceName, voiceTime, voiceSize, voicePath);

		String memberId = MapUtil.getString(senderMap, "memberId");
		Map<String, Object> chatMap = ObjectFactory.newHashMap();
		chatMap.put("roomId", roomId);
		chatMap.put("senderId", memberId);
		chatMap.put("senderName", MapUtil.getString(senderMap, "name"));
		chatMap.put("senderIcon", MapUtil.getString(senderMap, "avatar"));
		chatMap.put("content", voiceContent);
		chatMap.put("messageType", MessageEnum.VOICE.getValue());
		chatMap.put("state", MessageState.NOT_SEND.getValue());
		chatMap.put("sentTime", System.currentTimeMillis());
		chatMap.put("messageId", getGuid());
		chatMap.put("roomType", chatType.getValue());
		saveRoomChat(chatMap);

		if (!isInChatData(chatMap)) {
			chatList.add(chatMap);
			audioState.add(0);
			chatAdapter.notifyDataSetChanged();
			conversationListView.setSelection(chatList.size());
		}
	}

	/**
	 * chatstyle 各点击事件处理
	 */
	private void chatStyleClick(int itemIndex) {
		// Grid position 0 opens the camera or gallery choice, 1 opens a file picker, and 2 appends
		// "@". In a group chat, that appended "@" makes the TextWatcher open the member picker.
		if (itemIndex == 0) {// 图片
			showChangeAvastarDialog();
		} else if (itemIndex == 1) {// 文件
			// Keeps onResume from reloading the whole list when the file picker returns.
			shouldRefresh = false;
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_GET_CONTENT);
			intent.setType("*/*");
			startActivityForResult(intent, FLAG_CHOOSE_FILE);
		} else if (itemIndex == 2) {
			// @成员
			msgInput.append("@");
			textEditSendLayout.setVisibility(View.VISIBLE);
			chatTextVoice.setBackgroundResource(R.drawable.ico_foot_talk);
			voiceRecordBtn.setVisibility(View.GONE);
		}

	}

	/**
	 * 选择图片（拍照/相册）dialog
	 */
	public void showChangeAvastarDialog() {
		ChangeAvastarDialog mChangeAvastarDialog = new ChangeAvastarDialog();
		mChangeAvastarDialog.onCallBackListener(mOnButtonClickListener);
		showDialog(null, mChangeAvastarDialog);
	}

	private ChangeAvastarDialog.OnButtonClickListener mOnButtonClickListener = new ChangeAvastarDialog.OnButtonClickListener() {
		@Override
		public void onTakePhoto() {
			// Runs only when external storage is mounted. The photo name is the current time in
			// milliseconds plus .png, stored in the static field so onActivityResult and a saved
			// state can find it. A missing camera app is ignored.
			shouldRefresh = false;
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				try {
					localTempImageFileName = String.valueOf((new Date()).getTime()) + ".png";
					File filePath = BaseChatActivity.FILE_PIC_SCREENSHOT;
					if (!filePath.exists()) {
						filePath.mkdirs();// 创建照片的存储目录
					}
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					File f = new File(filePath, localTempImageFileName);
					Uri u = Uri.fromFile(f);
					intent.putExtra("orientation", 0);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
					startActivityForResult(intent, FLAG_CHOOSE_PHONE);
				} catch (ActivityNotFoundException e) {
				}
			}
		}

		@Override
		public void onPickPhoto() {
			shouldRefresh = false;
			// The literal 6 is the request code that onActivityResult handles as a gallery batch.
			IntentUtil.startActivityForResult(ChatRoomActivity.this, PickPictureTotalActivity.class, null, 6);
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Marks this room as the one open on screen while it is visible; onPause clears it again.
		MessageManager.getInstance(mContext).setRunningRoomId(roomId);
		// Reloads everything only if the list was at the bottom and no picker or camera was just
		// closed. The flag is then reset for the next resume.
		if (listScrollState && shouldRefresh) {
			refreshChatMsg();
		}
		shouldRefresh = true;
	}

	@Override
	protected void onPause() {
		// The draft is stored in its converted emoji form under roomId, and initData puts it back
		// into the input.
		MyManager.getMyPreference().write(roomId, ParseEmojiMsgUtil.convertToMsg(msgInput.getText(), mContext));
		MessageManager.getInstance(mContext).setRunningRoomId("");
		// Voice playback started from the list is stopped when the screen leaves the foreground.
		if (chatAdapter != null && chatAdapter.isVoicePlaying()) {
			chatAdapter.stopVoicePlay();
		}
		super.onPause();
	}

	/** 刷新界面 */
	private void refreshChatMsg() {
		MyLog.d("ZZZ==refresh :");
		// The adapter is notified right after the lists are emptied, so it does not show rows that
		// are gone while the background query runs.
		tempChatList.clear();
		chatList.clear();
		audioState.clear();
		if (chatAdapter != null) {
			chatAdapter.notifyDataSetChanged();
		}
		currentSendTime = "0"; // 从最新的消息开始查询
		new InitConversationTask().execute();

	}

	/**
	 * 由其他界面intent 传值过来的room属性
	 */
	@SuppressWarnings("unchecked")
	private void initGroupData() {
		// Casts the Intent data to a string map. initChatProperty reads the same data again as
		// propertyMap.
		roomDetail = (Map<String, String>) IntentUtil.getData(getIntent());
	}

	/**
	 * 若果其他界面intent只传roomId 则需要手动从房间表中取字段
	 */
	private void initGroupDataFromDB() {
		// The room row from the database replaces roomDetail only when it is not empty. roomType
		// is set from chatType in both cases.
		Map<String, String> roomDetailFromDB = new HashMap<String, String>();
		roomDetailFromDB = mDataBase.getRoomDetail(roomId);
		if (!(roomDetailFromDB.isEmpty() || roomDetailFromDB.size() == 0)) {
			roomDetail = mDataBase.getRoomDetail(roomId);
		}
		roomDetail.put("roomType", chatType.getValue());
	}

	/**
	 * 注册部门广播
	 */
	private void registerGroupBordcast() {
		// Three actions are registered, but onReceive acts only on the GroupChatActivity action.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.android.app.ui.activity.GroupChatActivity");
		intentFilter.addAction("com.xmpp.connect.state");
		intentFilter.addAction("com.fragment.groupContact");
		registerReceiver(groupMessageReceive, intentFilter);
	}

	/**
	 * 注册单聊广播
	 */
	private void registerSingleBordcast() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.android.app.ui.activity.SingleChatActivity");
		registerReceiver(singleMessageReceive, intentFilter);
	}

	/**
	 * 注册通知广播
	 */
	private void registerNewsBordcast() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.android.app.ui.activity.NewsMessageActivity");
		registerReceiver(newsMessageReceive, intentFilter);
	}

	/**
	 * 同步未接收消息
	 * 
	 * @param roomId
	 *            房间id
	 * @param messageId
	 *            最新的一条消息id
	 */
	private void syncUnreadMessage(String roomId, String messageId) {
		// Posts the room and the newest known messageId to the URL stored under api_0037;
		// syncUnreadHandler merges the reply.
		Map<String, String> paramsMap = ObjectFactory.newHashMap();
		paramsMap.put("roomId", roomId);
		paramsMap.put("messageId", messageId);
		String messageUrl = (String) UrlData.getUrlData().get("api_0037");
		HttpAsyncTask task = TaskFactory.createTask(syncUnreadHandler, messageUrl, paramsMap);
		HttpController.getInstance().execute(task);
	}

	/**
	 * 根据chatType保存message
	 */
	private void saveRoomChat(Map<String, Object> mMap) {
		// Routes a message to the single, group or news table. A null or any other chatType saves
		// nothing.
		if (ChatTypeEnum.SINGLE == chatType) {
			mDataBase.saveSingleChat(mMap);
		} else if (ChatTypeEnum.GROUP == chatType) {
			mDataBase.saveGroupChat(mMap);
		} else if (ChatTypeEnum.BUSINESS == chatType) {
			mDataBase.saveNewsMessage(mMap);
		}
	}

	/**
	 * 根据ChatTypeEnum查询消息是否已保存
	 */
	private boolean alreadySaved(Map<String, Object> mMap) {
		// Any chatType other than SINGLE or GROUP is checked against the news table.
		boolean result = false;
		result = ChatManager.ChatTypeEnum.SINGLE == chatType ? mDataBase.alreadySavedInSingleChat(mMap) : ChatManager.ChatTypeEnum.GROUP == chatType ? mDataBase
				.alreadySavedInGroupChat(mMap) : mDataBase.alreadySavedInNews(mMap);
		return result;
	}

	/**
	 * 消息是否已经接收
	 */
	private boolean isInChatData(Map<String, Object> receiveMap) {
		// Linear scan of chatList by messageId. A listed message with an empty id never counts as
		// a match, so each check costs one pass over the list.
		boolean result = false;
		String msgGuid;
		String receiveGuid;
		for (Map<String, Object> map : chatList) {
			msgGuid = MapUtil.getString(map, "messageId");
			receiveGuid = MapUtil.getString(receiveMap, "messageId");
			if (!"".equals(msgGuid) && msgGuid.equals(receiveGuid)) {
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * 展示showimage界面,并隐藏部分
	 */
	private void showImage() {
		// The preview covers the screen: the header, the input bar and the list are hidden while
		// it slides in.
		imageBackBtn.setEnabled(true);
		imageSendBtn.setEnabled(true);
		Animation animationout = AnimationUtils.loadAnimation(this, android.R.anim.slide_in_left);
		showImageLayout.setVisibility(View.VISIBLE);
		showImageLayout.setAnimation(animationout);

		groupChatTop.setVisibility(View.GONE);
		buttomContainer.setVisibility(View.GONE);
		mPullRefreshScrollView.setVisibility(View.GONE);

	}

	/**
	 * 隐藏showimage界面,显示被部分隐藏的
	 */
	private void hideImage() {
		// The preview buttons are disabled so a second tap during the slide-out animation has no
		// effect.
		imageBackBtn.setEnabled(false);
		imageSendBtn.setEnabled(false);
		groupChatTop.setVisibility(View.VISIBLE);
		buttomContainer.setVisibility(View.VISIBLE);
		mPullRefreshScrollView.setVisibility(View.VISIBLE);

		Animation animationin = AnimationUtils.loadAnimation(this, android.R.anim.slide_out_right);
		showImageLayout.setVisibility(View.GONE);
		showImageLayout.setAnimation(animationin);
	}

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> listView, View mView, int position, long arg3) {
			// Only the more grid uses this listener; both panels close before the chosen action
			// runs.
			switch (listView.getId()) {
			case R.id.chat_style_grid:
				chatStyleGrid.setVisibility(View.GONE);
				emojiLayout.setVisibility(View.GONE);
				chatStyleClick(position);
				break;

			default:
				break;
			}
		}

	};

	private View.OnClickListener onclickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.icon_emoji:
				// The emoji button toggles the emoji panel. When opening it, the text input is
				// shown and the voice controls are hidden.
				hideKeyBoard();
				if (mFaceHelper == null) {
					mFaceHelper = new SelectFaceHelper(mContext, emojiLayout);
					mFaceHelper.setFaceOpreateListener(mOnFaceOprateListener);
				}
				if (emojiLayout.getVisibility() == View.VISIBLE) {
					emojiLayout.setVisibility(View.GONE);
				} else {
					messageInputStyleLayout.setVisibility(View.GONE);
					emojiLayout.setVisibility(View.VISIBLE);
					msgInput.setVisibility(View.VISIBLE);
					talkDownBtn.setVisibility(View.GONE);
					talkUpBtn.setVisibility(View.GONE);
				}
				break;
			case R.id.btn_send_msg: // 发送text消息
				chatStyleGrid.setVisibility(View.GONE);
				sendTextMessage();
				break;
			case R.id.back_layout:
				hideKeyBoard();
				finish();
				break;
			case R.id.chat_text_voice:
				setTextVoiceVisible();
				break;
			case R.id.chat_more_style:// 扩展框
				// Puts the text input back if voice mode hid it. It then opens the grid only when
				// both the grid and the emoji panel are hidden; otherwise it closes both and
				// restores the add icon.
				Drawable chatTextVoicedraw = getResources().getDrawable(R.drawable.chat_buttom_voice);
				chatTextVoice.setBackgroundDrawable(chatTextVoicedraw);

				int msgInputVisible = msgInput.getVisibility();
				talkUpBtn.setVisibility(View.GONE);
				talkDownBtn.setVisibility(View.GONE);
				voiceChatTitle.setVisibility(View.GONE);

				if (msgInputVisible == View.GONE) {// 显示
					msgInput.setVisibility(View.VISIBLE);
					voiceRecordBtn.setVisibility(View.GONE);
				}

				int visibily = chatStyleGrid.getVisibility();
				if (visibily == View.GONE && emojiLayout.getVisibility() == View.GONE) {
					chatStyleGrid.setVisibility(View.VISIBLE);
					messageInputStyleLayout.setVisibility(View.VISIBLE);
					voiceRecordBtn.setVisibility(View.GONE);

					Drawable chatMoreStyledraw = getResources().getDrawable(R.drawable.chat_buttom_send);
					chatMoreStyle.setBackgroundDrawable(chatMoreStyledraw);
				} else {
					chatStyleGrid.setVisibility(View.GONE);
					emojiLayout.setVisibility(View.GONE);
					messageInputStyleLayout.setVisibility(View.GONE);
					Drawable chatMoreStyledraw = getResources().getDrawable(R.drawable.chat_buttom_add);
					chatMoreStyle.setBackgroundDrawable(chatMoreStyledraw);
				}
				hideKeyBoard();
				break;
			case R.id.add_group_contact:
				// Both header icons open the same member editor, and neither does anything while
				// roomStatus equals ROOM_NOTAVAILABLE.
				if (!RoomState.ROOM_NOTAVAILABLE.getValue().equals(roomStatus)) {
					chatStyleGrid.setVisibility(View.GONE);
					emojiLayout.setVisibility(View.GONE);
					addGroupContacts();
				}
				break;
			case R.id.add_user:
				if (!RoomState.ROOM_NOTAVAILABLE.getValue().equals(roomStatus)) {
					chatStyleGrid.setVisibility(View.GONE);
					emojiLayout.setVisibility(View.GONE);
					addGroupContacts();
				}
				break;
			// The two talk buttons swap the voice record controls with a single button that brings
			// them back.
			case R.id.talk_bottom_down_btn:
				voiceChatTitle.setVisibility(View.GONE);
				voiceRecordBtn.setVisibility(View.GONE);
				talkDownBtn.setVisibility(View.GONE);
				talkUpBtn.setVisibility(View.VISIBLE);
				break;
			case R.id.talk_bottom_up_btn:
				voiceChatTitle.setVisibility(View.VISIBLE);
				voiceRecordBtn.setVisibility(View.VISIBLE);
				talkDownBtn.setVisibility(View.VISIBLE);
				talkUpBtn.setVisibility(View.GONE);
				break;
			// showimage界面返回
			case R.id.show_image_back:
				hideImage();
				chatStyleGrid.setVisibility(View.GONE);
				emojiLayout.setVisibility(View.GONE);
				break;
			// Confirms the previewed picture: the preview closes and the message is built from the
			// shared image fields.
			case R.id.show_image_send:
				hideImage();
				sendImageMessage();
				chatStyleGrid.setVisibility(View.GONE);
				emojiLayout.setVisibility(View.GONE);
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Unregisters the one receiver that initData registered for this chatType. Other chat
		// types registered none.
		super.onDestroy();
		if (ChatTypeEnum.SINGLE == chatType) {
			unregisterReceiver(singleMessageReceive);
		} else if (ChatTypeEnum.GROUP == chatType) {
			unregisterReceiver(groupMessageReceive);
		} else if (ChatTypeEnum.BUSINESS == chatType) {
			unregisterReceiver(newsMessageReceive);
		}
	}

	/**
	 * 单聊/部门/通知 广播接收器 实时监听并接收online消息
	 */
	BroadcastReceiver groupMessageReceive = new BroadcastReceiver() {
		@Override
		@SuppressWarnings("unchecked")
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Each broadcast carries the message as JSON in the Msg extra; only messages for this
			// roomId are acted on.
			if ("com.android.app.ui.activity.GroupChatActivity".equals(action)) {
				/* 获取message */
				String messageItem = intent.getStringExtra("Msg");
				Map<String, Object> receiveMap = JSON.parseObject(messageItem, Map.class);
				String messageRoomId = MapUtil.getString(receiveMap, "roomId");
				String messageId = MapUtil.getString(receiveMap, "messageId");
				if (roomId.equals(messageRoomId)) {
					// Instead of adding the broadcast message directly, the server is asked for
					// everything after that messageId, and syncUnreadHandler de-duplicates and
					// adds the results.
					syncUnreadMessage(roomId, messageId); // 请求数据

					// A ROOM-type message also triggers a new room-detail request, so the title
					// and status are refreshed.
					if (MessageEnum.ROOM.getValue().equals(MapUtil.getString(receiveMap, "messageType"))) {
						queryRoomDetail();
					}

				}

			}

		}
	};

	/**
	 * Same flow as the group receiver for the single-chat action, without the room-detail request.
	 */
	BroadcastReceiver singleMessageReceive = new BroadcastReceiver() {
		@Override
		@SuppressWarnings("unchecked")
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.android.app.ui.activity.SingleChatActivity".equals(action)) {
				/* 获取message */
				String messageItem = intent.getStringExtra("Msg");
				Map<String, Object> receiveMap = JSON.parseObject(messageItem, Map.class);
				String messageRoomId = MapUtil.getString(receiveMap, "roomId");
				String messageId = MapUtil.getString(receiveMap, "messageId");
				if (roomId.equals(messageRoomId)) {
					syncUnreadMessage(roomId, messageId); // 请求数据
				}

			}

		}
	};

	/**
	 * Same flow for the business-message action.
	 */
	BroadcastReceiver newsMessageReceive = new BroadcastReceiver() {
		@Override
		@SuppressWarnings("unchecked")
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.android.app.ui.activity.NewsMessageActivity".equals(action)) {
				String messageItem = intent.getStringExtra("Msg");
				Map<String, Object> receiveMap = JSON.parseObject(messageItem, Map.class);
				String messageRoomId = MapUtil.getString(receiveMap, "roomId");
				String messageId = MapUtil.getString(receiveMap, "messageId");
				if (roomId.equals(messageRoomId)) {
					syncUnreadMessage(roomId, messageId); // 请求数据
				}

			}

		}
	};
	/**
	 * Acts only when errcode is "0". Each returned message not already listed is marked
	 * SEND_SUCCESS, stamped with this room and type, saved and appended. The adapter is created if
	 * none exists yet; otherwise the list scrolls to the end only when it was already at the
	 * bottom.
	 */
	private BaseHttpHandler syncUnreadHandler = new BaseHttpHandler() {

		@SuppressWarnings("unchecked")
		public void onMessageHandle(android.os.Message msg) {

			Map<String, Object> messageMap = (Map<String, Object>) msg.obj;
			String resultCode = MapUtil.getString(messageMap, "errcode");
			if ("0".equals(resultCode)) {
				List<Map<String, Object>> syncListData = MapUtil.getList(messageMap, "messages");
				for (Map<String, Object> mMap : syncListData) {
					if (!isInChatData(mMap)) {
						mMap.put("state", MessageState.SEND_SUCCESS.getValue());
						mMap.put("roomId", roomId);
						mMap.put("roomType", chatType.getValue());
						saveRoomChat(mMap);
						chatList.add(mMap);
						audioState.add(0);
					}
				}

				if (chatAdapter == null) {
					chatAdapter = new ChatAdapter(mContext, chatList, propertyMap);
					conversationListView.setSelector(android.R.color.transparent);
					conversationListView.setAdapter(chatAdapter);
				} else {
					chatAdapter.notifyDataSetChanged();
					if (listScrollState) {
						conversationListView.setSelection(chatList.size());
					}

				}

			}
		}
	};

	private class InitConversationTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			// 删除180天以前的聊天记录
			long olderSendTime = System.currentTimeMillis() - 180 * 24 * 3600 * 1000L;
			// olderSendTime is now minus 180 * 24 * 3600 * 1000L = 15,552,000,000 ms; the L makes
			// the multiplication long. Business rooms skip the delete and only read.
			if (ChatTypeEnum.SINGLE == chatType) {
				mDataBase.delOlderChatData(roomId, String.valueOf(olderSendTime));
				// Reads up to currentPageIndex * REFRESHCOUNT rows, relative to currentSendTime,
				// from the table for this chat type.
				tempChatList = mDataBase.queryChats(roomId, currentSendTime, currentPageIndex * REFRESHCOUNT);
			} else if (ChatTypeEnum.GROUP == chatType) {
				MyDataBase.getInstance(mContext).delOlderGroupChatData(roomId, String.valueOf(olderSendTime));
				tempChatList = MyDataBase.getInstance(mContext).queryGroupChats(roomId, currentSendTime, currentPageIndex * REFRESHCOUNT);
			} else if (ChatTypeEnum.BUSINESS == chatType) {
				tempChatList = MyDataBase.getInstance(mContext).queryNewsMessage(roomId, currentSendTime, currentPageIndex * REFRESHCOUNT);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Each row not already listed is inserted at index 0, so the last row in tempChatList
			// ends up first. currentSendTime then takes the sentTime of the row now at the top.
			for (Map<String, Object> chatMap : tempChatList) {
				if (!isInChatData(chatMap)) {
					chatList.add(0, chatMap);
					audioState.add(0, 0);
				}
			}

			int chatSize = chatList.size();
			if (chatSize > 0) {
				Map<String, Object> currentMap = chatList.get(0);
				currentSendTime = MapUtil.getString(currentMap, "sentTime");
			}
			refreshGroupChat.sendEmptyMessage(TYPE_CHAT_REF);
		}
	}

	private class InitRoomTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			// Runs off the UI thread: it marks the room read and stores its name, and when online
			// it queues the room-detail request.
			mDataBase.updateAllChatRead(roomId);
			// 保存房间的名称
			String roomName = MapUtil.getString(roomDetail, "name");
			mDataBase.updateRoomName(roomName, roomId);
			if (NetworkUtil.isConnected(mContext)) {
				queryRoomDetail();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

		}
	}

	/**
	 * Saves a server batch in the background after marking each map SEND_SUCCESS and setting
	 * roomId and roomType. The same map objects are also added to chatList by getRecentHandler.
	 */
	private class SaveMessageListTask extends AsyncTask<Void, Void, Void> {
		private List<Map<String, Object>> msgList;

		public SaveMessageListTask(List<Map<String, Object>> msgList) {
			this.msgList = msgList;
		}

		@Override
		protected Void doInBackground(Void... params) {
			for (Map<String, Object> mMap : msgList) {
				mMap.put("state", MessageState.SEND_SUCCESS.getValue());
				mMap.put("roomId", roomId);
				mMap.put("roomType", chatType.getValue());
				saveRoomChat(mMap);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler refreshGroupChat = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case TYPE_CHAT_REF:
				propertyMap.put("audioState", audioState);
				propertyMap.put("fileDowloadState", fileDownloadState);
				chatAdapter = new ChatAdapter(mContext, chatList, propertyMap);
				conversationListView.setSelector(android.R.color.transparent);
				conversationListView.setAdapter(chatAdapter);
				if (listScrollState) {
					conversationListView.setSelection(chatList.size());
				}

				initGroupDataFromDB();
				String currentRoomName = MapUtil.getString(roomDetail, "name");
				if (currentRoomName != null && !"".equals(currentRoomName)) {
					groupChatTitle.setText(currentRoomName);
				}
				getRecentMsg();

				break;
			case TYPE_REF_MORE:

				try {
					// Exceptions are ignored, for example when no adapter exists yet.
					chatAdapter.notifyDataSetChanged();
					conversationListView.setSelection(chatList.size());
				} catch (Exception e) {
				}
				mPullRefreshScrollView.onRefreshComplete();
				// Selecting position tempChatList.size() keeps the view near the row that was at
				// the top before the older batch was inserted. For example, after 20 new rows,
				// position 20 is the previous first row.
				conversationListView.setSelection(tempChatList.size());
				break;
			case TYPE_REF_ROOM:
				String roomName = MapUtil.getString(roomDetail, "name");
				if (roomName != null && !"".equals(roomName)) {
					groupChatTitle.setText(roomName);
				}

				// roomStatus comes from the updated roomDetail, so the add-member buttons follow
				// the server's room state.
				roomStatus = MapUtil.getString(roomDetail, "status");
				break;

			default:
				break;
			}
		}

	};

	/**
	 * 选中的本地图片
	 */
	public static List<String> selectLocalPicture;

	/**
	 * Press to record, release to send. ACTION_DOWN starts recording only when RECODE_STATE is not
	 * 1, creating an .amr file named after the current time and starting the timer thread with
	 * recordHandle. Moving above cancelHeight switches the dialog to its cancel view. Release or
	 * cancel stops recording: under 1 second shows a toast and resets the state to 0, a release
	 * above cancelHeight discards, and a file of size 0 shows the permission toast.
	 */
	private View.OnTouchListener voiceRecordOnTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(final View v, MotionEvent event) {
			int y1;
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// 1: 录音中
				if (RECODE_STATE != 1) {
					startTime = String.valueOf(System.currentTimeMillis());
					voicePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Government/voice/" + startTime + ".amr";
					File path = new File(voicePath);
					try {
						path.createNewFile();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
					audioRecorder = new AudioRecorder(startTime);
					RECODE_STATE = 1;
					showVoiceDialog();
					try {
						audioRecorder.start();
					} catch (IOException e) {
						e.printStackTrace();

					}
					startRecordThread(recordHandle);
				}
				break;

			case MotionEvent.ACTION_MOVE:
				y1 = (int) event.getRawY();
				// Raw Y grows downward, so a small value means the finger has moved toward the
				// top. For example, with cancelHeight 1260, Y 900 shows cancel.
				if (y1 <= cancelHeight) {
					voiceDialog.showCancel();
				} else {
					voiceDialog.showSound();
				}
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				if (RECODE_STATE == 1) {
					// 2: 录音完成
					RECODE_STATE = 2;
					voiceDialog.dismiss();
					try {
						audioRecorder.stop();
						voiceValue = 0.0;
					} catch (IOException e) {
						e.printStackTrace();
					}

					if (recodeTime < 1) {
						recordToShotToast();
						RECODE_STATE = 0;
						break;
					}

					y1 = (int) event.getRawY();
					if (y1 <= cancelHeight) {
						// 取消发送
					} else {
						voiceTime = String.valueOf((int) recodeTime);
						String memberId = MapUtil.getString(senderMap, "memberId");
						try {
							voiceSize = IoUtil.getFileSizes(new File(voicePath));
							// voiceName combines this user's memberId and the start time, matching
							// the file name used for the recording.
							voiceName = memberId + "_" + startTime;
						} catch (Exception e) {
							e.printStackTrace();
						}
						if (voiceSize == 0) {
							String voicePermitDeny = getResources().getString(R.string.voice_permit_deny);
							UIUtils.showToast(mContext, voicePermitDeny);
						} else {
							sendAudioMessage();
						}
					}
				}
				break;
			default:
				break;
			}
			// Consuming every event keeps the button receiving MOVE and UP for the whole gesture.
			return true;
		}
	};

	/**
	 * Handles message 0 from the recording thread: when still recording, it stops the recorder,
	 * closes the dialog, fills in the voice fields and sends. There is no cancel-height check on
	 * this path.
	 */
	private Handler recordHandle = new Handler() {
		@SuppressLint("ResourceAsColor")
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				if (RECODE_STATE == 1) {
					RECODE_STATE = 2;
					voiceDialog.dismiss();
					try {
						audioRecorder.stop();
						voiceValue = 0.0;
					} catch (IOException e) {
						e.printStackTrace();
					}

					if (recodeTime < 1) {
						recordToShotToast();
						RECODE_STATE = 0;
					}

					voiceTime = String.valueOf((int) recodeTime);
					String memberId = MapUtil.getString(senderMap, "memberId");
					try {
						voiceSize = IoUtil.getFileSizes(new File(voicePath));
						voiceName = memberId + "_" + startTime;
					} catch (Exception e) {
						e.printStackTrace();
					}
					sendAudioMessage();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 输入框文字变化监听
	 */
	private TextWatcher inputTextWatcher = new TextWatcher() {

		// beforeText keeps the text as it was before the change, for the "@" test and for rolling
		// back. preHasValue stops the buttons being set again on every keystroke.
		String beforeText = "";
		boolean isimage = false;
		private boolean preHasValue = false;

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

			// Non-empty text shows the send button in place of the more button; empty text shows
			// the more button again.
			if (!"".equals(msgInput.getText().toString())) {
				if (!preHasValue) {
					chatMoreStyle.setVisibility(View.GONE);
					sendMsg.setVisibility(View.VISIBLE);
					preHasValue = true;
				}
			} else {
				chatMoreStyle.setVisibility(View.VISIBLE);
				sendMsg.setVisibility(View.GONE);
				preHasValue = false;
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			beforeText = s.toString();
		}

		@Override
		@SuppressWarnings("unchecked")
		public void afterTextChanged(Editable et) {
			// A single line gets a fixed height of 35 dp, rounded by adding 0.5 (density 3 gives
			// 105 px). More lines let the input wrap its content.
			if (msgInput.getLineCount() == 1) {
				msgInput.setLayoutParams(new android.widget.RelativeLayout.LayoutParams(
						android.widget.RelativeLayout.LayoutParams.MATCH_PARENT, (int) (35 * mContext.getResources().getDisplayMetrics().density + 0.5f)));
			} else {
				msgInput.setLayoutParams(new android.widget.RelativeLayout.LayoutParams(android.widget.RelativeLayout.LayoutParams.MATCH_PARENT,
						android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT));
			}

			// True only when the change added one "@" at the end. For example, hi becoming hi@
			// opens the member picker in a group chat.
			if ((beforeText + "@").equals(et.toString())) {
				if (ChatTypeEnum.GROUP == chatType) {
					// 群聊标志
					atGroupContacts();
				}
			} else {
				// Looks at the first {...} block in the text. If it has height, width and
				// picLocalPath with non-empty width and height, its values go into the shared
				// image fields and the previous text is put back, so the JSON is not left in the
				// input.
				String reg = "\\{.*?\\}";
				Pattern pattern = Pattern.compile(reg);
				Matcher matcher = pattern.matcher(et);
				List<String> list = new LinkedList<String>();
				while (matcher.find()) {
					list.add(matcher.group());
				}

				if (list.size() != 0) {
					String content = list.get(0).toString();
					Map<String, Object> contentMap;
					if (content.indexOf("height") != -1 && content.indexOf("width") != -1 && content.indexOf("picLocalPath") != -1) {
						contentMap = JSON.parseObject(content, Map.class);
						width = MapUtil.getString(contentMap, "width");
						height = MapUtil.getString(contentMap, "height");
						picPath = StringUtil.getContent(contentMap, "picLocalPath");
						if (!"".equals(width) && !"".equals(height)) {
							image = MapUtil.getString(contentMap, "url");
							isimage = true;
						}
					} else if (!content.contains("duration")) {
						isimage = false;
					}
					if (isimage) {
						msgInput.setText(beforeText);
						isimage = false;
					}
				}
			}
		}

	};

	/**
	 * 加载更多聊天内容
	 */
	private void getMoreView() {
		new AsyncTask<Void, Void, Integer>() {
			@Override
			protected Integer doInBackground(Void... params) {
				// Without a network, more rows are read from the table of the current chatType,
				// and REFRESHCOUNT (20) older rows are fetched.
				if (tempChatList.size() > 0) {
					tempChatList.clear();
					tempChatList = new ArrayList<Map<String, Object>>();
				}
				// Nothing is read while the list is empty. Otherwise the oldest shown message's
				// sentTime is the anchor for the next 20 rows.
				if (chatList.size() > 0) {
					currentSendTime = MapUtil.getString(chatList.get(0), "sentTime");
					if (ChatTypeEnum.SINGLE == chatType) {
						tempChatList = mDataBase.queryChats(roomId, currentSendTime, REFRESHCOUNT);
					} else if (ChatTypeEnum.GROUP == chatType) {
						tempChatList = MyDataBase.getInstance(mContext).queryGroupChats(roomId, currentSendTime, REFRESHCOUNT);
					} else if (ChatTypeEnum.BUSINESS == chatType) {
						tempChatList = MyDataBase.getInstance(mContext).queryNewsMessage(roomId, currentSendTime, REFRESHCOUNT);
					}
					return tempChatList.size();
				}
				return 0;
			}

			@Override
			protected void onPostExecute(Integer result) {
				if (result > 0) {
					// Raising the page index makes a later full reload in InitConversationTask
					// read enough rows to include this batch, for example 60 rows after two extra
					// loads.
					currentPageIndex++;
					for (Map<String, Object> chatMap : tempChatList) {
						if (!isInChatData(chatMap)) {
							chatList.add(0, chatMap);
							audioState.add(0, 0);
						}
					}
					int chatSize = chatList.size();
					if (chatSize > 0) {
						Map<String, Object> currentMap = chatList.get(0);
						currentSendTime = MapUtil.getString(currentMap, "sentTime");
					}
				}
				// TYPE_REF_MORE is sent even when no rows were found, so the pull-to-refresh
				// spinner always stops.
				refreshGroupChat.sendEmptyMessage(TYPE_REF_MORE);
			}
		}.execute();
	}

	/**
	 * 请求更多历史聊天记录
	 */
	private void queryHistoryMessage() {
		Map<String, String> paramsMap = ObjectFactory.newHashMap();
		String messageId = "";
		// The oldest shown messageId anchors the request; with an empty list it is sent as an
		// empty string. The URL is the one stored under api_0021.
		if (!chatList.isEmpty()) {
			messageId = MapUtil.getString(chatList.get(0), "messageId");
		}

		paramsMap.put("roomId", roomId);
		paramsMap.put("messageId", messageId);

		HttpAsyncTask task = TaskFactory.createTask(messageHandler, MapUtil.getString(UrlData.getUrlData(), "api_0021"), paramsMap);
		HttpController.getInstance().execute(task);
	}

	/**
	 * 更新历史聊天记录 刷新
	 */
	private void refreshHistory() {

		// Each fetched row not already listed goes to index 0, and currentSendTime moves to the
		// new oldest row.
		for (Map<String, Object> chatMap : tempChatList) {
			if (!isInChatData(chatMap)) {
				chatList.add(0, chatMap);
				audioState.add(0, 0);
			}
		}
		int chatSize = chatList.size();
		if (chatSize > 0) {
			Map<String, Object> currentMap = chatList.get(0);
			currentSendTime = MapUtil.getString(currentMap, "sentTime");
		}
		refreshGroupChat.sendEmptyMessage(TYPE_REF_MORE);
	}

	/**
	 * 获取最近的消息
	 */
	private void getRecentMsg() {
		// Requests the room's newest messages from the URL stored under api_0020, with
		// getRecentHandler as the callback.
		Map<String, String> paramsMap = ObjectFactory.newHashMap();
		paramsMap.put("roomId", roomId);

		HttpAsyncTask task = TaskFactory.createTask(getRecentHandler, MapUtil.getString(UrlData.getUrlData(), "api_0020"), paramsMap);
		HttpController.getInstance().execute(task);
	}

	private BaseHttpHandler getRecentHandler = new BaseHttpHandler() {

		@SuppressWarnings("unchecked")
		public void onMessageHandle(android.os.Message msg) {

			Map<String, Object> messageMap = (Map<String, Object>) msg.obj;
			List<Map<String, Object>> msgListData = MapUtil.getList(messageMap, "messages");
			MyLog.d("ZZZ==refresh recent:" + msgListData);
			// No errcode check is made here: an empty or missing message list ends the handler,
			// and otherwise the whole batch is saved in the background.
			if (msgListData.isEmpty() || msgListData.size() == 0) {
				return;
			}
			new SaveMessageListTask(msgListData).execute();

			for (Map<String, Object> mMap : msgListData) {
				if (!isInChatData(mMap)) {
					mMap.put("state", MessageState.SEND_SUCCESS.getValue());
					mMap.put("roomId", roomId);
					// Rows added here are stamped with the GROUP value for roomType whatever this
					// room's chatType is; only messages not already listed are appended.
					mMap.put("roomType", ChatTypeEnum.GROUP.getValue());
					chatList.add(mMap);
					audioState.add(0);
				}
			}
			// A first result creates the adapter and always scrolls to the end; later results
			// scroll only when the list was at the bottom.
			if (chatAdapter == null) {
				chatAdapter = new ChatAdapter(mContext, chatList, propertyMap);
				conversationListView.setSelector(android.R.color.transparent);
				conversationListView.setAdapter(chatAdapter);
				chatAdapter.notifyDataSetChanged();
				conversationListView.setSelection(chatList.size());
			} else {
				chatAdapter.notifyDataSetChanged();
				if (listScrollState) {
					conversationListView.setSelection(chatList.size());
				}

			}

		}
	};

	private BaseHttpHandler messageHandler = new BaseHttpHandler() {
		@SuppressWarnings("unchecked")
		public void onMessageHandle(android.os.Message msg) {

			Map<String, Object> messageMap = (Map<String, Object>) msg.obj;
			String errorCode = MapUtil.getString(messageMap, "errcode");
			// On errcode "0" every returned message is saved and put at the front of tempChatList,
			// then refreshHistory puts each at the front of chatList. The two reversals keep
			// server order: a, b, c becomes c, b, a in tempChatList and a, b, c at the top of
			// chatList.
			if ("0".equals(errorCode)) {
				List<Map<String, Object>> syncListData = MapUtil.getList(messageMap, "messages");
				tempChatList.clear();
				for (Map<String, Object> mMap : syncListData) {
					// 插入数据库
					mMap.put("state", MessageState.SEND_SUCCESS.getValue());
					mMap.put("roomId", roomId);
					mMap.put("roomType", chatType.getValue());
					saveRoomChat(mMap);
					tempChatList.add(0, mMap);
				}
				refreshHistory();
			}
		}
	};

	/**
	 * 弹出的发送图片render
	 */
	private RelativeLayout dialogSendImage;

	/**
	 * Shows the send-image overlay sized from height and width. An empty url shows the local
	 * picPath bitmap or a default image; otherwise the image is loaded from the url. If no async
	 * image manager exists, the method returns before the buttons get their listeners.
	 */
	private void showImageDialog(String url, int height, int width) {
		dialogSendImage = (RelativeLayout) findViewById(R.id.group_chat_sendimage);
		ImageView sendimage_msg = (ImageView) findViewById(R.id.sendimage_msg);
		Button nosub_button = (Button) findViewById(R.id.nosub_button);
		Button sub_button = (Button) findViewById(R.id.sub_button);
		ImageUtils.setImage(displayMetrics, height, width, sendimage_msg, sendimage_msg);
		dialogSendImage.setVisibility(View.VISIBLE);
		if (url.equals("")) {
			Bitmap bmp = ImageUtils.decodeFile(picPath);
			if (null == bmp) {
				sendimage_msg.setImageDrawable(getResources().getDrawable(R.drawable.img_default));
			} else {
				sendimage_msg.setImageBitmap(bmp);
			}
		} else {
			if (MyManager.getAsyncImageManager() == null) {
				return;
			}
			MyManager.getAsyncImageManager().loadImage(url, sendimage_msg);
		}

		nosub_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialogSendImage.setVisibility(View.GONE);
			}
		});
		sub_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialogSendImage.setVisibility(View.GONE);
				// Confirming hides the overlay and sends from the shared image fields, not from
				// the url argument.
				sendImageMessage();
			}
		});
	}

	/**
	 * Collects the url field from the JSON content of each image message, in list order, oldest
	 * first.
	 */
	@SuppressWarnings("unchecked")
	public List<String> getImageUrls() {
		List<String> imgUrls = ObjectFactory.newLinkedList();
		String strImage = MessageEnum.IMAGE.getValue();
		for (Map<String, Object> mMessageMap : chatList) {
			if (strImage.equals(MapUtil.getString(mMessageMap, "messageType"))) {
				String strContent = MapUtil.getString(mMessageMap, "content");
				String image = MapUtil.getString(JSON.parseObject(strContent, Map.class), "url");
				imgUrls.add(image);
			}
		}
		return imgUrls;
	}
}

package com.android.app.ui.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.app.db.GlobalDB;
import com.android.app.db.MyDataBase;
import com.android.app.event.BasicProtocol;
import com.android.app.global.UrlData;
import com.android.app.manager.ChatManager;
import com.android.app.manager.MessageManager;
import com.android.app.ui.activity.ChatRoomActivity;
import com.android.app.ui.activity.CreateGroupChatActivity;
import com.android.app.ui.activity.HomeActivity;
import com.android.app.ui.activity.webview.MyWebViewActivity;
import com.android.app.ui.adapter.MessageAdapter;
import com.android.app.ui.popwindow.AddChatPopWindow;
import com.android.app.ui.view.ListViewCompat;
import com.android.app.ui.view.SlideView;
import com.android.app.zxing.activity.CaptureActivity;
import com.android.common.http.HttpController;
import com.android.common.http.TaskFactory;
import com.android.common.http.task.HttpAsyncTask;
import com.android.custom.http.BaseHttpHandler;
import com.android.framework.util.IntentUtil;
import com.android.util.MapUtil;
import com.android.util.MyLog;
import com.android.util.ObjectFactory;
import com.android.util.UIUtils;
import com.baidu.mobstat.StatService;
import com.jalravel.umsapp.aphone.appid98.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 消息Fragment
 */
public class MsgChatFragment extends MyBaseFragment {

	private MyDataBase mDataBase;
	private Context mContext;
	private ListViewCompat messageListView;
	private RelativeLayout titleLayout;
	private MessageAdapter messageAdapter;
	private List<Map<String, String>> messageListData;
	private String viewString;
	private RelativeLayout messageBoxSelect;
	private Map<String, String> protocolParam;

	private boolean isRequestNextpageFinish = true;

	private AddChatPopWindow addChatPopWindow;
	private ImageView msgOperatorBtn;
	private View popBackGroud;
	private ImageView corporationLogo;

	private final int TYPE_MESSAGE_REF = 1; // 消息列表刷新
	private final int TYPE_MESSAGE_DEL_REF = 2;
	private Map<String, String> unReadMap = ObjectFactory.newHashMap();
	private String unReadCount = "";

	private final static int SCANNIN_GREQUEST_CODE = 3; // 扫描二维码

	@Override
	public int getRootViewId() {
		return R.layout.f_message_chat_layout;
	}

	@Override
	public void initView(View rootView, Bundle savedInstanceState) {
		mContext = getActivity();
		mDataBase = MyDataBase.getInstance(mContext);
		messageListView = (ListViewCompat) rootView
				.findViewById(R.id.message_list);
		titleLayout = (RelativeLayout) rootView
				.findViewById(R.id.main_ll_boxtop_contacts);
		corporationLogo = (ImageView) rootView
				.findViewById(R.id.corporation_logo);
		messageBoxSelect = (RelativeLayout) rootView
				.findViewById(R.id.message_ll_boxselect);
		messageListView.setOnItemClickListener(onItemClickListener);

		msgOperatorBtn = (ImageView) rootView
				.findViewById(R.id.add_group_contact);
		msgOperatorBtn.setOnClickListener(onClickListener);
		ImageView addPlusBtn = (ImageView) rootView
				.findViewById(R.id.corporation_logo);
		addPlusBtn.setOnClickListener(onClickListener);

		addChatPopWindow = new AddChatPopWindow(mContext, addChatHandler);
		// 注册监听器
		popBackGroud = rootView.findViewById(R.id.popwindow_background);
		addChatPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				popBackGroud.setVisibility(View.GONE);
			}
		});

		messageListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_IDLE) {
					if (view.getLastVisiblePosition() == view.getCount() - 1) {
						// 判断是否到底部了
						if (!isSlideViewOn() && isRequestNextpageFinish) {
							isRequestNextpageFinish = false;
							requestNextpageMessage();
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});

		setBackColor(mContext,
				(RelativeLayout) rootView
						.findViewById(R.id.main_ll_boxtop_contacts),
				(TextView) rootView.findViewById(R.id.message_title));

	}

	@Override
	public void initData(Bundle savedInstanceState) {
		viewString = getArguments().getString("url");

		BasicProtocol protocol = new BasicProtocol(viewString);
		protocolParam = protocol.getParams();

		boolean noTitle = MapUtil.getBoolean(protocolParam, "noHeader");
		boolean noFooter = MapUtil.getBoolean(protocolParam, "noFooter");

		setTitleLayoutVisible(titleLayout, noTitle);
		((HomeActivity) mContext).setRadiogroupVisible(noFooter);

		messageListData = ObjectFactory.newArrayList();
		registerMethod();
		initCorpLogo(corporationLogo);
		new GetMessageListTask().execute();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onResume() {
		requestMessageList();
		StatService.onResume(this);
		MessageManager.getInstance(mContext).setMsgFragmentRunning(true);
		super.onResume();
	}

	@Override
	public void onPause() {
		MessageManager.getInstance(mContext).setMsgFragmentRunning(false);
		super.onPause();
	}

	/**
	 * listview上是否有滑动开关在开的状态，如果有，不执行上拉刷新
	 */
	private boolean isSlideViewOn() {
		boolean isOpen = false;
		if (messageListView != null) {
			int mChilderCount = messageListView.getChildCount();
			for (int i = 0; i < mChilderCount; i++) {
				SlideView mSlideView = (SlideView) messageListView.getChildAt(i);
				int mSlideState = mSlideView.getSlideState();
				if (mSlideState == 1 || mSlideState == 2) {
					isOpen = true;
					return isOpen;
				}
			}
		}
		return isOpen;
	}

	/**
	 * 消息列表请求handler
	 */
	private BaseHttpHandler messageListHandler = new BaseHttpHandler() {

		@Override
		public void onMessageHandle(Message msg) {
			Map<String, Object> messageMap = (Map<String, Object>) msg.obj;
			String resultCode = MapUtil.getString(messageMap, "errcode");

			if (HTTP_OK.equals(resultCode)) {
				unreadReceive = MapUtil.getInt(messageMap, "unread");

				messageListData = MapUtil.getList(messageMap, "rooms");
				List<Map<String, String>> tempMessageList = MapUtil.getList(
						messageMap, "rooms");

				refreshMessage.sendEmptyMessage(TYPE_MESSAGE_REF);
				// 存入数据库
				new SaveMessageListTask(tempMessageList).execute();

			} else {
				refreshMessage.sendEmptyMessage(TYPE_MESSAGE_REF);
			}
		}

	};

	/**
	 * 加载更多消息HANDLER
	 */
	private BaseHttpHandler nextMessageListHandler = new BaseHttpHandler() {
		@Override
		public void onMessageHandle(Message msg) {
			Map<String, Object> messageMap = (Map<String, Object>) msg.obj;
			String resultCode = MapUtil.getString(messageMap, "errcode");
			if (HTTP_OK.equals(resultCode)) {
				List<Map<String, String>> tempMessageList = MapUtil.getList(
						messageMap, "rooms");
				messageListData.addAll(tempMessageList);
				refreshMessage.sendEmptyMessage(TYPE_MESSAGE_REF);
				isRequestNextpageFinish = true;
				// 存入数据库
				new SaveMessageListTask(tempMessageList).execute();
			}
		}

	};

	@SuppressLint("HandlerLeak")
	private Handler refreshMessage = new Handler() {
		/*
		 * 子类必须重写此方法,接受数据
		 */
		public void handleMessage(Message msg) {
			// 此处可以更新UI
			super.handleMessage(msg);
			switch (msg.what) {
			case TYPE_MESSAGE_REF:
				if (messageListData != null && messageListData.size() > 0) {
					messageListView.setVisibility(View.VISIBLE);
					if (messageAdapter == null) {
						messageAdapter = new MessageAdapter(getActivity(),
								messageListData, refreshMessage);
						messageListView.setAdapter(messageAdapter);
					} else {
						messageAdapter.setMessageListData(messageListData);
						messageAdapter.notifyDataSetChanged();
					}
					messageBoxSelect.setVisibility(View.GONE);
					// 改变未读消息总数
					if (getActivity() != null) {
						int mCount = getUnreadCount();
						if (mCount > 99) {
							unReadCount = "99+";
						} else {
							unReadCount = String.valueOf(mCount);
						}
						((HomeActivity) getActivity())
								.setMessageUnreadCount(String
										.valueOf(unReadCount));
					}
				} else {
					messageListView.setVisibility(View.GONE);
					messageBoxSelect.setVisibility(View.VISIBLE);
				}
				isRequestNextpageFinish = true;
				break;
			default:
				break;
			}
		}
	};

	// 监听器方法
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.add_group_contact:
				showMsgOperWindow();
				break;
			default:
				break;
			}

		}
	};

	private Handler addChatHandler = new Handler() {
		/*
		 * 子类必须重写此方法,接受数据
		 */
		public void handleMessage(Message msg) {
			// 此处可以更新UI
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				addGroupContacts();
				break;
			case 2:
				Intent intent = new Intent();
				intent.setClass(mContext, CaptureActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivityForResult(intent, SCANNIN_GREQUEST_CODE);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case SCANNIN_GREQUEST_CODE:
			if (data != null) {
				String result = data.getExtras().getString("result");
				MyLog.d("UUU==qr result:" + result);
				requestQrtextUrl(result);
			} else {
				MyLog.d("UUU==qr null:");
			}

			break;
		}
	}

	/**
	 * 异步加载群二维码
	 */
	private BaseHttpHandler requestQrtextHandler = new BaseHttpHandler() {

		@Override
		public void onMessageHandle(Message msg) {
			Map<String, Object> messageMap = (Map<String, Object>) msg.obj;
			String resultCode = MapUtil.getString(messageMap, "errcode");
			if (HTTP_OK.equals(resultCode)) { // 查询成功
				Map<String, String> qrText = new HashMap<String, String>();
				qrText.put("url", MapUtil.getString(messageMap, "url"));
				Map<String, String> webviewData = ObjectFactory.newHashMap();
				webviewData.put("url", "umsapp://view/webview"
						+ BasicProtocol.mapToProtocol(qrText));
				IntentUtil.startActivity(mContext, MyWebViewActivity.class,
						webviewData);
			} else {
				Resources mResources = mContext.getResources();
				String httpException = mResources
						.getString(R.string.http_exception);
				UIUtils.showToast(mContext, httpException);
			}
		}

	};

	/**
	 * 构建item点击监听器
	 */
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			switch (parent.getId()) {
			case R.id.message_list:
				SlideView slideView = (SlideView) view;
				if (slideView.getIsSliding() == 4) {
					return;
				} else {
					Map<String, String> messageItem = messageListData
							.get(position);
					// 跳转聊天界面
					String roomId = MapUtil.getString(messageItem, "roomId");
					GlobalDB.getInstance(mContext).deleteCorpsMessage(roomId);

					String roomType = MapUtil.getString(messageItem, "roomType");
					ChatManager.getChatType(roomType);

					messageItem.put("from", "MessageFragment");
					messageItem.put("unread", "0");
					mDataBase.saveChatRoom(messageItem);

					messageListData.set(position, messageItem);
					IntentUtil.startActivity(getActivity(),
							ChatRoomActivity.class, messageItem);
					unReadMap.remove(roomId);
				}
				break;
			}
		}
	};

	/**
	 * 获取消息列表请求
	 */
	private void requestMessageList() {
		Map<String, String> paramsMap = ObjectFactory.newHashMap();
		paramsMap.put("limit", "30");
		String messageUrl = MapUtil.getString(UrlData.getUrlData(), "api_0019");
		HttpAsyncTask task = TaskFactory.createTask(messageListHandler,
				messageUrl, paramsMap);
		HttpController.getInstance().execute(task);
	}

	/**
	 * 上拉获取服务器更多消息
	 */
	private void requestNextpageMessage() {
		Map<String, String> paramsMap = ObjectFactory.newHashMap();
		String roomId = MapUtil.getString(
				messageListData.get(messageListData.size() - 1), "roomId");
		paramsMap.put("roomId", roomId);
		String messageUrl = MapUtil.getString(UrlData.getUrlData(), "api_0019");
		HttpAsyncTask task = TaskFactory.createTask(nextMessageListHandler,
				messageUrl, paramsMap);
		HttpController.getInstance().execute(task);
	}

	/**
	 * 显示消息弹出窗口
	 */
	private void showMsgOperWindow() {
		// 设置蒙版
		popBackGroud.setVisibility(View.VISIBLE);
		addChatPopWindow.showAsDropDown(msgOperatorBtn);
	}

	/**
	 * 异步获取二维码url
	 * 
	 * @param result
	 */
	private void requestQrtextUrl(String result) {
		Map<String, String> paramsMap = ObjectFactory.newHashMap();
		paramsMap.put("qrText", result);
		String messageUrl = (String) UrlData.getUrlData().get("api_0038");
		HttpAsyncTask task = TaskFactory.createTask(requestQrtextHandler,
				messageUrl, paramsMap);
		HttpController.getInstance().execute(task);
	}

	/**
	 * 创建群聊
	 */
	private void addGroupContacts() {
		Map<String, Object> propertyMap = ObjectFactory.newHashMap();
		propertyMap.put("createGroupType", CreateGroupChatActivity.GroupEditType.CREATE.getValue());
		IntentUtil.startActivity(getActivity(), CreateGroupChatActivity.class,
				propertyMap);
	}

	/**
	 * 广播刷新未读消息
	 */
	private class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.fragment.homeMessageService".equals(action)) {
				requestMessageList();
			}
		}
	}

	/**
	 * 注册广播消息接受者
	 */
	private void registerMethod() {
		myReceiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.fragment.homeMessageService");
		getActivity().registerReceiver(myReceiver, filter);
	}

	private MyReceiver myReceiver;

	@Override
	public void onDestroy() {
		super.onDestroy();
		refreshMessage.removeMessages(TYPE_MESSAGE_REF);
		getActivity().unregisterReceiver(myReceiver);
		((HomeActivity) getActivity()).setMessageList(messageListData);
		((HomeActivity) getActivity()).setUnReadMap(unReadMap);
	}

	/**
	 * 本地数据库获取消息列表
	 * 
	 */
	private class GetMessageListTask extends AsyncTask<Void, Void, Void> {

		private List<Map<String, String>> cachedListData;

		@Override
		protected Void doInBackground(Void... arg0) {
			cachedListData = mDataBase.getChatRoomList();
			int mCount = getUnreadCount();
			if (mCount > 99) {
				unReadCount = "99+";
			} else {
				unReadCount = String.valueOf(mCount);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (unreadReceive < 0) { // 服务器列表已先返回时不以本地旧数据覆盖
				messageListData = cachedListData;
			}
			refreshMessage.sendEmptyMessage(TYPE_MESSAGE_REF);
		}
	}

	private int unreadReceive = -1; // 服务器返回

	/**
	 * 获取未读消息数量，服务器返回了总数时以其为准
	 */
	private int getUnreadCount() {
		int mCount = 0;
		for (Map<String, String> map : messageListData) {
			mCount += MapUtil.getInt(map, "unread");
		}
		if (unreadReceive >= 0) {
			mCount = unreadReceive;
		}
		return mCount;
	}

	/**
	 * 存入本地数据库
	 * 
	 */
	private class SaveMessageListTask extends AsyncTask<Void, Void, Void> {
		private List<Map<String, String>> messageList;

		public SaveMessageListTask(List<Map<String, String>> messageList) {
			this.messageList = messageList;
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			mDataBase.delChatRoom();
			for (Map<String, String> roomMap : messageList) {
				mDataBase.saveChatRoom(roomMap);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}
	}

}

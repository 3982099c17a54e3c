package com.android.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.app.event.BasicProtocol;
import com.android.app.event.EventProcessor;
import com.android.app.global.Protocol;
import com.android.app.manager.MessageManager;
import com.android.app.manager.ProductUpdateManager;
import com.android.app.model.event.HomeMenuEvent;
import com.android.app.model.event.MyEventMessage;
import com.android.app.ui.activity.webview.MyWebViewActivity;
import com.android.framework.util.IntentUtil;
import com.android.util.MapUtil;
import com.android.util.ObjectFactory;
import com.jalravel.umsapp.aphone.appid98.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.List;
import java.util.Map;

/**
 * 主页：底部页签切换消息、工作台、通讯录、提醒、我的，内容由各视图协议放进 f_center_content。
 * 页签由 menu_index（"1" 工作台，"2" 通讯录）或通知的 action 选定，通知里的会话直接打开。
 */
public class HomeActivity extends MyBaseActivity {

	/** 工作台列表的公共头部 */
	public static View viewpagerFragment;

	/** 页签顺序：0 消息、1 工作台、2 通讯录、3 提醒、4 我的 */
	private static final String[] TAB_VIEWS = { "umsapp://view/room-list", "umsapp://view/workbench",
			"umsapp://view/contact", "umsapp://view/alert-list", "umsapp://view/me" };
	private static final int[] TAB_IDS = { R.id.rb_message, R.id.rb_workbench, R.id.rb_contact, R.id.rb_remind,
			R.id.rb_me };
	private static final int TAB_HOME = 1;
	private static final int TAB_MESSAGE = 0;
	private static final int TAB_REMIND = 3;

	private RadioGroup radioGroup;
	private TextView messageUnreadCount;

	private List<Map<String, String>> messageList;
	private Map<String, String> unReadMap;
	private List<Map<String, String>> contactData;

	@Override
	public int getRootViewId() {
		return R.layout.p_home;
	}

	@Override
	public void initView(View rootView, Bundle savedInstanceState) {
		// 新的主页没有任何页签 fragment，清掉上一个主页留下的记录
		Protocol.clearFragmentTag();
		radioGroup = (RadioGroup) rootView.findViewById(R.id.home_radio_group);
		messageUnreadCount = (TextView) rootView.findViewById(R.id.message_unread_count);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				for (int i = 0; i < TAB_IDS.length; i++) {
					if (TAB_IDS[i] == checkedId) {
						EventProcessor.getInstance(mContext).addAction(TAB_VIEWS[i], mContext);
					}
				}
			}
		});
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		openFromIntent(getIntent());
		// 产品更新说明（upgrading_check），有则弹出
		new ProductUpdateManager(this, getFragmentHelper());
	}

	@Override
	public void onCreateActivity(Bundle savedInstanceState) {
		EventBus.getDefault().register(this);
		// 登录后的提醒闹钟（退出登录时停止）
		startService(new Intent(this, com.android.app.service.AlertService.class));
		// 会话消息的实时通知（XMPP）
		startService(new Intent(this, com.android.app.service.XmppConnectService.class));
		// IM 登录（与 InitManager 进入主页时相同）
		String memberId = MapUtil.getString(com.android.app.manager.UserInfoManager.getInstance().getUserInfo(), "memberId");
		cn.jpush.im.android.api.JMessageClient.login(memberId, "JMESSAGE_PASSWORD", new cn.jpush.im.api.BasicCallback() {
			@Override
			public void gotResult(int i, String s) {
			}
		});
	}

	@Override
	public void onDestroyActivity() {
		EventBus.getDefault().unregister(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		openFromIntent(intent);
	}

	/**
	 * 网页选底部菜单
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onHomeMenuEvent(HomeMenuEvent event) {
		selectTab(event.getIndex());
	}

	/**
	 * 网页 navigateToHome 要求刷新（事件 3000）时，把搜索值交给当前页面
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onNavigateToHome(MyEventMessage<String> message) {
		if (message.getCode() == 3000) {
			Map<String, String> data = ObjectFactory.newHashMap();
			data.put("searchValue", message.getData());
			requestTOJs("umsapp://data/navigateToHome", data);
		}
	}

	@SuppressWarnings("unchecked")
	private void openFromIntent(Intent intent) {
		Map<String, Object> data = (Map<String, Object>) IntentUtil.getData(intent);
		String action = intent.getAction();
		int index = MapUtil.getInt(data, "menu_index");
		if (index < 0) {
			index = MapUtil.getInt(data, "radioSelectPosition");
		}
		if (MessageManager.SINGLECHATACTION.equals(action) || MessageManager.GROUPCHATACTION.equals(action)
				|| MessageManager.SERVICELISTACTION.equals(action) || MessageManager.WEIXINMESSAGEACTION.equals(action)) {
			// 会话通知：停在消息页签并打开该会话
			index = TAB_MESSAGE;
			IntentUtil.startActivity(this, MessageManager.WEIXINMESSAGEACTION.equals(action) ? BizMessageActivity.class // 业务消息
					: ChatRoomActivity.class, data);
		} else if (MessageManager.REMINDTACTION.equals(action)) {
			index = TAB_REMIND;
		}
		selectTab(index);
		if (MapUtil.getBoolean(data, "needWebView")) {
			Map<String, String> urlParam = ObjectFactory.newHashMap();
			urlParam.put("url", MapUtil.getString(data, "url"));
			Map<String, String> webviewData = ObjectFactory.newHashMap();
			webviewData.put("url", "umsapp://view/webview" + BasicProtocol.mapToProtocol(urlParam));
			IntentUtil.startActivity(this, MyWebViewActivity.class, webviewData);
		}
	}

	private void selectTab(int index) {
		if (index < 0 || index >= TAB_IDS.length) {
			index = TAB_HOME;
		}
		if (radioGroup.getCheckedRadioButtonId() == TAB_IDS[index]) {
			EventProcessor.getInstance(mContext).addAction(TAB_VIEWS[index], mContext);
		} else {
			radioGroup.check(TAB_IDS[index]);
		}
	}

	/**
	 * 网页要求不显示底部栏时隐藏页签
	 */
	public void setRadiogroupVisible(boolean noFooter) {
		radioGroup.setVisibility(noFooter ? View.GONE : View.VISIBLE);
	}

	/**
	 * 消息页签上的未读数，"0" 时不显示
	 */
	public void setMessageUnreadCount(String count) {
		if ("".equals(count) || "0".equals(count)) {
			messageUnreadCount.setVisibility(View.GONE);
		} else {
			messageUnreadCount.setText(count);
			messageUnreadCount.setVisibility(View.VISIBLE);
		}
	}

	public void setMessageList(List<Map<String, String>> messageList) {
		this.messageList = messageList;
	}

	public void setUnReadMap(Map<String, String> unReadMap) {
		this.unReadMap = unReadMap;
	}

	public void setContactData(List<Map<String, String>> contactData) {
		this.contactData = contactData;
	}
}

package com.android.app.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.app.AppHarness;
import com.android.app.ui.activity.HomeActivity;
import com.android.app.ui.activity.MyBaseActivity;
import com.android.jmessage.activity.AtMemberActivity;
import com.android.jmessage.activity.ChatActivity;
import com.android.jmessage.activity.ForwardMsgActivity;
import com.jalravel.umsapp.aphone.appid98.R;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * IM 会话：群消息的通知、网页取群消息和进群、聊天界面收发（发件人显示名字、@ 群成员）、转发
 */
@RunWith(RobolectricTestRunner.class)
public class ImTest extends AppHarness {

	/** Another member's IM client: a call to the IM carrier of the replacement server. */
	private JSONObject im(String path, String json) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
		if (json != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/json");
			c.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
		}
		return JSON.parseObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
	}

	/** Whether user's IM inbox holds text from sender to target. */
	private boolean received(String user, String from, String target, String text) throws Exception {
		return im("/stub/im/poll?user=" + user + "&after=0", null).getJSONArray("messages").stream().map(m -> (JSONObject) m)
				.anyMatch(m -> from.equals(m.getString("from")) && target.equals(m.getString("targetId")) && text.equals(m.getString("text")));
	}

	private void say(long group, String text) throws Exception {
		im("/stub/im/send", "{\"from\":\"m1002\",\"targetType\":\"group\",\"targetId\":\"" + group + "\",\"contentType\":\"text\",\"text\":\"" + text + "\"}");
	}

	@Test
	public void groupConversation() throws Exception {
		HomeActivity home = open(HomeActivity.class, loginAs("13800000001", "pass1001"));
		long group = im("/stub/im/group/create", "{\"owner\":\"m1002\",\"name\":\"项目组\"}").getLongValue("groupId");
		im("/stub/im/group/members", "{\"groupId\":" + group + ",\"members\":[\"m1001\"]}");
		say(group, "明天开会");
		idleUntil(() -> cn.jpush.im.android.api.JMessageClient.getGroupConversation(group) != null);
		say(group, "带上电脑");
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		idleUntil(() -> shadowOf(nm).getAllNotifications().stream().anyMatch(n -> "带上电脑".equals(n.extras.getString(Notification.EXTRA_TEXT))));

		// 网页取群消息
		MyBaseActivity.JsBridge page = (MyBaseActivity.JsBridge) shadowOf((WebView) home.findViewById(R.id.webview))
				.getJavascriptInterface(MyBaseActivity.JS_BRIDGE_NAME);
		page.request("umsapp://action/get-group-message?groupId=" + group + "&start=0&offset=10", null);
		idleUntil(() -> String.valueOf(shadowOf((WebView) home.findViewById(R.id.webview)).getLastEvaluatedJavascript()).contains("明天开会"));

		// 点通知进群聊，回复

		shadowOf(nm).getAllNotifications().get(0).contentIntent.send();
		ChatActivity chat = open(ChatActivity.class, nextStarted());
		ViewGroup screen = (ViewGroup) ((ViewGroup) chat.findViewById(android.R.id.content)).getChildAt(0);
		ListView messages = (ListView) screen.getChildAt(1);
		assertEquals(2, messages.getAdapter().getCount());
		assertTrue(((TextView) ((ViewGroup) messages.getAdapter().getView(0, null, messages)).getChildAt(0)).getText().toString().startsWith("李娜"));
		ViewGroup inputBar = (ViewGroup) screen.getChildAt(2);

		// 输入 @：选群成员（不含自己），按名字列出
		EditText input = (EditText) inputBar.getChildAt(0);
		input.setText("@");
		Intent at = nextStarted();
		AtMemberActivity members = open(AtMemberActivity.class, at);
		ListView list = (ListView) members.findViewById(R.id.at_member_list);
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("李娜", ((TextView) row.findViewById(R.id.child_user_name)).getText().toString());
		row.findViewById(R.id.rl_groupdetails).performClick();
		shadowOf(chat).receiveResult(at, shadowOf(members).getResultCode(), shadowOf(members).getResultIntent());
		assertTrue(input.getText().toString(), input.getText().toString().contains("李娜 "));

		input.setText("收到");
		inputBar.getChildAt(1).performClick();
		idleUntil(() -> messages.getAdapter().getCount() == 3);
		assertTrue(received("m1002", "m1001", String.valueOf(group), "收到"));

		// 长按转发到与刘芳的单聊
		im("/stub/im/send", "{\"from\":\"m1004\",\"targetType\":\"single\",\"targetId\":\"m1001\",\"contentType\":\"text\",\"text\":\"在吗\"}");
		idleUntil(() -> cn.jpush.im.android.api.JMessageClient.getSingleConversation("m1004") != null);
		messages.getOnItemLongClickListener().onItemLongClick(messages, null, 0, 0);
		ForwardMsgActivity forward = open(ForwardMsgActivity.class, nextStarted());
		ListView targets = (ListView) forward.findViewById(R.id.forward_business_list);
		ShadowLooper.idleMainLooper();
		int single = ((cn.jpush.im.android.api.model.Conversation) targets.getAdapter().getItem(0)).getTargetId().equals("m1004") ? 0 : 1;
		targets.getChildAt(single).findViewById(R.id.msg_item_ll).performClick();
		idleUntil(() -> received("m1004", "m1001", "m1004", "明天开会"));

		// 网页进群聊
		page.request("umsapp://action/open-group-chat?groupId=" + group, null);
		assertEquals(group, nextStarted().getLongExtra("groupId", 0));
	}
}

package com.android.app.chat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.android.app.AppHarness;
import com.android.app.db.ContactsDB;
import com.android.app.ui.activity.ChatRoomActivity;
import com.android.app.ui.activity.CreateGroupChatActivity;
import com.android.app.ui.activity.EditGroupActivity;
import com.android.app.ui.activity.HomeActivity;
import com.android.app.ui.activity.MyBaseActivity;
import com.android.app.ui.activity.SelectGroupDetailActivity;
import com.android.app.ui.activity.webview.MyWebViewActivity;
import com.android.framework.util.IntentUtil;
import com.android.util.MapUtil;
import com.jalravel.umsapp.aphone.appid98.R;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * 群聊：网页发起群聊，群详情里改名、置顶、免打扰、邀请（通讯录、部门）、移除成员、解散
 */
@RunWith(RobolectricTestRunner.class)
public class GroupRoomTest extends AppHarness {

	@Test
	public void createAndManageAGroup() throws Exception {
		HomeActivity home = open(HomeActivity.class, loginAs("13800000001", "pass1001"));
		idleUntil(() -> ContactsDB.getInstance(home).isCollect("m1005")); // 通讯录已下载
		idleUntil(() -> home.findViewById(R.id.webview) != null); // 工作台网页
		page(home).request("umsapp://action/create-chat?members=[\"m1002\",\"m1003\"]", null);
		ChatRoomActivity room = open(ChatRoomActivity.class, nextStarted());
		GridView members = members(room, 5); // 3 人 + 邀请 + 移除
		EditGroupActivity edit = (EditGroupActivity) members.getContext();

		edit.findViewById(R.id.group_name_layout).performClick();
		((EditText) edit.findViewById(R.id.update_group_edit)).setText("项目组");
		edit.findViewById(R.id.change_groupname_btn).performClick();
		edit.findViewById(R.id.single_top_switch).performClick();
		edit.findViewById(R.id.no_disturb_switch).performClick();
		idleUntil(() -> "T".equals(room(room).getString("status")) && "1".equals(room(room).getString("no_disturb"))
				&& "项目组".equals(room(room).getString("name")));

		shadowOf(members).performItemClick(3); // 邀请：从通讯录列表选陈强，再按部门选刘芳
		CreateGroupChatActivity pick = open(CreateGroupChatActivity.class, nextStarted());
		ListView contacts = (ListView) pick.findViewById(R.id.create_group_list);
		idleUntil(() -> contacts.getAdapter() != null && contacts.getAdapter().getCount() == 5);
		shadowOf(contacts).performItemClick(0); // 陈强
		pick.findViewById(R.id.group_click_layout).performClick();
		ListView depts = (ListView) pick.findViewById(R.id.contact_group_list);
		idleUntil(() -> depts.getAdapter() != null && depts.getAdapter().getCount() == 1); // 星河科技
		depts.getAdapter().getView(0, null, depts).findViewById(R.id.rl_main_cons).performClick();
		ExpandableListAdapter corp = department(open(SelectGroupDetailActivity.class, nextStarted()));
		corp.getChildView(0, 2, false, null, null).findViewById(R.id.rl_groupdetails).performClick(); // 市场部
		SelectGroupDetailActivity market = open(SelectGroupDetailActivity.class, nextStarted());
		department(market).getChildView(1, 1, false, null, null).findViewById(R.id.rl_groupdetails).performClick(); // 刘芳
		market.findViewById(R.id.back_layout).performClick();
		pick.findViewById(R.id.back_layout).performClick(); // 收起部门
		pick.findViewById(R.id.finish).performClick();
		idleUntil(() -> room(room).getIntValue("numMembers") == 5);
		members = members(open(ChatRoomActivity.class, nextStarted()), 7); // 重新打开的会话里显示新成员
		edit = (EditGroupActivity) members.getContext();

		shadowOf(members).performItemClick(6); // 移除
		GridView shown = members;
		idleUntil(() -> shown.getChildAt(2) != null && shown.getChildAt(2).findViewById(R.id.contact_del_icon).isShown());
		shown.getChildAt(2).findViewById(R.id.contact_del_icon).performClick();
		idleUntil(() -> room(room).getIntValue("numMembers") == 4);

		edit.findViewById(R.id.delgroup).performClick(); // 群主：删除并退出
		idleUntil(() -> "N".equals(room(room).getString("status")));
	}

	/** The room's settings screen (EditGroupActivity) from its title button: its member grid once it shows count cells. */
	private static GridView members(ChatRoomActivity room, int count) throws Exception {
		room.findViewById(R.id.add_group_contact).performClick();
		EditGroupActivity edit = open(EditGroupActivity.class, shadowOf(room).getNextStartedActivityForResult().intent);
		GridView members = (GridView) edit.findViewById(R.id.group_contact_grid);
		idleUntil(() -> members.getAdapter() != null && members.getAdapter().getCount() == count);
		return members;
	}

	@Test
	public void roomDetailPages() throws Exception {
		HomeActivity home = open(HomeActivity.class, loginAs("13800000001", "pass1001"));
		idleUntil(() -> home.findViewById(R.id.webview) != null);
		page(home).request("umsapp://view/room-group-detail?roomId=r1", null);
		MyWebViewActivity detail = loaded(open(MyWebViewActivity.class, nextStarted()));
		idleUntil(() -> String.valueOf(shadowOf((WebView) detail.findViewById(R.id.webView)).getLastEvaluatedJavascript()).contains("张伟"));
		pageCalls(detail, "umsapp://action/room-top?roomId=r1", null);
		pageCalls(detail, "umsapp://action/room-no-disturb?roomId=r1", null);
		pageCalls(detail, "umsapp://view/change-room-name?roomId=r1&name=研发部", null);
		MyWebViewActivity rename = loaded(open(MyWebViewActivity.class, nextStarted()));
		pageCalls(rename, "umsapp://action/change-chat-room-name?roomId=r1&name=研发一部", null);
		idleUntil(() -> rename.isFinishing());
		JSONObject r1 = ChatTest.asMember(base, "13800000001", "/api/api_0033?roomId=r1");
		assertEquals("研发一部 T 1", r1.getString("name") + " " + r1.getString("status") + " " + r1.getString("no_disturb"));
		idleUntil(() -> ContactsDB.getInstance(home).isCollect("m1005")); // 通讯录已下载
		pageCalls(detail, "umsapp://action/room-add-member?roomId=r1", null); // 邀请陈强
		CreateGroupChatActivity pick = open(CreateGroupChatActivity.class, nextStarted());
		ListView contacts = (ListView) pick.findViewById(R.id.create_group_list);
		idleUntil(() -> contacts.getAdapter() != null && contacts.getAdapter().getCount() == 5);
		shadowOf(contacts).performItemClick(0);
		pick.findViewById(R.id.finish).performClick();
		idleUntil(() -> ChatTest.asMember(base, "13800000005", "/api/api_0033?roomId=r1").getIntValue("numMembers") == 4);
		pageCalls(detail, "umsapp://action/room-logout?roomId=r1", null); // 非群主：退出群聊
		idleUntil(() -> ChatTest.asMember(base, "13800000002", "/api/api_0033?roomId=r1").getIntValue("numMembers") == 3);
	}

	/** The lists of a department once loaded: its sub-departments (group 0) and its members (group 1). */
	private static ExpandableListAdapter department(SelectGroupDetailActivity dept) throws Exception {
		ExpandableListView list = (ExpandableListView) dept.findViewById(R.id.list);
		idleUntil(() -> list.getExpandableListAdapter() != null
				&& list.getExpandableListAdapter().getChildrenCount(0) + list.getExpandableListAdapter().getChildrenCount(1) > 0);
		return list.getExpandableListAdapter();
	}

	/** What the WebView does when the page has loaded (Robolectric's WebView loads nothing). */
	private static MyWebViewActivity loaded(MyWebViewActivity page) {
		WebView view = (WebView) page.findViewById(R.id.webView);
		shadowOf(view).getWebViewClient().onPageFinished(view, shadowOf(view).getLastLoadedUrl());
		return page;
	}

	private static MyBaseActivity.JsBridge page(HomeActivity home) {
		return (MyBaseActivity.JsBridge) shadowOf((WebView) home.findViewById(R.id.webview)).getJavascriptInterface(MyBaseActivity.JS_BRIDGE_NAME);
	}

	/** The room as its creator (王明) reads it from the server. */
	private JSONObject room(ChatRoomActivity room) throws Exception {
		return ChatTest.asMember(base, "13800000001", "/api/api_0033?roomId=" + MapUtil.getString((Map<?, ?>) IntentUtil.getData(room.getIntent()), "roomId"));
	}
}

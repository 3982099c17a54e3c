package com.android.app.meeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.android.meeting.activity.CreateMeetingActivity;
import com.android.meeting.adapter.CheckOrganizationAdapter;
import com.android.meeting.activity.InviteMeetingActivity;
import com.android.meeting.activity.JoinMeetingActivity;
import com.android.meeting.activity.MeetingInfoActivity;
import com.fenronix.khbuilib.engine.KHBConfConfig;
import com.fenronix.khbuilib.ui.KHBActivity;
import com.jalravel.umsapp.aphone.appid213.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.ShadowDialog;

/**
 * 视频会议：工作台的“视频会议”打开会议页（组织、会议登录、分页列表），预约、删除、详情、邀请，按会议号和密码入会
 */
@RunWith(RobolectricTestRunner.class)
public class MeetingTest extends MeetingCase {

	@Test
	public void meetingTabListsTheOrganisationsMeetings() throws Exception {
		meeting("800100002", "产品评审", 60 * 24, 90, "");
		meeting("800100003", "技术例会", -10, 60, "");
		RecyclerView list = meetingTab();
		View ended = row(list, "季度总结会"), coming = row(list, "产品评审"), running = row(list, "技术例会");
		assertEquals("已结束", text(ended, R.id.tv_meeting_status));
		assertEquals("会议时长：1小时30分钟", text(ended, R.id.tv_meeting_time));
		assertEquals(View.GONE, ended.findViewById(R.id.ll_meeting_list_bottom).getVisibility());
		assertEquals("未开始", text(coming, R.id.tv_meeting_status));
		assertEquals(View.VISIBLE, coming.findViewById(R.id.deleteMeeting).getVisibility());
		assertEquals(View.GONE, coming.findViewById(R.id.joinMeeting).getVisibility());
		assertEquals("进行中", text(running, R.id.tv_meeting_status));
		assertEquals(View.GONE, running.findViewById(R.id.deleteMeeting).getVisibility());
		assertEquals("会议时长：1小时", text(running, R.id.tv_meeting_time));
		tap(tab.getView(), R.id.meeting_list_main_back); // the screen's own back button
		assertTrue(meetings.isFinishing());
	}

	@Test
	public void createdMeetingIsStoredAndListed() throws Exception {
		meetingTab();
		tab.getView().findViewById(R.id.createMeeting).performClick();
		Intent create = nextStarted();
		assertEquals("acc1001", create.getStringExtra("accountCode"));
		CreateMeetingActivity screen = open(CreateMeetingActivity.class, create);
		((TextView) screen.findViewById(R.id.et_meeting_Name)).setText("新品发布会");
		((TextView) screen.findViewById(R.id.et_meeting_count)).setText("30");
		((TextView) screen.findViewById(R.id.et_meeting_pwd)).setText("5678");
		screen.findViewById(R.id.rl_start_time).performClick();
		pick(1, 10, 30); // tomorrow 10:30
		screen.findViewById(R.id.rl_meeting_time).performClick();
		pick(1); // 2 hours
		screen.findViewById(R.id.createMeeting).performClick();
		idleUntil(() -> "会议创建成功!".equals(lastToast()));
		JSONObject stored = meetings().getJSONObject(meetings().size() - 1);
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, 1);
		String date = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(day.getTime());
		assertEquals(date + " 10:30:00", stored.getString("startTime"));
		assertEquals(date + " 12:30:00", stored.getString("stopTime"));
		assertEquals("5678", stored.getString("normalPassword"));
		assertEquals("王明", stored.getString("admin_name"));
		assertTrue(screen.isFinishing());
		shadowOf(meetings).receiveResult(create, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		RecyclerView list = loaded(tab, 2);
		assertEquals("未开始", text(row(list, "新品发布会"), R.id.tv_meeting_status));
	}

	@Test
	public void listPagesAndRefreshes() throws Exception {
		for (int i = 0; i < 20; i++) {
			meeting("8002000" + (10 + i), "周会" + i, 60 * (i + 1), 30, "");
		}
		RecyclerView list = meetingTab();
		assertEquals("周会19", text(rows(list).get(0), R.id.tv_meeting_Name));
		idleUntil(() -> rows(list).size() > 0 && list.getAdapter().getItemCount() == 21);
		assertEquals("季度总结会", text(rows(list).get(20), R.id.tv_meeting_Name));
		meeting("800300001", "临时会议", 60 * 48, 30, "");
		tab.onRefresh();
		idleUntil(() -> "临时会议".equals(text(rows(list).get(0), R.id.tv_meeting_Name)));
	}

	@Test
	public void deletedMeetingLeavesServerAndList() throws Exception {
		meeting("800100002", "产品评审", 60 * 24, 90, "");
		RecyclerView list = meetingTab();
		tap(row(list, "产品评审"), R.id.deleteMeeting);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleUntil(() -> "会议删除成功!".equals(lastToast()) && row(list, "产品评审") == null);
		assertEquals(1, meetings().size());
	}

	@Test
	public void detailsShowWhoEntered() throws Exception {
		RecyclerView list = meetingTab();
		row(list, "季度总结会").performClick();
		MeetingInfoActivity info = open(MeetingInfoActivity.class, nextStarted());
		RecyclerView users = info.findViewById(R.id.detailsListLayout);
		idleUntil(() -> users.getAdapter().getItemCount() == 3);
		List<View> rows = rows(users);
		assertEquals("已结束", text(rows.get(0), R.id.tv_meeting_status));
		assertEquals("总计：2人", text(rows.get(0), R.id.tv_meeting_count));
		assertEquals("李娜", text(rows.get(2), R.id.userName));
		assertEquals("13800000002", text(rows.get(2), R.id.userPhone));
		assertEquals(View.GONE, info.findViewById(R.id.rl_bottom).getVisibility());
	}

	@Test
	public void inviteCopiesNumberAndPassword() throws Exception {
		meeting("800100002", "产品评审", 60 * 24, 90, "2468");
		RecyclerView list = meetingTab();
		tap(row(list, "产品评审"), R.id.inviteMeeting);
		InviteMeetingActivity invite = open(InviteMeetingActivity.class, nextStarted());
		assertEquals("2468", text(invite.getWindow().getDecorView(), R.id.tv_meeting_pwd));
		invite.findViewById(R.id.tv_copy_info).performClick();
		String copied = ((ClipboardManager) invite.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
		assertTrue(copied.contains("会议编号：800100002") && copied.contains("入会密码：2468") && copied.contains("会议时长：1小时30分钟"));
	}

	@Test
	public void joinByNumberChecksThePasswordAndEntersTheRoom() throws Exception {
		meeting("800100004", "项目启动会", -5, 60, "1357");
		meetingTab();
		JoinMeetingActivity join = joinScreen("800100004", "0000");
		idleUntil(() -> "会议密码错误".equals(lastToast()));
		((TextView) join.findViewById(R.id.meetingPassword)).setText("1357");
		Thread.sleep(1100);
		join.findViewById(R.id.joinMeeting).performClick();
		Intent room = nextStarted();
		assertEquals(KHBActivity.class.getName(), room.getComponent().getClassName());
		KHBConfConfig config = room.getParcelableExtra("KHB_CONF_CONFIG");
		assertEquals("800100004", config.getRoomID());
		assertEquals("王明", config.getNickname());
		assertTrue(meetings().getJSONObject(1).getJSONArray("participants").contains("m1001"));
	}

	@Test
	public void endedMeetingCannotBeJoined() throws Exception {
		meetingTab();
		joinScreen("800100001", "1234");
		idleUntil(() -> "会议已结束".equals(lastToast()));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void otherOrganisationWithoutMeetingsShowsEmptyAndRefusesCreate() throws Exception {
		meetingTab();
		tab.getView().findViewById(R.id.tv_check_organization).performClick();
		RecyclerView orgs = null;
		for (View popup : ((ShadowWindowManagerImpl) Shadow.extract(meetings.getWindowManager())).getViews()) {
			for (RecyclerView rv : all(popup, RecyclerView.class)) {
				orgs = rv.getAdapter() instanceof CheckOrganizationAdapter ? rv : orgs;
			}
		}
		assertEquals("星河科技研发中心", text(rows(orgs).get(1), R.id.tv_organization));
		rows(orgs).get(1).performClick();
		idleUntil(() -> tab.getView().findViewById(R.id.empty_meeting).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, tab.getView().findViewById(R.id.swipeRefresh).getVisibility());
		Thread.sleep(1100);
		tab.getView().findViewById(R.id.createMeeting).performClick();
		assertEquals("对不起，您没有预约会议权限，如需使用预约功能，请联系区域管理员开通权限!", lastToast());
	}
}

package com.android.app.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.app.AppHarness;
import com.android.app.home.HomeTest;
import com.android.app.manager.UserInfoManager;
import com.android.app.ui.activity.ContactDetailActivity;
import com.android.app.ui.activity.ContactStructureNewActivity;
import com.android.app.ui.activity.GroupDetailActivity;
import com.android.app.ui.activity.HomeActivity;
import com.android.app.ui.fragment.ContactsNewFragment;
import com.android.common.http.HttpConfig;
import com.android.framework.util.IntentUtil;
import com.android.util.MapUtil;
import com.jalravel.umsapp.aphone.appid98.R;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowLooper;

/**
 * 通讯录：登录时下载通讯录库，页签、部门浏览、详情、搜索、星标、手机通讯录、拨号短信邮件
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest extends AppHarness {

	/** Each test is a new process: the app's singletons still hold the previous test's login and database. */
	@Before
	public void freshProcess() throws Exception {
		for (String[] f : new String[][] { { "com.android.app.manager.UserInfoManager", "instance" },
				{ "com.android.app.manager.CorpManager", "instance" }, { "com.android.app.db.ContactsDB", "mDataBase" } }) {
			Field field = Class.forName(f[0]).getDeclaredField(f[1]);
			field.setAccessible(true);
			field.set(null, null);
		}
	}

	/** Logs in as m1001 and opens the contacts tab; returns its list once it shows the downloaded contacts. */
	HomeActivity contactsTab() throws Exception {
		HomeActivity home = open(HomeActivity.class, loginAs("13800000001", "pass1001"));
		HomeTest.tap(home, R.id.rb_contact);
		idleUntil(() -> names(list(home)).size() > 0);
		return home;
	}

	static ListView list(HomeActivity home) {
		return (ListView) HomeTest.shown(home).getView().findViewById(R.id.contacts_listview);
	}

	static ListAdapter rows(ListView list) {
		ListAdapter a = list.getAdapter();
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	/** The contact names the list shows, in order (row 0 is the header row). */
	static List<String> names(ListView list) {
		List<String> out = new ArrayList<String>();
		ListAdapter a = list.getAdapter() == null ? null : rows(list);
		for (int i = 1; a != null && i < a.getCount(); i++) {
			out.add(MapUtil.getString((Map<?, ?>) a.getItem(i), "name"));
		}
		return out;
	}

	@Test
	public void loginDownloadsTheContactDatabaseAndTheTabListsItByPinyinWithALetterIndex() throws Exception {
		HomeActivity home = contactsTab();
		// 服务器记着的星标联系人（api_0058）排在最前
		assertEquals("[陈强, 陈强, 李娜, 刘芳, 王明, 张伟]", names(list(home)).toString());
		assertEquals("* 星标联系人", ((TextView) ((ViewGroup) rowView(home, 1).findViewById(R.id.section)).getChildAt(0)).getText());
		assertTrue(UserInfoManager.getInstance().getUserInfo().containsKey("1001_m1001"));
		SectionIndexer index = (SectionIndexer) rows(list(home));
		assertEquals("L", index.getSections()[12]);
		assertEquals(3, index.getPositionForSection(12)); // L: 李娜
		assertEquals(3, index.getPositionForSection(13)); // M: none, the letter before
		assertEquals(6, index.getPositionForSection(26)); // Z: 张伟
	}

	@Test
	public void browsingGoesFromTheStructureThroughDepartmentsToAMember() throws Exception {
		HomeActivity home = contactsTab();
		View header = rowView(home, 0);
		header.findViewById(R.id.group_click_layout).performClick();
		ContactStructureNewActivity structure = open(ContactStructureNewActivity.class, nextStarted());
		ListView roots = (ListView) structure.findViewById(R.id.contact_group_list);
		idleUntil(() -> roots.getAdapter() != null && roots.getAdapter().getCount() == 1);
		assertEquals("星河科技", MapUtil.getString((Map<?, ?>) roots.getAdapter().getItem(0), "name"));
		roots.performItemClick(null, 0, 0);

		GroupDetailActivity corp = open(GroupDetailActivity.class, nextStarted());
		ExpandableListAdapter depts = department(corp);
		assertEquals("总经办 研发部 市场部", childNames(depts, 0)); // by the departments' sort, not their pinyin
		depts.getChildView(0, 1, false, null, null).findViewById(R.id.rl_groupdetails).performClick();
		GroupDetailActivity rd = open(GroupDetailActivity.class, nextStarted());
		ExpandableListAdapter members = department(rd);
		assertEquals("李娜 张伟", childNames(members, 1));
		members.getChildView(1, 1, false, null, null).findViewById(R.id.rl_groupdetails).performClick();
		Intent detail = nextStarted();
		assertEquals(ContactDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("m1003", MapUtil.getString((Map<?, ?>) IntentUtil.getData(detail), "contactId"));
	}

	static View rowView(HomeActivity home, int row) {
		return rows(list(home)).getView(row, null, list(home));
	}

	/** Taps a row of the contacts tab (the list's position 0 is its pull header) and opens the detail it starts. */
	ContactDetailActivity detailOf(HomeActivity home, int row) throws Exception {
		list(home).performItemClick(null, row + 1, 0);
		return open(ContactDetailActivity.class, nextStarted());
	}

	/** The phone's contacts as the contacts provider answers them: name, number, sort key. */
	static void phoneBook(Object[]... entries) {
		RoboCursor book = new RoboCursor();
		book.setColumnNames(Arrays.asList(Phone.DISPLAY_NAME, Phone.NUMBER, Phone.SORT_KEY_PRIMARY));
		book.setResults(entries);
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).setCursor(Phone.CONTENT_URI, book);
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** The member's stars as the server keeps them (api_0058 with the app's token). */
	String serverStars() throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(base + "/api/api_0058").openConnection();
		c.setRequestProperty("ACCESSTOKEN", HttpConfig.clientHeaderMap.get("ACCESSTOKEN"));
		try (InputStream in = c.getInputStream()) {
			return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getString("data");
		}
	}

	@Test
	public void detailShowsTheMemberAndItsIconsCallTextAndMailIt() throws Exception {
		phoneBook();
		ContactDetailActivity detail = detailOf(contactsTab(), 6);
		assertEquals("张伟", text(detail, R.id.contact_name));
		assertEquals("13800000003", text(detail, R.id.mobile_num));
		assertEquals("zhangwei@example.com", text(detail, R.id.email_account));
		ViewGroup ext = (ViewGroup) detail.findViewById(R.id.extendinfo_layout);
		assertEquals("工程师", ((TextView) ext.getChildAt(0).findViewById(R.id.property_value)).getText());
		assertEquals("010-60008003", ((TextView) ext.getChildAt(1).findViewById(R.id.property_value)).getText());

		detail.findViewById(R.id.mobile_icon).performClick();
		Intent call = nextStarted();
		assertEquals(Intent.ACTION_CALL + " tel:13800000003", call.getAction() + " " + call.getDataString());
		detail.findViewById(R.id.sms_icon).performClick();
		assertEquals("13800000003", nextStarted().getStringExtra("address"));
		detail.findViewById(R.id.mail_icon).performClick();
		Intent mail = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("zhangwei@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
	}

	@Test
	public void aStarToggledTwiceIsSetThenClearedHereAndOnTheServer() throws Exception {
		phoneBook();
		HomeActivity home = contactsTab();
		ContactDetailActivity detail = detailOf(home, 6);
		CheckBox star = (CheckBox) detail.findViewById(R.id.contact_favorite);
		assertFalse(star.isChecked());
		star.performClick();
		assertTrue(star.isChecked());
		assertEquals("收藏成功", lastToast());
		idleUntil(() -> serverStars().contains("m1003"));
		detail.finish();
		HomeTest.tap(home, R.id.rb_message);
		HomeTest.tap(home, R.id.rb_contact);
		idleUntil(() -> names(list(home)).toString().equals("[张伟, 陈强, 陈强, 李娜, 刘芳, 王明, 张伟]"));

		detail = detailOf(home, 1);
		star = (CheckBox) detail.findViewById(R.id.contact_favorite);
		assertTrue(star.isChecked());
		star.performClick();
		assertFalse(star.isChecked());
		assertEquals("已取消收藏", lastToast());
		idleUntil(() -> serverStars().equals("[\"m1005\"]"));
	}

	static ExpandableListAdapter department(GroupDetailActivity screen) throws Exception {
		ExpandableListView list = (ExpandableListView) screen.findViewById(R.id.list);
		idleUntil(() -> list.getExpandableListAdapter() != null);
		return list.getExpandableListAdapter();
	}

	static String childNames(ExpandableListAdapter a, int group) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < a.getChildrenCount(group); i++) {
			b.append(i == 0 ? "" : " ").append(MapUtil.getString((Map<?, ?>) a.getChild(group, i), "name"));
		}
		return b.toString();
	}
}

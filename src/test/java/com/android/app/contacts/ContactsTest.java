package com.android.app.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.Intent;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.android.app.AppHarness;
import com.android.app.db.ContactsDB;
import com.android.app.home.HomeTest;
import com.android.app.manager.UserInfoManager;
import com.android.app.ui.activity.ContactDetailActivity;
import com.android.app.ui.activity.ContactStructureNewActivity;
import com.android.app.ui.activity.CreateGroupChatActivity;
import com.android.app.ui.activity.GroupDetailActivity;
import com.android.app.ui.activity.HomeActivity;
import com.android.app.ui.activity.LocalContactActivity;
import com.android.app.ui.activity.SearchActivity;
import com.android.app.ui.activity.webview.MyWebViewActivity;
import com.android.app.ui.adapter.SearchContactsAdapter;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;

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
		phoneBook(); // an empty phone book
		HomeActivity home = open(HomeActivity.class, loginAs("13800000001", "pass1001"));
		idleUntil(() -> ContactsDB.getInstance(home).isCollect("m1005")); // the server's stars come after the download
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

		// 服务器上的通讯录变了（王明换了头像），网页要求更新通讯录：版本不同，重新下载
		server("/api/MEMBER_UPLOAD_AVATAR", "avatar=" + base + "/stub/files/1/a.png");
		HomeTest.tap(home, R.id.rb_workbench);
		HomeTest.shownPageCalls(home, "umsapp://action/update-contact");
		idleUntil(() -> ContactsDB.getInstance(home).selectContactBymemberId("m1001").get("avatar").endsWith("a.png"));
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
		HomeTest.tap(home, R.id.rb_workbench);
		HomeTest.shownPageCalls(home, "umsapp://action/enter-dept"); // the member's own department
		assertEquals("总经办", text(open(GroupDetailActivity.class, nextStarted()), R.id.group_name));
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

	/** A call to the server as the logged-in member (the app's token); returns its data. */
	String server(String path, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
		c.setRequestProperty("ACCESSTOKEN", HttpConfig.clientHeaderMap.get("ACCESSTOKEN"));
		c.setDoOutput(true);
		c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
		try (InputStream in = c.getInputStream()) {
			return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getString("data");
		}
	}

	/** Opens a page of the app as MyWebViewActivity, lets it finish loading and returns it. */
	static MyWebViewActivity page(Intent intent) throws Exception {
		MyWebViewActivity page = open(MyWebViewActivity.class, intent);
		WebView view = (WebView) page.findViewById(R.id.webView);
		shadowOf(view).getWebViewClient().onPageFinished(view, shadowOf(view).getLastLoadedUrl());
		return page;
	}

	/** From the home's page to the contact-detail page of a member. */
	static MyWebViewActivity contactPage(HomeActivity home, String memberId) throws Exception {
		HomeTest.tap(home, R.id.rb_workbench);
		HomeTest.shownPageCalls(home, "umsapp://view/contact-detail?contactId=" + memberId + "&memberId=" + memberId);
		return page(nextStarted());
	}

	/** The last answer the page's onUmsappData received, once it is the given event. */
	static String answer(Activity page, String event) throws Exception {
		WebView view = (WebView) page.findViewById(R.id.webView);
		idleUntil(() -> String.valueOf(shadowOf(view).getLastEvaluatedJavascript()).contains("\"" + event + "\""));
		return shadowOf(view).getLastEvaluatedJavascript();
	}

	@Test
	public void detailShowsTheMemberFromTheDatabaseOrTheServerNativelyAndAsPages() throws Exception {
		HomeActivity home = contactsTab();
		ContactDetailActivity detail = detailOf(home, 6);
		assertEquals("张伟", text(detail, R.id.contact_name));
		assertEquals("13800000003", text(detail, R.id.mobile_num));
		assertEquals("zhangwei@example.com", text(detail, R.id.email_account));
		ViewGroup ext = (ViewGroup) detail.findViewById(R.id.extendinfo_layout); // the post, then the ext fields
		assertEquals("010-60008003", ((TextView) ext.getChildAt(1).findViewById(R.id.property_value)).getText());

		// 从会话进入：本地库不用，按 memberId 向服务器要详情（api_0016）
		Intent fromRoom = new Intent(home, ContactDetailActivity.class);
		IntentUtil.setData(fromRoom, new HashMap<String, String>(Map.of("memberId", "m1004", "enterdetail", "room")));
		ContactDetailActivity member = open(ContactDetailActivity.class, fromRoom);
		idleUntil(() -> text(member, R.id.contact_name).equals("刘芳"));
		assertEquals("liufang@example.com", text(member, R.id.email_account));

		// 网页形式：联系人详情页与个人中心页
		MyWebViewActivity page = contactPage(home, "m1002");
		String load = answer(page, "umsapp://data/load");
		assertTrue(load, load.contains("李娜") && load.contains("13800000002"));
		HomeTest.shownPageCalls(home, "umsapp://view/user-center");
		MyWebViewActivity me = page(nextStarted());
		idleUntil(() -> answer(me, "umsapp://data/load").contains("星河科技")); // the server's detail carries the corp
		assertTrue(answer(me, "umsapp://data/load").contains("王明"));
		pageCalls(me, "umsapp://action/header-detail", null);
		assertTrue(answer(me, "umsapp://data/header-detail").contains("bgColor"));
	}

	@Test
	public void callTextAndMailHandTheSystemTheContactsNumberOrAddress() throws Exception {
		HomeActivity home = contactsTab();
		ContactDetailActivity detail = detailOf(home, 6);
		detail.findViewById(R.id.mobile_icon).performClick();
		Intent call = nextStarted();
		assertEquals(Intent.ACTION_CALL + " tel:13800000003", call.getAction() + " " + call.getDataString());
		detail.findViewById(R.id.sms_icon).performClick();
		assertEquals("13800000003", nextStarted().getStringExtra("address"));
		detail.findViewById(R.id.mail_icon).performClick();
		Intent mail = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("zhangwei@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

		// 联系人详情页上的同样三个动作
		MyWebViewActivity page = contactPage(home, "m1004");
		pageCalls(page, "umsapp://action/dial?mobile=13800000004", null);
		Intent dial = nextStarted();
		assertEquals(Intent.ACTION_DIAL + " tel:13800000004", dial.getAction() + " " + dial.getDataString());
		pageCalls(page, "umsapp://action/send-sms?mobile=13800000004", null);
		assertEquals("13800000004", nextStarted().getStringExtra("address"));
		pageCalls(page, "umsapp://action/email?mobile=liufang@example.com", null);
		mail = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("liufang@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
	}

	@Test
	public void aStarToggledTwiceIsSetThenClearedHereAndOnTheServer() throws Exception {
		HomeActivity home = contactsTab();
		ContactDetailActivity detail = detailOf(home, 6);
		CheckBox star = (CheckBox) detail.findViewById(R.id.contact_favorite);
		assertFalse(star.isChecked());
		star.performClick();
		assertTrue(star.isChecked());
		assertEquals("收藏成功", lastToast());
		idleUntil(() -> server("/api/api_0058", "").contains("m1003"));
		detail.finish();
		HomeTest.tap(home, R.id.rb_message);
		HomeTest.tap(home, R.id.rb_contact);
		idleUntil(() -> names(list(home)).toString().equals("[张伟, 陈强, 陈强, 李娜, 刘芳, 王明, 张伟]"));

		// 再点一次，这回在联系人详情页上（fav-member）：取消
		pageCalls(contactPage(home, "m1003"), "umsapp://action/fav-member?contactId=m1003", null);
		assertEquals("已取消收藏", lastToast());
		assertFalse(ContactsDB.getInstance(home).isCollect("m1003"));
		idleUntil(() -> server("/api/api_0058", "").equals("[\"m1005\"]"));
	}

	@Test
	public void searchFindsMembersInTheLocalDatabaseAndOnTheServerAndShowsWhenNothingMatches() throws Exception {
		HomeActivity home = contactsTab();
		View tab = HomeTest.shown(home).getView();
		EditText local = (EditText) tab.findViewById(R.id.et_search_keyword);
		ListView found = (ListView) tab.findViewById(R.id.myListView_contactSearch);
		local.setText("ln"); // 李娜's initials
		assertEquals(View.VISIBLE, found.getVisibility());
		assertEquals(1, rows(found).getCount());
		assertEquals("李娜", ((TextView) rows(found).getView(0, null, found).findViewById(R.id.account_name)).getText());
		local.setText("xyz");
		assertEquals(0, rows(found).getCount());

		HomeTest.tap(home, R.id.rb_workbench);
		HomeTest.shownPageCalls(home, "umsapp://view/search");
		SearchActivity search = open(SearchActivity.class, nextStarted());
		EditText keyword = (EditText) search.findViewById(R.id.et_search_keyword);
		SearchContactsAdapter hits = (SearchContactsAdapter) ((RecyclerView) search.findViewById(R.id.rv_search_contacts)).getAdapter();
		keyword.setText("zhang");
		keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		idleUntil(() -> hits.getData().size() == 1);
		assertEquals("张伟", hits.getData().get(0).getName());
		keyword.setText("xyz");
		keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		idleUntil(() -> hits.getData().isEmpty());
		assertEquals(1, hits.getItemCount()); // the empty view
	}

	@Test
	public void phoneContactsAreListedAndMembersGoIntoThePhoneBook() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
		HomeActivity home = contactsTab();
		MyWebViewActivity page = contactPage(home, "m1003");
		pageCalls(page, "umsapp://action/save-member?name=张伟&mobile=13800000003&email=zhangwei@example.com", null);
		assertEquals("已添加到本地通讯录", lastToast());
		List<ContentProviderOperation> saved = shadowOf(page.getContentResolver()).getContentProviderOperations(ContactsContract.AUTHORITY);
		assertEquals(4, saved.size()); // the raw contact, its name, number and e-mail
		assertTrue(saved.toString(), saved.toString().contains("张伟") && saved.toString().contains("13800000003"));
		pageCalls(page, "umsapp://action/create-new-contact?name=张伟&mobile=13800000003", null);
		Intent create = nextStarted();
		assertEquals(Intent.ACTION_INSERT + " 13800000003", create.getAction() + " " + create.getStringExtra(ContactsContract.Intents.Insert.PHONE));
		pageCalls(page, "umsapp://action/add-exist-contact?name=张伟&mobile=13800000003", null);
		assertEquals("添加到已有联系人失败", lastToast()); // no contacts app here to pick a contact in
		pageCalls(page, "umsapp://action/contact-select", null);
		assertEquals(CreateGroupChatActivity.class.getName(), nextStarted().getComponent().getClassName());

		phoneBook(new Object[] { "安琪", "13900000007", "an qi" }, new Object[] { "赵六", "13900000006", "zhao liu" });
		pageCalls(page, "umsapp://view/local-contacts", null);
		LocalContactActivity book = open(LocalContactActivity.class, nextStarted());
		ListView entries = (ListView) book.findViewById(R.id.group_member_list);
		idleUntil(() -> entries.getAdapter() != null && entries.getAdapter().getCount() == 2);
		entries.performItemClick(null, 1, 0);
		ContactDetailActivity zhao = open(ContactDetailActivity.class, nextStarted());
		assertEquals("赵六 13900000006", text(zhao, R.id.contact_name) + " " + text(zhao, R.id.mobile_num));
		pageCalls(page, "umsapp://action/save-member?name=赵六&mobile=13900000006", null);
		assertEquals(4, saved.size()); // already in the phone book: nothing written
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

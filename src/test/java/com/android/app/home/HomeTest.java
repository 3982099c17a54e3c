package com.android.app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.android.app.AppHarness;
import com.android.app.manager.MessageManager;
import com.android.app.ui.activity.ChatRoomActivity;
import com.android.app.ui.activity.HomeActivity;
import com.android.app.ui.activity.MyBaseActivity;
import com.android.app.ui.activity.webview.MyWebViewActivity;
import com.android.app.ui.fragment.ContactsNewFragment;
import com.android.app.ui.fragment.MsgChatFragment;
import com.android.framework.util.IntentUtil;
import com.jalravel.umsapp.aphone.appid98.R;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowLooper;

/**
 * 主页：底部页签、menu_index 与通知选页签、网页首页（api.home）与搜索页往返
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HomeTest.ShadowPageWebView.class)
public class HomeTest extends AppHarness {

	/** The fragment on screen in the home's centre area. */
	public static Fragment shown(HomeActivity home) {
		for (Fragment f : home.getSupportFragmentManager().getFragments()) {
			if (f.isVisible() && !(f instanceof DialogFragment)) { // not the product-update dialog
				return f;
			}
		}
		return null;
	}

	public static WebView webViewOf(Fragment f) {
		return (WebView) f.getView().findViewById(R.id.webview);
	}

	/** What the shown page does: calls the app through its web view's bridge. */
	public static void shownPageCalls(HomeActivity home, String event) throws Exception {
		((MyBaseActivity.JsBridge) shadowOf(webViewOf(shown(home))).getJavascriptInterface(MyBaseActivity.JS_BRIDGE_NAME))
				.request(event, null);
		ShadowLooper.idleMainLooper();
	}

	public static void tap(HomeActivity home, int tab) throws Exception {
		home.findViewById(tab).performClick();
		idleUntil(() -> shown(home) != null);
	}

	/** Robolectric's web view, keeping every answer the app hands the page (the tab pages' late answers land on the shown page too). */
	@Implements(WebView.class)
	public static class ShadowPageWebView extends ShadowWebView {
		final List<String> scripts = new CopyOnWriteArrayList<String>();

		@Implementation
		protected void evaluateJavascript(String script, ValueCallback<String> callback) {
			scripts.add(script);
			super.evaluateJavascript(script, callback);
		}
	}

	static String received(WebView page, String event) throws Exception {
		List<String> scripts = ((ShadowPageWebView) Shadow.extract(page)).scripts;
		idleUntil(() -> scripts.stream().anyMatch(s -> s.contains("\"" + event + "\"")));
		return scripts.stream().filter(s -> s.contains("\"" + event + "\"")).findFirst().get();
	}

	@Test
	public void tabsMenuIndexAndNotificationsPickTheScreen() throws Exception {
		ActivityController<HomeActivity> screen = Robolectric.buildActivity(HomeActivity.class, loginAs("13800000001", "pass1001")).setup();
		HomeActivity home = screen.get();
		assertTrue(shown(home).getArguments().getString("url").contains("workbench.html"));

		tap(home, R.id.rb_message);
		assertTrue(shown(home) instanceof MsgChatFragment);
		TextView badge = (TextView) home.findViewById(R.id.message_unread_count);
		idleUntil(() -> badge.getText().length() > 0);
		assertEquals("3", badge.getText().toString());
		tap(home, R.id.rb_contact);
		assertTrue(shown(home) instanceof ContactsNewFragment);
		tap(home, R.id.rb_me);
		assertTrue(shown(home).getArguments().getString("url").contains("me.html"));

		// 别的页面要求回到通讯录页签：menu_index "2"
		Intent toContacts = new Intent(home, HomeActivity.class);
		IntentUtil.setData(toContacts, Collections.singletonMap("menu_index", "2"));
		screen.newIntent(toContacts);
		ShadowLooper.idleMainLooper();
		assertEquals(R.id.rb_contact, ((RadioGroup) home.findViewById(R.id.home_radio_group)).getCheckedRadioButtonId());

		// 点开单聊通知：消息页签并打开该会话
		Intent chat = new Intent(home, HomeActivity.class).setAction(MessageManager.SINGLECHATACTION);
		IntentUtil.setData(chat, Collections.singletonMap("roomId", "r2"));
		screen.newIntent(chat);
		Intent room = nextStarted();
		assertEquals(ChatRoomActivity.class.getName(), room.getComponent().getClassName());
		assertEquals("r2", ((java.util.Map<?, ?>) IntentUtil.getData(room)).get("roomId"));
		assertEquals(R.id.rb_message, ((RadioGroup) home.findViewById(R.id.home_radio_group)).getCheckedRadioButtonId());
	}

	@Test
	public void homePageShowsTheServersHomeDataAndSearchComesBack() throws Exception {
		HomeActivity home = open(HomeActivity.class, loginAs("13800000002", "pass1002"));
		shownPageCalls(home, "umsapp://view/homepage");
		idleUntil(() -> shown(home).getArguments().getString("url").contains("home.html"));
		WebView page = webViewOf(shown(home));
		shownPageCalls(home, "umsapp://data/home-request");
		String answer = received(page, "umsapp://data/home");
		assertTrue(answer, answer.contains("李娜") && answer.contains("考勤"));

		shownPageCalls(home, "umsapp://view/navigateToSearch");
		Intent searchPage = nextStarted();
		assertTrue(IntentUtil.getData(searchPage).toString().contains("search.html"));
		MyWebViewActivity search = open(MyWebViewActivity.class, searchPage);
		pageCalls(search, "umsapp://view/navigateToHome?isRefresh=true&searchValue=审批", null);
		assertTrue(search.isFinishing());
		assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
		String refresh = received(page, "umsapp://data/navigateToHome");
		assertTrue(refresh, refresh.contains("umsapp://data/navigateToHome") && refresh.contains("审批"));
	}
}

package com.android.app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.android.app.global.UrlData;
import com.android.app.manager.UserInfoManager;
import com.android.app.ui.activity.HomeActivity;
import com.android.app.ui.activity.webview.MyWebViewActivity;
import com.android.util.MapUtil;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * 企业：属于两家企业的用户登录后选企业进入；进入时服务器回的配置文档替换本地的；在“我的”的设置里切换企业
 */
@RunWith(RobolectricTestRunner.class)
public class CorporationTest extends AccountCase {

	Intent enter(MyWebViewActivity corpList, String corpId, String memberId) throws Exception {
		pageCalls(corpList, "umsapp://action/enter-corp?corpId=" + corpId, null);
		Intent home = nextStarted();
		assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
		Map<String, String> user = UserInfoManager.getInstance().getUserInfo();
		assertEquals(corpId + "/" + memberId, MapUtil.getString(user, "corpId") + "/" + MapUtil.getString(user, "memberId"));
		assertEquals(corpId, MapUtil.getString(UrlData.getConfigData(), "corpId"));
		return home;
	}

	@Test
	public void memberOfTwoCorporationsChoosesAndSwitches() throws Exception {
		MyWebViewActivity corpList = page(loginAs("13800000005", "pass1005"), "corp-list.html");
		pageCalls(corpList, "umsapp://data/corp-list-request", null);
		String shown = answer(corpList);
		assertTrue(shown, shown.contains("umsapp://data/load") && shown.contains("星河科技有限公司") && shown.contains("云帆物流有限公司"));
		Intent home = enter(corpList, "1002", "m2005");

		pageCalls(settings(home), entry("settings.html", "切换企业"), null);
		MyWebViewActivity again = page(nextStarted(), "corp-list.html");
		pageCalls(again, "umsapp://data/corp-list-request", null); // asks the server again (api_0008)
		idleUntil(() -> answer(again).contains("\"errcode\":\"0\""));
		enter(again, "1001", "m1005");
	}
}

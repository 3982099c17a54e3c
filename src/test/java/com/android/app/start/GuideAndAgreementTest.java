package com.android.app.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.android.app.AppHarness;
import com.android.app.ui.activity.AgreementActivity;
import com.android.app.ui.activity.DemonstrateActivity;
import com.android.app.ui.activity.HomeActivity;
import com.android.app.ui.activity.InitActivity;
import com.android.app.ui.activity.webview.MyWebViewActivity;
import com.android.custom.MyManager;
import com.android.framework.util.IntentUtil;
import com.android.util.MapUtil;
import com.jalravel.umsapp.aphone.appid98.R;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * 启动时的引导页（每个版本第一次启动）与用户协议页
 */
@RunWith(RobolectricTestRunner.class)
public class GuideAndAgreementTest extends AppHarness {

	static String page(Intent next) {
		return MapUtil.getString((Map<String, String>) IntentUtil.getData(next), "url");
	}

	@Test
	public void guidePagesTurnByThemselvesToLoginAndAreNotShownAgainAfterLogin() throws Exception {
		Robolectric.buildActivity(InitActivity.class).setup();
		Intent guide = nextStarted();
		assertEquals(DemonstrateActivity.class.getName(), guide.getComponent().getClassName());
		open(DemonstrateActivity.class, guide);
		ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS); // three pages, five seconds each
		assertTrue(page(nextStarted()).contains("login.html"));

		assertEquals(HomeActivity.class.getName(), loginAs("13800000001", "pass1001").getComponent().getClassName());
		Robolectric.buildActivity(InitActivity.class).setup();
		assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void agreeingToTheAgreementIsKeptAndGoesOnToLogin() throws Exception {
		AgreementActivity agreement = open(AgreementActivity.class, new Intent());
		agreement.findViewById(R.id.btn_agree).performClick();
		assertTrue(MyManager.getMyPreference().read("is_agree_agreement", false));
		Intent next = nextStarted();
		assertEquals(MyWebViewActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(page(next).contains("login.html"));
	}
}

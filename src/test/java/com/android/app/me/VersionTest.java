package com.android.app.me;

import static com.android.app.me.MeTest.answer;
import static com.android.app.me.MeTest.call;
import static com.android.app.me.MeTest.meTab;
import static com.android.app.me.SettingsTest.dialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.TextView;

import com.android.app.AppHarness;
import com.android.app.manager.updatamanager.DownloadService;
import com.android.app.ui.activity.CheckUpgradeActivity;
import com.android.app.ui.activity.HomeActivity;
import com.android.app.ui.activity.WorkDeskItemActivity;
import com.android.app.ui.activity.webview.MyWebViewActivity;
import com.android.app.ui.fragment.dialog.ConfirmUpdataDialog;
import com.android.app.ui.fragment.dialog.ProductUpdateDialog;
import com.android.custom.MyManager;
import com.jalravel.umsapp.aphone.appid98.R;

import java.io.File;
import java.nio.file.Files;
import java.util.zip.ZipFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowStatFs;

/**
 * 版本与升级：服务器按本机版本 2.0.0 答 none / optional / mandatory
 */
@RunWith(RobolectricTestRunner.class)
public class VersionTest extends AppHarness {

	void serverVersions(String current, String minSupported) {
		server.seed.getJSONObject("version").fluentPut("current", current).fluentPut("minSupported", minSupported);
	}

	CheckUpgradeActivity versionScreen() throws Exception {
		call(meTab(), "umsapp://view/version", null);
		return open(CheckUpgradeActivity.class, nextStarted());
	}

	@Test
	public void optionalUpgradeDownloadsTheServersApkAndInstallsIt() throws Exception {
		CheckUpgradeActivity version = versionScreen();
		View confirm = dialog(version, ConfirmUpdataDialog.class);
		assertEquals(View.VISIBLE, confirm.findViewById(R.id.tv_update_no).getVisibility());
		assertEquals("最新版本：2.1.0", ((TextView) confirm.findViewById(R.id.tv_update_free)).getText().toString());
		confirm.findViewById(R.id.tv_update_yes).performClick();

		Intent download;
		do { // the services the app started, up to the download
			download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		} while (!DownloadService.class.getName().equals(download.getComponent().getClassName()));
		assertEquals(base + "/stub/download/umsapp-2.1.0.apk", download.getStringExtra("url"));
		ComponentName installer = new ComponentName("com.android.packageinstaller", "InstallStart"); // the device's
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		pm.addActivityIfNotPresent(installer);
		IntentFilter apks = new IntentFilter(Intent.ACTION_VIEW, "application/vnd.android.package-archive");
		apks.addCategory(Intent.CATEGORY_DEFAULT);
		pm.addIntentFilterForActivity(installer, apks);
		Robolectric.buildService(DownloadService.class, download).create().startCommand(0, 1);
		Intent install = nextStarted();
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(MyManager.getDirData().getDir("update_apk/"), "update.apk");
		try (ZipFile zip = new ZipFile(apk)) {
			assertEquals("2.1.0", new String(zip.getInputStream(zip.getEntry("assets/version.txt")).readAllBytes(), "UTF-8"));
		}
	}

	@Test
	public void mandatoryUpgradeOnTheAboutPageOpensTheApk() throws Exception {
		serverVersions("2.1.0", "2.0.1");
		WorkDeskItemActivity settings = SettingsTest.settingsPage(meTab());
		call(settings, "umsapp://action/version", null);
		MyWebViewActivity about = open(MyWebViewActivity.class, nextStarted());
		assertTrue(shadowOf(MeTest.page(about)).getLastLoadedUrl().endsWith("version.html"));
		call(about, "umsapp://data/version-request", null);
		View confirm = dialog(about, ConfirmUpdataDialog.class);
		assertEquals(View.GONE, confirm.findViewById(R.id.tv_update_no).getVisibility());
		assertEquals("最新版本：2.1.0", ((TextView) confirm.findViewById(R.id.tv_update_fore)).getText().toString());
		answer(about, "umsapp://data/load", "\"version\":\"2.0.0\"");

		ShadowStatFs.registerStats(MyManager.getDirData().getDir("update_apk/"), 100000, 100000, 100000); // 400 MB free
		confirm.findViewById(R.id.tv_update_yes).performClick();
		Intent browser = nextStarted();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(base + "/stub/download/umsapp-2.1.0.apk", browser.getDataString());
	}

	@Test
	public void noUpgradeWhenTheServersVersionIsThisOne() throws Exception {
		serverVersions("2.0.0", "1.5.0");
		versionScreen();
		idleUntil(() -> "已是最新版本".equals(lastToast()));
	}

	@Test
	public void productNoticeOnHomeCanBePostponed() throws Exception {
		HomeActivity home = open(HomeActivity.class, loginAs("13800000002", "pass1002"));
		View notice = dialog(home, ProductUpdateDialog.class);
		notice.findViewById(R.id.iv_choice).performClick();
		notice.findViewById(R.id.tv_btn_close).performClick();
		idleUntil(() -> "1".equals(server.memberEntry("m1002").getString("postponed")));
	}
}

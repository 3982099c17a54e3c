package com.android.app.me;

import static com.android.app.me.MeTest.call;
import static com.android.app.me.MeTest.meTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.android.app.AppHarness;
import com.android.app.ui.activity.FontSizeAcivity;
import com.android.app.ui.activity.HomeActivity;
import com.android.app.ui.activity.InitActivity;
import com.android.app.ui.activity.WorkDeskItemActivity;
import com.android.app.ui.activity.webview.MyWebViewActivity;
import com.android.app.ui.fragment.dialog.ConfirmDialog;
import com.android.app.ui.view.SetTextSizeView;
import com.android.custom.util.FileUtil;
import com.jalravel.umsapp.aphone.appid98.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * 设置：我的页进设置页；字体大小（重启后保持）、清除缓存；网页配置的标题栏菜单
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppHarness {

	/** The view of the dialog of that class the screen shows. */
	static View dialog(FragmentActivity screen, Class<? extends DialogFragment> type) throws Exception {
		final DialogFragment[] d = new DialogFragment[1];
		idleUntil(() -> (d[0] = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(type.getName())) != null
				&& d[0].getDialog() != null);
		return d[0].getDialog().getWindow().getDecorView();
	}

	static WorkDeskItemActivity settingsPage(HomeActivity me) throws Exception {
		call(me, "umsapp://view/settings?title=设置&url=file:///android_asset/theme/html/settings.html", null);
		return open(WorkDeskItemActivity.class, nextStarted());
	}

	@Test
	public void fontSizeChosenInSettingsIsKeptAcrossTheRestart() throws Exception {
		WorkDeskItemActivity settings = settingsPage(meTab());
		call(settings, "umsapp://view/font-size", null);
		FontSizeAcivity font = open(FontSizeAcivity.class, nextStarted());

		SetTextSizeView slider = font.findViewById(R.id.set_size);
		float r = 10 * font.getResources().getDisplayMetrics().density, x = r + (slider.getWidth() - 2 * r) * 3 / 4;
		slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 5, 0));
		slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 5, 0));
		ShadowLooper.idleMainLooper();
		TextView preview = ((ListView) font.findViewById(R.id.config_list)).getChildAt(0).findViewById(R.id.corporation_name);
		assertEquals("设置", preview.getText().toString()); // the config's myConfig entries, at the chosen size
		assertEquals(1.3f * new TextView(font).getTextSize(), preview.getTextSize(), 0.01f);
		font.findViewById(R.id.leftnavigation_btn).performClick();
		dialog(font, ConfirmDialog.class).findViewById(R.id.agreement_positive).performClick();

		Intent restart = nextStarted();
		assertEquals(InitActivity.class.getName(), restart.getComponent().getClassName());
		assertEquals(1.3f, open(InitActivity.class, restart).getResources().getConfiguration().fontScale, 0.001f);
		FontSizeAcivity reopened = open(FontSizeAcivity.class, new Intent());
		assertEquals(1.3f, reopened.getResources().getConfiguration().fontScale, 0.001f);
		assertEquals(reopened.getResources().getColor(R.color.chat_item_file_size),
				((TextView) reopened.findViewById(R.id.size_large)).getCurrentTextColor());
	}

	@Test
	public void clearCacheInSettingsDeletesTheMembersFilesAndImages() throws Exception {
		WorkDeskItemActivity settings = settingsPage(meTab());
		File theme = new File(FileUtil.CURRENT_PATH + "/Government/1001_m1002/theme/html/me.html");
		File image = new File(settings.getCacheDir(), "image/avatar");
		for (File f : new File[] { theme, image }) {
			f.getParentFile().mkdirs();
			assertTrue(f.createNewFile());
		}
		call(settings, "umsapp://action/clear-cache", null);
		assertFalse(theme.exists());
		assertFalse(image.exists());
		assertEquals("缓存已清除", lastToast());
	}

	@Test
	public void settingsPageAndAPagesHeaderMenu() throws Exception {
		HomeActivity home = meTab();
		WorkDeskItemActivity settings = settingsPage(home);
		assertEquals("设置", ((TextView) settings.findViewById(R.id.workbench_detail_title)).getText().toString());
		assertTrue(shadowOf((WebView) settings.findViewById(R.id.webView)).getLastLoadedUrl().endsWith("settings.html"));

		MyWebViewActivity info = MeTest.openFrom(home, "umsapp://view/user-info", "user-info.html");
		call(info, "umsapp://action/view-settings", "{\"style\":{\"header\":{\"optBtn\":{\"text\":\"更多\","
				+ "\"actionBtns\":[{\"text\":\"更换头像\",\"action\":\"umsapp://action/upload-avatar\"}]}}}}");
		TextView opt = info.findViewById(R.id.pop_btn_text);
		assertEquals("更多", opt.getText().toString());
		opt.performClick();
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		View item = menu.getContentView().findViewById(R.id.menu_item);
		assertEquals("更换头像", ((TextView) item.findViewById(R.id.menu_text)).getText().toString());
		item.performClick();
		MeTest.answer(info, "onUmsappData(\"umsapp://action/upload-avatar\"");
	}
}

package com.android.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The README's start command (not part of the test suite): the replacement server, the app from its
 * manifest (MainApp, then the launcher; prosody first when installed), the splash runs out; prints the screen it lands on and saves
 * a screenshot to target/start-screen.png. -Dstart.login=mobile:password logs in on the login page first.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppHarness {

	@Test
	public void start() throws Exception {
		if (new File("/usr/bin/prosody").exists()) { // the chat server (stubs/prosody), as .ci/run starts it
			new ProcessBuilder("stubs/prosody/start.sh").inheritIO().start().waitFor();
		}
		String app = RuntimeEnvironment.getApplication().getPackageName();
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(app);
		Activity screen = Robolectric.buildActivity(classOf(launcher), launcher).setup().get();
		System.out.println("launcher: " + screen.getClass().getName() + " (application "
				+ RuntimeEnvironment.getApplication().getClass().getName() + ", server " + base + ")");
		screen = open(nextStarted());
		if (screen instanceof com.android.app.ui.activity.DemonstrateActivity) { // a version's first start: the guide, then 立即体验
			System.out.println("guide: " + screen.getClass().getName());
			screen.findViewById(com.jalravel.umsapp.aphone.appid98.R.id.enter_btn).performClick();
			screen = open(nextStarted());
		}
		String login = System.getProperty("start.login", "");
		if (login.contains(":")) {
			String[] up = login.split(":", 2);
			pageCalls(screen, "umsapp://action/login?mobile=" + up[0] + "&password=" + up[1], null);
			screen = open(nextStarted());
		}
		ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
		Thread.sleep(1000);
		ShadowLooper.idleMainLooper();

		View root = screen.getWindow().getDecorView();
		StringBuilder texts = new StringBuilder();
		collect(root, texts);
		System.out.println("screen: " + screen.getClass().getName());
		System.out.println("texts:" + texts);
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		File png = new File("target/start-screen.png");
		try (OutputStream out = new FileOutputStream(png)) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + png.getAbsolutePath() + " (" + root.getWidth() + "x" + root.getHeight() + ")");
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> classOf(Intent intent) throws ClassNotFoundException {
		return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
	}

	private static Activity open(Intent intent) throws Exception {
		return open(classOf(intent), intent);
	}

	/** The texts shown on screen, and the page a web view shows. */
	private static void collect(View v, StringBuilder out) {
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.append(" [").append(((TextView) v).getText()).append(']');
		} else if (v instanceof WebView) {
			out.append(" [page ").append(shadowOf((WebView) v).getLastLoadedUrl()).append(']');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}
}

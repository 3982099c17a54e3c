package com.android.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.app.AppHarness;
import com.android.app.PhoneBook;
import com.android.app.ui.activity.ChatRoomActivity;
import com.android.app.ui.activity.ContactDetailActivity;
import com.android.app.ui.activity.ContactStructureNewActivity;
import com.android.app.ui.activity.CreateGroupChatActivity;
import com.android.app.ui.activity.DemonstrateActivity;
import com.android.app.ui.activity.EditGroupActivity;
import com.android.app.ui.activity.HomeActivity;
import com.android.app.ui.activity.InitActivity;
import com.android.app.ui.activity.SendRemindActivity;
import com.android.app.ui.activity.webview.MyWebViewActivity;
import com.jalravel.umsapp.aphone.appid98.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * A phone of 360 by 740 dp, drawn natively: from the launcher by touch through the guide, the login page, each
 * home tab and the screens one touch further. Every control a screen shows has a size, lies on the screen, and
 * a touch at its middle reaches it; each screen is saved as target/walk/NN-name.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
public class TouchWalkTest extends AppHarness {

	static { // natively drawn pictures are read through FileDescriptor, which Java 17 closes to Robolectric
		try {
			Field unsafe = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
			unsafe.setAccessible(true);
			sun.misc.Unsafe u = (sun.misc.Unsafe) unsafe.get(null);
			Field trusted = MethodHandles.Lookup.class.getDeclaredField("IMPL_LOOKUP");
			MethodHandles.Lookup lookup = (MethodHandles.Lookup) u.getObject(u.staticFieldBase(trusted), u.staticFieldOffset(trusted));
			lookup.findVirtual(Module.class, "implAddOpensToAllUnnamed", MethodType.methodType(void.class, String.class))
					.invoke(Object.class.getModule(), "java.io");
		} catch (Throwable e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	private final List<String> faults = new ArrayList<String>();
	private int shots;

	@Test
	public void eachControlNearTheStartIsOnTheScreenAndTakesATouch() throws Exception {
		PhoneBook.install();
		look(Robolectric.buildActivity(InitActivity.class).setup().get());
		Intent next = nextStarted();
		if (DemonstrateActivity.class.getName().equals(next.getComponent().getClassName())) {
			Activity guide = look(open(DemonstrateActivity.class, next));
			tap(guide, R.id.enter_btn);
			next = nextStarted();
		}
		MyWebViewActivity login = look(open(MyWebViewActivity.class, next));
		pageCalls(login, "umsapp://action/login?mobile=13800000001&password=pass1001", null);
		HomeActivity home = open(HomeActivity.class, nextStarted());

		tap(home, R.id.rb_message);
		idleUntil(() -> ((AbsListView) shown(home.getWindow().getDecorView(), R.id.message_list)).getChildCount() > 0);
		look(home);
		tap(home, R.id.add_group_contact);
		View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().getRootView();
		tap(menu, R.id.create_notice_layout);
		back(look(open(CreateGroupChatActivity.class, started(CreateGroupChatActivity.class))));
		tapRow(home, R.id.message_list);
		ChatRoomActivity chat = open(ChatRoomActivity.class, started(ChatRoomActivity.class));
		idleUntil(() -> ((ViewGroup) chat.findViewById(R.id.pull_refresh_list_notice)).findViewById(R.id.conversation_time) != null);
		look(chat);
		tap(chat, R.id.chat_more_style);
		look(chat);
		tap(chat, R.id.add_group_contact);
		back(look(open(EditGroupActivity.class, started(EditGroupActivity.class))));
		back(chat);

		tap(home, R.id.rb_workbench);
		look(home);

		tap(home, R.id.rb_contact);
		idleUntil(() -> ((AbsListView) shown(home.getWindow().getDecorView(), R.id.contacts_listview)).getChildCount() > 2);
		look(home);
		tapRow(home, R.id.contacts_listview);
		back(look(open(ContactDetailActivity.class, started(ContactDetailActivity.class))));
		tap(home, R.id.group_click_layout);
		back(look(open(ContactStructureNewActivity.class, started(ContactStructureNewActivity.class))));

		tap(home, R.id.rb_remind);
		idleUntil(() -> ((AbsListView) shown(home.getWindow().getDecorView(), R.id.remind_list)).getChildCount() > 0); // the filter shows with the reminders
		look(home);
		tap(home, R.id.select_remind);
		tap(home, R.id.my_send);
		assertTrue(shown(home.getWindow().getDecorView(), R.id.select_remind_layout) == null);
		tap(home, R.id.add_remind);
		back(look(open(SendRemindActivity.class, started(SendRemindActivity.class))));

		tap(home, R.id.rb_me);
		look(home);

		assertTrue(String.join("\n", faults), faults.isEmpty());
	}

	private static Intent started(Class<?> screen) throws Exception {
		Intent intent = nextStarted();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private static void back(Activity screen) {
		screen.finish();
		ShadowLooper.idleMainLooper();
	}

	/** Lays the screen out, notes each control that is 0 px, lies off the screen or is covered; saves its picture. */
	private <T extends Activity> T look(T screen) throws Exception {
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		View root = screen.getWindow().getDecorView();
		String name = String.format("%02d-%s", ++shots, screen.getClass().getSimpleName());
		check(root, root, false, name);
		File dir = new File("target/walk");
		dir.mkdirs();
		Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(picture));
		try (OutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return screen;
	}

	private void check(View root, View v, boolean scrolled, String screen) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		boolean shows = v instanceof TextView ? ((TextView) v).getText().length() > 0
				: v instanceof ImageView ? ((ImageView) v).getDrawable() != null : v.isClickable();
		if (shows && (v.getId() & 0xff000000) == 0x7f000000) { // a view of the app's layouts
			Rect place = new Rect();
			Rect screenRect = new Rect(0, 0, root.getWidth(), root.getHeight());
			boolean placed = v.getGlobalVisibleRect(place);
			String what = screen + ": " + v.getResources().getResourceEntryName(v.getId());
			if (v.getWidth() == 0 || v.getHeight() == 0) {
				faults.add(what + " is 0 px (" + v.getWidth() + "x" + v.getHeight() + ")");
			} else if (!scrolled && (!placed || !screenRect.contains(place))) { // in a list or a slide, scrolled away
				faults.add(what + " is off the screen at " + place);
			} else if (placed && v.isClickable() && !reaches(root, v, place.centerX(), place.centerY())) {
				faults.add(what + " is covered at " + place.centerX() + "," + place.centerY());
			}
		}
		if (v instanceof ViewGroup) {
			boolean scrolls = scrolled || v instanceof AbsListView || v instanceof ScrollView
					|| v instanceof androidx.recyclerview.widget.RecyclerView;
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				check(root, ((ViewGroup) v).getChildAt(i), scrolls, screen);
			}
		}
	}

	/** Whether the topmost clickable view under the point is the control or lies inside it. */
	private static boolean reaches(View root, View control, int x, int y) {
		View top = topClickable(root, x, y);
		for (View v = top; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
			if (v == control) {
				return true;
			}
		}
		return top == null;
	}

	private static View topClickable(View v, int x, int y) {
		Rect r = new Rect();
		if (v.getVisibility() != View.VISIBLE || !v.getGlobalVisibleRect(r) || !r.contains(x, y)) {
			return null;
		}
		if (v instanceof ViewGroup) {
			for (int i = ((ViewGroup) v).getChildCount() - 1; i >= 0; i--) {
				View hit = topClickable(((ViewGroup) v).getChildAt(i), x, y);
				if (hit != null) {
					return hit;
				}
			}
		}
		return v.isClickable() ? v : null;
	}

	/** A finger down and up at the middle of the control, through the window. */
	private static void tap(Activity screen, int id) {
		tap(screen.getWindow().getDecorView(), id);
	}

	private static void tap(View window, int id) {
		View control = shown(window, id);
		Rect place = new Rect();
		assertTrue(window.getResources().getResourceEntryName(id) + " is not on the screen",
				control != null && control.getGlobalVisibleRect(place) && !place.isEmpty());
		touch(window, place.exactCenterX(), place.exactCenterY());
	}

	private void tapRow(Activity screen, int listId) {
		AbsListView list = (AbsListView) shown(screen.getWindow().getDecorView(), listId);
		View row = list.getChildAt(list.getChildCount() - 1);
		Rect place = new Rect();
		row.getGlobalVisibleRect(place);
		touch(screen.getWindow().getDecorView(), place.exactCenterX(), place.exactCenterY());
	}

	/** The control of that id that shows: tabs that were open stay in the home screen, hidden. */
	private static View shown(View v, int id) {
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (v.getId() == id) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = shown(((ViewGroup) v).getChildAt(i), id);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static void touch(View root, float x, float y) {
		long t = SystemClock.uptimeMillis();
		root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		ShadowLooper.idleMainLooper();
	}
}

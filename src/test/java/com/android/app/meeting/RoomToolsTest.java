package com.android.app.meeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.NumberPicker;

import com.fenronix.khbuilib.R;
import com.fenronix.khbuilib.service.KHBService;
import com.fenronix.khbuilib.ui.ConfRoom;
import com.fenronix.khbuilib.ui.KHBActivity;
import com.fenronix.khbuilib.ui.MeetingSetActivity;
import com.fenronix.khbuilib.ui.view.JavaScriptMethods;
import com.fenronix.khbuilib.ui.view.WhiteboardWebView;
import com.fenronix.khbuilib.ui.wm.SpeechManager;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import io.socket.client.Ack;
import io.socket.client.IO;
import io.socket.client.Socket;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;

/**
 * 会议室的工具：会议信息、共享与更多弹窗，白板与文档，字幕与翻译，后台通知
 */
@RunWith(RobolectricTestRunner.class)
public class RoomToolsTest extends MeetingCase {

	View screen() {
		return room.getWindow().getDecorView();
	}

	@Test
	public void meetingInfoShowsTheRoomAndCopiesTheInvitationAndMoreOpensSettings() throws Exception {
		enterRoom();
		assertTrue(tapText(screen(), "800-100-004"));
		View info = room.getMdialogMeetInfo().getView();
		assertEquals("800100004", text(info, R.id.tv_roomid));
		info.findViewById(R.id.tv_yaoqing).performLongClick();
		ClipboardManager clip = (ClipboardManager) room.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("邀请您参加会议：项目启动会\n会议号：800100004\n会议密码：1357", clip.getText().toString());
		room.getMdialogMeetInfo().dismiss();
		assertTrue(tapText(screen(), "更多"));
		assertTrue(tapText(room.getMMoreDialog().getView(), "会议设置"));
		assertEquals(MeetingSetActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	/** The room's service the app started (or stopped) last. */
	static Intent khbService(boolean stopped) {
		for (Intent i; (i = stopped ? shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService()
				: shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null;) {
			if (KHBService.class.getName().equals(i.getComponent().getClassName())) {
				return i;
			}
		}
		throw new AssertionError("the room's service was not " + (stopped ? "stopped" : "started"));
	}

	/** Another participant (李娜): a socket.io client of the test in the room; the whiteboard strokes it gets are kept. */
	Socket peer(List<String> strokes) throws Exception {
		IO.Options options = new IO.Options();
		options.transports = new String[] { "websocket" };
		options.forceNew = true;
		Socket socket = IO.socket(signalling + "/?peerId=p-li&roomId=800100004", options);
		socket.on("pub-msg", args -> strokes.add(String.valueOf(args[0])));
		socket.connect();
		socket.emit("request", new org.json.JSONObject("{\"method\":\"join\",\"target\":\"room\",\"data\":{\"rtpCapabilities\":{},"
				+ "\"appData\":{\"displayName\":\"李娜\",\"device\":\"web\",\"host\":\"\",\"share\":\"\"}}}"), (Ack) args -> { });
		return socket;
	}

	/** The room's 共享, then the item of that name: the share area's web view, once it loads the asset page. */
	WhiteboardWebView share(String item, String page) throws Exception {
		assertTrue(tapText(screen(), "共享"));
		assertTrue(tapText(room.getSupportFragmentManager().getFragments().get(room.getSupportFragmentManager().getFragments().size() - 1).getView(), item));
		WhiteboardWebView[] shown = new WhiteboardWebView[1];
		idleUntil(() -> (shown[0] = all(screen(), WhiteboardWebView.class).stream()
				.filter(w -> ("file:///android_asset/" + page).equals(shadowOf(w).getLastLoadedUrl())).findFirst().orElse(null)) != null);
		return shown[0];
	}

	@Test
	public void sharedWhiteboardCarriesStrokesBothWays() throws Exception {
		enterRoom();
		List<String> strokes = Collections.synchronizedList(new ArrayList<String>());
		Socket li = peer(strokes);
		WhiteboardWebView board = share("白板", "drawh5.html");
		room.getAssets().open("drawh5.html").close();
		JavaScriptMethods page = (JavaScriptMethods) shadowOf(board).getJavascriptInterface("Share");
		shadowOf(board).getWebViewClient().onPageFinished(board, "file:///android_asset/drawh5.html");
		assertEquals("javaScript:setDrawTool(true)", shadowOf(board).getLastLoadedUrl()); // the sharer draws
		page.onload();
		page.send("{\"type\":\"line\",\"points\":[[1,2],[30,40]]}");
		idleUntil(() -> strokes.stream().anyMatch(m -> m.contains("\"name\":\"draw\"") && m.contains("[30,40]")));
		li.emit("pub-msg", new org.json.JSONObject("{\"id\":\"d1\",\"save\":0,\"to\":\"_all_\",\"name\":\"draw\",\"body\":{\"type\":\"line\",\"points\":[[5,6],[7,8]]}}"));
		idleUntil(() -> String.valueOf(shadowOf(board).getLastLoadedUrl()).startsWith("javaScript:onMessage(\"{\\\"type\\\":\\\"line\\\",\\\"points\\\":[[5,6],[7,8]]}\")"));
		// a quote in the peer's text stays inside the page's string
		li.emit("pub-msg", new org.json.JSONObject("{\"id\":\"d2\",\"save\":0,\"to\":\"_all_\",\"name\":\"draw\",\"body\":{\"type\":\"doc\",\"name\":\"Li's plan\"}}"));
		idleUntil(() -> String.valueOf(shadowOf(board).getLastLoadedUrl()).startsWith("javaScript:onMessage(\"{\\\"type\\\":\\\"doc\\\",\\\"name\\\":\\\"Li's plan\\\"}\")"));
		assertFalse(board.getSettings().getAllowUniversalAccessFromFileURLs() || board.getSettings().getAllowFileAccessFromFileURLs());
		li.close();
	}

	@Test
	public void sharedDocumentIsPickedOnItsPageAndReachesTheOthers() throws Exception {
		enterRoom();
		List<String> got = Collections.synchronizedList(new ArrayList<String>());
		Socket li = peer(got);
		WhiteboardWebView board = share("文档", "document.html");
		String html = new String(room.getAssets().open("document.html").readAllBytes(), StandardCharsets.UTF_8);
		assertTrue(html, html.contains("<input type=\"file\" onchange=\"pickFile(this)\">")); // the sharer picks its document
		Uri[][] picked = new Uri[1][];
		assertTrue(shadowOf(board).getWebChromeClient().onShowFileChooser(board, uris -> picked[0] = uris, null)); // the file input's tap
		Intent picker = nextStarted();
		assertEquals(Intent.ACTION_CHOOSER, picker.getAction());
		shadowOf(room).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/plan.png")));
		assertEquals("content://media/plan.png", picked[0][0].toString());
		JavaScriptMethods page = (JavaScriptMethods) shadowOf(board).getJavascriptInterface("Share");
		page.onload();
		page.send("{\"type\":\"doc\",\"name\":\"plan.png\",\"url\":\"data:image/png;base64,iVBORw0KGgo=\"}"); // what pickFile publishes
		idleUntil(() -> got.stream().anyMatch(m -> m.contains("\"name\":\"draw\"") && m.contains("plan.png")));
		li.close();
	}

	@Test
	public void sharePagesEndShareEndsTheShareForTheOthers() throws Exception {
		enterRoom();
		List<String> got = Collections.synchronizedList(new ArrayList<String>());
		Socket li = peer(got);
		li.on("peer-data-changed", args -> got.add(String.valueOf(args[0])));
		WhiteboardWebView board = share("白板", "drawh5.html");
		idleUntil(() -> ConfRoom.Companion.getInstance().selfIsShare());
		((JavaScriptMethods) shadowOf(board).getJavascriptInterface("Share")).endShare();
		idleUntil(() -> got.stream().anyMatch(m -> m.contains("\"share\":\"none\"")));
		li.close();
	}

	@Test
	public void aPeerWhoJoinsMidShareGetsWhatWasSharedBefore() throws Exception {
		enterRoom();
		WhiteboardWebView board = share("白板", "drawh5.html");
		idleUntil(() -> ConfRoom.Companion.getInstance().selfIsShare());
		JavaScriptMethods page = (JavaScriptMethods) shadowOf(board).getJavascriptInterface("Share");
		page.onload();
		List<String> got = Collections.synchronizedList(new ArrayList<String>());
		Socket li = peer(got);
		idleUntil(() -> "javaScript:sendNewPeerFile()".equals(shadowOf(board).getLastLoadedUrl())); // after sendHistDraw()
		page.sendHist("{\"type\":\"history\",\"items\":[{\"type\":\"line\",\"points\":[[1,2],[30,40]]},{\"type\":\"doc\",\"name\":\"plan.png\"}]}");
		idleUntil(() -> got.stream().anyMatch(m -> m.contains("\"to\":\"p-li\"") && m.contains("[30,40]") && m.contains("plan.png")));
		li.close();
	}

	/** What 王明 says into the microphone: the recognizer stand-in hears text (UTF-8) in the 16 kHz samples the room hands on. */
	final BlockingQueue<byte[]> voice = new LinkedBlockingQueue<byte[]>();

	void say(String words) {
		byte[] text = (words + "\n").getBytes(StandardCharsets.UTF_8);
		text = text.length % 2 == 0 ? text : (words + " \n").getBytes(StandardCharsets.UTF_8);
		byte[] pcm = new byte[2 * (3 * (text.length / 2) - 2)]; // 48 kHz: the room keeps every third sample
		for (int i = 0; i < text.length; i += 2) {
			pcm[3 * i] = text[i];
			pcm[3 * i + 1] = text[i + 1];
		}
		voice.add(pcm);
	}

	@Test
	public void spokenWordsAreRecognisedAndTranslatedIntoSubtitles() throws Exception {
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
				try {
					byte[] said = voice.poll(10, TimeUnit.MILLISECONDS);
					System.arraycopy(said == null ? new byte[size] : said, 0, data, offset, said == null ? size : said.length);
					return said == null ? size : said.length;
				} catch (InterruptedException e) {
					return 0;
				}
			}
		});
		enterRoom();
		ConfRoom.Companion.getInstance().getConfFunction().getFunctions().put("aiTranslate", true); // a meeting with AI translation
		assertTrue(tapText(screen(), "更多"));
		assertTrue(tapText(room.getMMoreDialog().getView(), "AI识别翻译"));
		assertTrue(tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定"));
		View setting = room.getSupportFragmentManager().findFragmentByTag("DialogMultilingualSetting").getView();
		setting.findViewById(R.id.mMSSelectSelfTranslateLanguage).performClick();
		View wheel = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		all(wheel, NumberPicker.class).get(0).setValue(1);
		assertTrue(tapText(wheel, "完成")); // 英文
		((CompoundButton) setting.findViewById(R.id.mMSMyselfTranslateSwitch)).setChecked(true);
		assertTrue(tapText(setting, "开始同传"));
		idleUntil(() -> SpeechManager.Companion.getInstance().isRunning());
		say("大家好我们今天开始会议");
		idleUntil(() -> "hello everyone we today start meeting".equals(text(screen(), R.id.mSubtitleTranslateTranslateView)));
		assertEquals("大家好我们今天开始会议", text(screen(), R.id.mSubtitleTranslateSrcView));
	}

	@Test
	public void backgroundRoomShowsANotificationThatBringsItBack() throws Exception {
		enterRoom();
		controller.pause().stop();
		Intent service = khbService(false);
		Robolectric.buildService(KHBService.class, service).create().startCommand(0, 1);
		NotificationManager nm = (NotificationManager) room.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification shown = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("会议中进行中...", shadowOf(shown).getContentText().toString());
		shown.contentIntent.send();
		Intent back = nextStarted();
		assertEquals(KHBActivity.class.getName(), back.getComponent().getClassName());
		// the running room comes to the front (one room per task), not a new empty one
		assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, room.getPackageManager().getActivityInfo(back.getComponent(), 0).launchMode);
		controller.newIntent(back).restart().resume();
		khbService(true); // back in front: the notification goes
	}
}

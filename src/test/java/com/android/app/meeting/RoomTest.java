package com.android.app.meeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenronix.khbuilib.engine.KHBConfConfig;
import com.fenronix.khbuilib.ui.KHBActivity;
import com.fenronix.khbuilib.ui.view.TabItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import io.socket.client.Ack;
import io.socket.client.IO;
import io.socket.client.Socket;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * 会议室：经加入会议进入会议室（信令服务器），另一参会人（测试自己的 socket.io 客户端）同在房间
 */
@RunWith(RobolectricTestRunner.class)
public class RoomTest extends MeetingCase {

	ActivityController<KHBActivity> controller;
	KHBActivity room;
	String signalling;
	final List<Peer> peers = new ArrayList<Peer>();

	/** Another participant: a plain socket.io client in the room; what the server sends it is kept. */
	class Peer {
		final Socket socket;
		final List<String> got = Collections.synchronizedList(new ArrayList<String>());

		Peer(String roomId, String peerId) throws Exception {
			IO.Options options = new IO.Options();
			options.transports = new String[] { "websocket" };
			options.forceNew = true;
			socket = IO.socket(signalling + "/?peerId=" + peerId + "&roomId=" + roomId, options);
			for (String event : new String[] { "notification", "pub-msg", "peer-data-changed", "del-msg", "cl-closed", "server-history" }) {
				socket.on(event, args -> got.add(event + " " + args[0]));
			}
			socket.on("request", args -> {
				got.add("request " + args[0]);
				((Ack) args[args.length - 1]).call("{\"ok\":true}");
			});
			socket.connect();
			peers.add(this);
		}

		/** A request of the media room, answered by the server's acknowledgement. */
		JSONObject request(String method, JSONObject data) throws Exception {
			JSONObject[] answer = new JSONObject[1];
			CountDownLatch done = new CountDownLatch(1);
			socket.emit("request", new JSONObject().put("method", method).put("target", "room").put("data", data), (Ack) args -> {
				answer[0] = (JSONObject) args[0];
				done.countDown();
			});
			done.await(5, TimeUnit.SECONDS);
			return answer[0];
		}

		Peer join(String name) throws Exception {
			request("join", new JSONObject().put("rtpCapabilities", new JSONObject())
					.put("appData", new JSONObject().put("displayName", name).put("device", "web").put("host", "").put("share", "")));
			return this;
		}

		boolean got(String... parts) {
			synchronized (got) {
				for (String event : got) {
					boolean all = true;
					for (String part : parts) {
						all &= event.contains(part);
					}
					if (all) {
						return true;
					}
				}
			}
			return false;
		}
	}

	@After
	public void closePeers() {
		for (Peer p : peers) {
			p.socket.close();
		}
	}

	/** 王明 joins 项目启动会 (800100004) by its number and password and is in the room. */
	KHBActivity enterRoom() throws Exception {
		meeting("800100004", "项目启动会", -5, 60, "1357");
		meetingTab();
		joinScreen("800100004", "1357");
		Intent next = nextStarted();
		signalling = ((KHBConfConfig) next.getParcelableExtra("KHB_CONF_CONFIG")).getServer();
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		controller = Robolectric.buildActivity(KHBActivity.class, next).setup();
		room = controller.get();
		idleUntil(() -> "已加入会议 800100004".equals(lastToast()));
		return room;
	}

	/** Taps the shown view with this text (a menu item, a dialog button). */
	static boolean tapText(View root, String text) {
		for (TextView v : all(root, TextView.class)) {
			if (text.equals(v.getText().toString()) && v.isShown()) {
				v.performClick();
				return true;
			}
		}
		return false;
	}

	@Test
	public void joinAndLeaveTheRoom() throws Exception {
		enterRoom();
		Peer other = new Peer("800100004", "p-li").join("李娜");
		idleUntil(() -> other.got("newConsumer"));
		assertTrue(tapText(room.getWindow().getDecorView(), "离开会议"));
		assertTrue(tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "离开会议"));
		assertTrue(room.isFinishing());
		controller.pause().stop().destroy();
		idleUntil(() -> other.got("peerClosed"));
	}

	/** Whether a text shows under root (lists laid out first). */
	static boolean shows(View root, String text) {
		for (RecyclerView list : all(root, RecyclerView.class)) {
			rows(list);
		}
		return all(root, TextView.class).stream().anyMatch(t -> t.getText().toString().contains(text));
	}

	@Test
	public void participantsListShowsAnotherPeerJoining() throws Exception {
		enterRoom();
		new Peer("800100004", "p-li").join("李娜");
		assertTrue(tapText(room.getWindow().getDecorView(), "参会人"));
		idleUntil(() -> room.getMUserListDialog().getView() != null && shows(room.getMUserListDialog().getView(), "李娜"));
		assertTrue(shows(room.getMUserListDialog().getView(), "王明"));
	}

	@Test
	public void micAndCameraReachTheOtherPeer() throws Exception {
		enterRoom();
		Peer other = new Peer("800100004", "p-li").join("李娜");
		idleUntil(() -> other.got("newConsumer", "\"kind\":\"audio\""));
		TabItem mic = all(room.getWindow().getDecorView(), TabItem.class).stream().filter(View::isShown).findFirst().get();
		mic.performClick();
		idleUntil(() -> other.got("consumerPaused"));
		mic.performClick();
		idleUntil(() -> other.got("consumerResumed"));
		TabItem camera = all(room.getWindow().getDecorView(), TabItem.class).stream().filter(View::isShown).skip(1).findFirst().get();
		assertFalse(other.got("newConsumer", "\"kind\":\"video\""));
		camera.performClick(); // the camera was off when joining: turning it on sends video to the room
		idleUntil(() -> other.got("newConsumer", "\"kind\":\"video\""));
	}

	@Test
	public void chatGoesBothWays() throws Exception {
		enterRoom();
		Peer other = new Peer("800100004", "p-li").join("李娜");
		assertTrue(tapText(room.getWindow().getDecorView(), "聊天"));
		ShadowLooper.idleMainLooper();
		View chat = room.getMChatDialog().getView();
		((TextView) chat.findViewById(com.fenronix.khbuilib.R.id.etInput)).setText("大家好");
		chat.findViewById(com.fenronix.khbuilib.R.id.tvSend).performClick();
		idleUntil(() -> other.got("pub-msg", "大家好", "王明"));
		other.socket.emit("pub-msg", new JSONObject("{\"id\":\"chat:1\",\"save\":0,\"to\":\"_all_\",\"name\":\"chat\","
				+ "\"body\":{\"type\":\"message\",\"text\":\"收到\",\"name\":\"李娜\",\"sender\":\"p-li\"}}"));
		RecyclerView messages = chat.findViewById(com.fenronix.khbuilib.R.id.mRVChatList);
		idleUntil(() -> shows(messages, "收到"));
	}

	@Test
	public void wrongRoomIdIsRefused() throws Exception {
		meetingTab();
		joinScreen("123456789", "");
		idleUntil(() -> "会议不存在".equals(lastToast()));
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void droppedConnectionReconnectsAndJoinsAgain() throws Exception {
		enterRoom();
		Peer other = new Peer("800100004", "p-li").join("李娜");
		idleUntil(() -> other.got("newConsumer"));
		new java.net.URL(base + "/stub/signal/restart").openStream().close();
		Peer later = new Peer("800100004", "p-zhang");
		idleUntil(() -> String.valueOf(later.request("join", new JSONObject().put("appData", new JSONObject()))).contains("王明"));
	}
}

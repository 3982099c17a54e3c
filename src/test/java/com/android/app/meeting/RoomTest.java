package com.android.app.meeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenronix.khbuilib.ui.view.TabItem;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * 会议室：经加入会议进入会议室（信令服务器），另一参会人（测试自己的 socket.io 客户端）同在房间
 */
@RunWith(RobolectricTestRunner.class)
public class RoomTest extends MeetingCase {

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

	@Test
	public void participantsListShowsAnotherPeerJoining() throws Exception {
		enterRoom();
		new Peer("800100004", "p-li").join("李娜");
		assertTrue(tapText(room.getWindow().getDecorView(), "参会人"));
		idleUntil(() -> room.getMUserListDialog().getView() != null && shows(room.getMUserListDialog().getView(), "李娜"));
		assertTrue(shows(room.getMUserListDialog().getView(), "王明"));
	}

	@Test
	public void micAndCameraReachTheOtherPeerAndTheLoudspeakerStaysOff() throws Exception {
		loudspeaker = false; // chosen on the join screen
		enterRoom();
		assertFalse(((AudioManager) room.getSystemService(Context.AUDIO_SERVICE)).isSpeakerphoneOn());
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
		assertTrue(tapText(room.getWindow().getDecorView(), "前置")); // switch to the back camera, and back again
		assertTrue(tapText(room.getWindow().getDecorView(), "后置"));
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

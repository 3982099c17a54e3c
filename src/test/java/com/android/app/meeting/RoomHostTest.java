package com.android.app.meeting;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.fenronix.khbuilib.R;
import com.fenronix.khbuilib.chat.ChatData;
import com.fenronix.khbuilib.ui.ConfRoom;
import com.fenronix.khbuilib.ui.DialogRelieveAllMute;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * 会议室的主持人操作：主持人对另一参会人（测试的 socket.io 客户端）操作，另一参会人作主持人对本机操作，非主持人被拒
 */
@RunWith(RobolectricTestRunner.class)
public class RoomHostTest extends MeetingCase {

	/** The participant list opened from the menu, showing this peer. */
	View userList(String name) throws Exception {
		assertTrue(tapText(room.getWindow().getDecorView(), "参会人"));
		idleUntil(() -> room.getMUserListDialog().getView() != null && shows(room.getMUserListDialog().getView(), name));
		return room.getMUserListDialog().getView();
	}

	/** Taps the peer's row in the participant list and returns the operations sheet, if one opens. */
	View sheetOf(String name) throws Exception {
		userList(name);
		rowOf(name).findViewById(R.id.linearLayout).performClick();
		ShadowLooper.idleMainLooper();
		DialogFragment sheet = (DialogFragment) room.getSupportFragmentManager().findFragmentByTag("DialogUserListOpt");
		return sheet == null || !sheet.isAdded() ? null : sheet.getView();
	}

	/** The peer's row in the participant list. */
	View rowOf(String name) throws Exception {
		for (RecyclerView list : all(room.getMUserListDialog().getView(), RecyclerView.class)) {
			for (View row : rows(list)) {
				if (shows(row, name)) {
					return row;
				}
			}
		}
		return null;
	}

	int icon(String name, int id) throws Exception {
		return shadowOf(((ImageView) rowOf(name).findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** More → apply for the host role → the password typed and confirmed. */
	void applyForHost(String password) throws Exception {
		assertTrue(tapText(room.getWindow().getDecorView(), "更多"));
		ShadowLooper.idleMainLooper();
		assertTrue(tapText(room.getMMoreDialog().getView(), "申请主持人"));
		ShadowLooper.idleMainLooper();
		View dialog = ((DialogFragment) room.getSupportFragmentManager().findFragmentByTag("DialogInputPassword")).getView();
		((TextView) dialog.findViewById(R.id.mEtPassword)).setText(password);
		dialog.findViewById(R.id.mTvSure).performClick();
	}

	static final String SCREEN = "800100004";
	static final String MEDIA = "\"rtpParameters\":{\"codecs\":[{\"mimeType\":\"%s\",\"payloadType\":96,\"parameters\":{},\"clockRate\":%s}],\"encodings\":[{\"ssrc\":2222}],\"rtcp\":{\"cname\":\"li\"}}";

	@Test
	public void hostMutesAllAndRelievesThem() throws Exception {
		enterRoom("m1001"); // 王明 created the meeting: the server makes him host
		idleUntil(() -> ConfRoom.Companion.getInstance().seltIsHost());
		Peer other = new Peer(SCREEN, "p-li").join("李娜");
		assertTrue(tapText(userList("李娜"), "全体静音"));
		ShadowLooper.idleMainLooper();
		((DialogFragment) room.getSupportFragmentManager().findFragmentByTag("DialogAllMute")).getView().findViewById(R.id.tv_all_mute).performClick();
		idleUntil(() -> other.got("pub-msg", "all_mute", "\"relieve\":true"));
		assertTrue(tapText(room.getMUserListDialog().getView(), "解除全体静音"));
		idleUntil(() -> other.got("del-msg", "all_mute"));
	}

	@Test
	public void hostMakesAPeerCohostAndRemovesIt() throws Exception {
		enterRoom("m1001");
		idleUntil(() -> ConfRoom.Companion.getInstance().seltIsHost());
		Peer other = new Peer(SCREEN, "p-li").join("李娜");
		assertTrue(tapText(sheetOf("李娜"), "设为联席主持人"));
		idleUntil(() -> other.got("peer-data-changed", "p-li", "cohost"));
		idleUntil(() -> shows(room.getMUserListDialog().getView(), "李娜(联席主持人)"));
		assertTrue(tapText(sheetOf("李娜"), "移除"));
		idleUntil(() -> other.got("cl-closed", "removed"));
		idleUntil(() -> !shows(room.getMUserListDialog().getView(), "李娜"));
	}

	@Test
	public void hostStopsWatchingBroadcastsFocusesAndClosesAPeersVideo() throws Exception {
		enterRoom("m1001");
		idleUntil(() -> ConfRoom.Companion.getInstance().seltIsHost());
		Peer other = new Peer(SCREEN, "p-li").join("李娜");
		other.request("produce", new JSONObject("{\"kind\":\"video\"," + String.format(MEDIA, "video/VP8", "90000") + ",\"appData\":{\"deviceId\":\"cam-li\"}}"));
		userList("李娜");
		idleUntil(() -> icon("李娜", R.id.iv_video) == R.mipmap.user_list_item_menu_video_opened);
		assertTrue(tapText(sheetOf("李娜"), "停止观看"));
		idleUntil(() -> icon("李娜", R.id.iv_video) == R.mipmap.user_list_item_menu_video_closed);
		assertTrue(sheetOf("李娜") == null); // a tap watches again
		idleUntil(() -> icon("李娜", R.id.iv_video) == R.mipmap.user_list_item_menu_video_opened);
		assertTrue(tapText(sheetOf("李娜"), "广播此路视频"));
		idleUntil(() -> other.got("producer-data-changed", "\"broadcast\":true") && icon("李娜", R.id.iv_video) == R.mipmap.user_list_item_menu_broadcast);
		assertTrue(tapText(sheetOf("李娜"), "选定视频"));
		idleUntil(() -> other.got("pub-msg", "focusVideo", "p-li"));
		assertTrue(tapText(sheetOf("李娜"), "关闭摄像头"));
		idleUntil(() -> other.got("pub-msg", "deviceControl", "\"open\":false"));
	}

	@Test
	public void hostHandsTheRoleToAPeerAndTakesItBack() throws Exception {
		enterRoom("m1001");
		idleUntil(() -> ConfRoom.Companion.getInstance().seltIsHost());
		Peer other = new Peer(SCREEN, "p-li").join("李娜");
		assertTrue(tapText(sheetOf("李娜"), "设为主持人"));
		idleUntil(() -> other.got("peer-data-changed", "p-li", "\"host\":\"user\""));
		idleUntil(() -> !ConfRoom.Companion.getInstance().seltIsHost() && "您被已取消主持人".equals(lastToast()));
		idleUntil(() -> shows(room.getMUserListDialog().getView(), "李娜(主持人)"));
		assertTrue(tapText(room.getWindow().getDecorView(), "更多"));
		ShadowLooper.idleMainLooper();
		assertTrue(tapText(room.getMMoreDialog().getView(), "收回主持人")); // the creator takes it back, no password
		idleUntil(() -> ConfRoom.Companion.getInstance().seltIsHost() && other.got("peer-data-changed", "p-li", "\"host\":\"none\""));
	}

	@Test
	public void anotherHostMutesAllRelievesTurnsTheCameraOnAndRemovesTheApp() throws Exception {
		enterRoom();
		Peer other = new Peer(SCREEN, "p-li").join("李娜", true); // the creator joins after 王明 and hosts the room
		idleUntil(() -> other.got("newConsumer", "\"kind\":\"audio\""));
		assertTrue(room.isOpenMic());
		other.socket.emit("pub-msg", new JSONObject("{\"id\":\"all_mute\",\"save\":1,\"to\":\"_all_\",\"name\":\"all_mute\",\"body\":{\"relieve\":false}}"));
		idleUntil(() -> other.got("consumerPaused"));
		assertFalse(room.isOpenMic());
		other.socket.emit("del-msg", new JSONObject("{\"id\":\"all_mute\",\"save\":0,\"to\":\"_all_\",\"name\":\"all_mute\"}"));
		idleUntil(() -> room.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof DialogRelieveAllMute));
		room.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof DialogRelieveAllMute).findFirst().get()
				.getView().findViewById(R.id.tv_relieve_all_mute).performClick(); // 王明 accepts: his mic opens again
		idleUntil(() -> other.got("consumerResumed") && room.isOpenMic());
		String me = ConfRoom.Companion.getInstance().getLocalUser().getId();
		other.socket.emit("pub-msg", new JSONObject("{\"id\":1,\"save\":0,\"to\":\"" + me + "\",\"name\":\"deviceControl\","
				+ "\"body\":{\"type\":\"video\",\"deviceId\":\"\",\"open\":true}}")); // the host turns 王明's camera on
		idleUntil(() -> other.got("newConsumer", "\"kind\":\"video\""));
		other.socket.emit("pub-msg", new JSONObject("{\"id\":\"remove-peer\",\"save\":0,\"to\":\"_server_\",\"name\":\"remove-peer\","
				+ "\"body\":{\"target\":\"" + me + "\",\"message\":\"请离开\"}}"));
		idleUntil(() -> room.isFinishing() && "请离开".equals(lastToast()));
	}

	@Test
	public void anotherHostOpensTheMicOfAPeerThatJoinedWithoutMediaAndTheCameraStaysPaused() throws Exception {
		mic = false; // chosen on the join screen; the camera is off too
		enterRoom();
		Peer other = new Peer(SCREEN, "p-li").join("李娜", true);
		String me = ConfRoom.Companion.getInstance().getLocalUser().getId();
		other.socket.emit("pub-msg", new JSONObject("{\"id\":1,\"save\":0,\"to\":\"" + me + "\",\"name\":\"deviceControl\","
				+ "\"body\":{\"type\":\"audio\",\"deviceId\":\"\",\"open\":true}}"));
		idleUntil(() -> other.got("newConsumer", "\"kind\":\"audio\"") && room.getMLVideoProducer() != null);
		assertTrue(room.getMLVideoProducer().paused());
		assertFalse(room.getMLVideoProducer().getMediaTrack().enabled()); // no camera picture goes out
	}

	@Test
	public void anotherHostLocksTheRoomAndUnlocksIt() throws Exception {
		enterRoom();
		Peer other = new Peer(SCREEN, "p-li").join("李娜", true);
		other.socket.emit("pub-msg", new JSONObject("{\"id\":\"lock-room\",\"save\":1,\"to\":\"_all_\",\"name\":\"lock-room\"}"));
		idleUntil(() -> ConfRoom.Companion.getInstance().isLockRoom());
		other.socket.emit("del-msg", new JSONObject("{\"id\":\"lock-room\",\"save\":0,\"to\":\"_all_\",\"name\":\"lock-room\"}"));
		idleUntil(() -> !ConfRoom.Companion.getInstance().isLockRoom());
	}

	@Test
	public void nonHostGetsNoHostControlsAndTheServerRefusesThem() throws Exception {
		enterRoom();
		new Peer(SCREEN, "p-li").join("李娜", true);
		Peer third = new Peer(SCREEN, "p-zhang").join("张伟");
		assertFalse(shows(userList("李娜(会议创建者 主持人)"), "全体静音"));
		assertTrue(sheetOf("李娜") == null);
		third.socket.emit("pub-msg", new JSONObject("{\"id\":\"all_mute\",\"save\":1,\"to\":\"_all_\",\"name\":\"all_mute\",\"body\":{\"relieve\":false}}"));
		third.socket.emit("pub-msg", new JSONObject("{\"id\":\"chat:1\",\"save\":0,\"to\":\"_all_\",\"name\":\"chat\",\"body\":{\"text\":\"开始\"}}"));
		idleUntil(() -> ChatData.Companion.get().getChatMsgList().toString().contains("开始")); // after the refused mute, had it been passed on
		assertTrue(room.isOpenMic());
	}

	@Test
	public void hostPasswordIsAskedWhenNobodyHosts() throws Exception {
		enterRoom();
		applyForHost("1111");
		idleUntil(() -> "申请主持人密码错误".equals(lastToast()));
		applyForHost("2468"); // the meeting's host password
		idleUntil(() -> ConfRoom.Companion.getInstance().seltIsHost() && "您已成为主持人".equals(lastToast()));
	}

	@Test
	public void otherPeersMicAndRaisedHandShowInTheList() throws Exception {
		enterRoom();
		Peer other = new Peer(SCREEN, "p-li").join("李娜");
		String producer = other.request("produce", new JSONObject("{\"kind\":\"audio\"," + String.format(MEDIA, "audio/opus", "48000,\"channels\":2") + "}"))
				.getJSONObject("data").getString("id");
		userList("李娜");
		idleUntil(() -> icon("李娜", R.id.iv_sound) == R.mipmap.user_list_item_menu_mic_opened);
		other.request("pauseProducer", new JSONObject().put("producerId", producer));
		idleUntil(() -> icon("李娜", R.id.iv_sound) == R.mipmap.user_list_item_menu_mic_disable);
		other.socket.emit("set-peer-data", new JSONObject("{\"to\":\"_all_\",\"target\":\"p-li\",\"data\":{\"type\":\"raise-hand\",\"raiseHandState\":true}}"));
		idleUntil(() -> rowOf("李娜").findViewById(R.id.ivHandState).getVisibility() == View.VISIBLE);
	}
}

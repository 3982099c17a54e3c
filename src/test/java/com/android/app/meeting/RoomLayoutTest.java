package com.android.app.meeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.fenronix.khbuilib.R;
import com.fenronix.khbuilib.ui.VideoFocusActivity;
import com.fenronix.khbuilib.ui.view.CLZoomVideoView;
import com.fenronix.media.handlers.webRtc.CLVideoView11;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 会议室的画面布局：画廊（每人一格）、画中画（大画面），说话的人进大画面 */
@RunWith(RobolectricTestRunner.class)
public class RoomLayoutTest extends MeetingCase {

	/** The peer turns its camera (or microphone) on. */
	static void produce(Peer peer, String kind) throws Exception {
		peer.request("produce", new JSONObject("{\"kind\":\"" + kind + "\"," + String.format(RoomHostTest.MEDIA, kind.equals("video") ? "video/VP8" : "audio/opus",
				kind.equals("video") ? "90000" : "48000,\"channels\":2") + ",\"appData\":{\"deviceId\":\"" + kind + "-" + peer.hashCode() + "\"}}"));
	}

	/** Who the big view of picture-in-picture shows. */
	String bigView() {
		CLVideoView11 big = room.findViewById(R.id.focusVideoView);
		return !big.isShown() || big.getContent() == null ? null : big.getContent().user().getINickname();
	}

	/** Taps the room's layout button and lets the pages settle (the frames a screen would draw). */
	void switchTo(String label, String next) throws Exception {
		View root = room.getWindow().getDecorView();
		ViewPager pager = root.findViewById(R.id.vsvViewPager);
		assertTrue(tapText(root, label));
		idleUntil(() -> {
			pager.computeScroll();
			return shows(root, next);
		});
	}

	@Test
	public void galleryShowsEveryoneAndPictureInPictureTheOtherPeerAndWhoSpeaks() throws Exception {
		enterRoom();
		Peer li = new Peer("800100004", "p-li").join("李娜");
		produce(li, "video");
		idleUntil(() -> "李娜".equals(bigView()));
		switchTo("画廊", "缩略图");
		View gallery = room.findViewById(R.id.mRVVideoList);
		idleUntil(() -> gallery.isShown() && shows(gallery, "李娜") && shows(gallery, "王明"));
		View tile = all(gallery, TextView.class).stream().filter(t -> "李娜".equals(t.getText().toString())).findFirst().get();
		View tileVideo = ((View) tile.getParent()).findViewById(R.id.mCLVideo);
		tileVideo.performClick();
		tileVideo.performClick(); // a second tap within 2 s opens the tile full screen
		Intent focus = nextStarted();
		assertEquals(VideoFocusActivity.class.getName(), focus.getComponent().getClassName());
		CLZoomVideoView zoom = all(open(VideoFocusActivity.class, focus).getWindow().getDecorView(), CLZoomVideoView.class).get(0);
		assertEquals("李娜", zoom.getContent().user().getINickname());
		room.findViewById(R.id.rootConstraintLayout).performClick(); // the tile's first tap hid the menus: a tap on the room shows them
		switchTo("缩略图", "画廊");
		idleUntil(() -> "李娜".equals(bigView()) && !gallery.isShown());
		Peer zhang = new Peer("800100004", "p-zhang").join("张伟");
		produce(zhang, "video");
		produce(zhang, "audio"); // 张伟 speaks: the server names him the active speaker
		idleUntil(() -> "张伟".equals(bigView()));
	}
}

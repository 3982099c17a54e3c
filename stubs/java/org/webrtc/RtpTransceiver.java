// Stand-in for WebRTC for Android (org.webrtc), which cannot load its native library on the JVM.
// One m-line: its kind, its mid (known once a description holding it is applied), a sender, a receiver.
package org.webrtc;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RtpTransceiver {
	public enum RtpTransceiverDirection { SEND_RECV, SEND_ONLY, RECV_ONLY, INACTIVE }

	public static final class RtpTransceiverInit {
		private final RtpTransceiverDirection direction;
		private final List<String> streamIds;

		public RtpTransceiverInit() { this(RtpTransceiverDirection.SEND_RECV); }

		public RtpTransceiverInit(RtpTransceiverDirection direction) { this(direction, Collections.emptyList()); }

		public RtpTransceiverInit(RtpTransceiverDirection direction, List<String> streamIds) {
			this.direction = direction;
			this.streamIds = new ArrayList<>(streamIds);
		}

		RtpTransceiverDirection getDirection() { return direction; }

		List<String> getStreamIds() { return streamIds; }
	}

	private final MediaStreamTrack.MediaType mediaType;
	private final RtpSender sender;
	private final RtpReceiver receiver;
	private final List<String> streamIds;
	private RtpTransceiverDirection direction;
	private String mid;
	private boolean stopped;

	RtpTransceiver(MediaStreamTrack.MediaType mediaType, RtpSender sender, RtpReceiver receiver,
			RtpTransceiverDirection direction, List<String> streamIds) {
		this.mediaType = mediaType;
		this.sender = sender;
		this.receiver = receiver;
		this.direction = direction;
		this.streamIds = streamIds;
	}

	public MediaStreamTrack.MediaType getMediaType() { return mediaType; }

	public String getMid() { return mid; }

	void setMid(String mid) { this.mid = mid; }

	public RtpSender getSender() { return sender; }

	public RtpReceiver getReceiver() { return receiver; }

	public RtpTransceiverDirection getDirection() { return direction; }

	public boolean setDirection(RtpTransceiverDirection direction) {
		this.direction = direction;
		return true;
	}

	public boolean isStopped() { return stopped; }

	public void stop() {
		stopped = true;
		direction = RtpTransceiverDirection.INACTIVE;
	}

	List<String> getStreamIds() { return streamIds; }

	String kind() { return mediaType == MediaStreamTrack.MediaType.MEDIA_TYPE_AUDIO ? "audio" : "video"; }
}

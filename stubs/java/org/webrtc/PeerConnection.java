// Stand-in for WebRTC for Android (org.webrtc), which cannot load its native library on the JVM.
// A unified-plan peer connection without a network: it writes real offers and answers for its
// transceivers (opus; the video codecs of the factory's encoder factory, each with RTX), applies
// the descriptions it is given to its transceivers and senders, and reports ICE as connected once
// both descriptions are set and the remote one carries candidates. Callbacks come from its own
// signaling thread, as in WebRTC.
package org.webrtc;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PeerConnection {
	public enum IceConnectionState { NEW, CHECKING, CONNECTED, COMPLETED, FAILED, DISCONNECTED, CLOSED }

	public enum IceTransportsType { NONE, RELAY, NOHOST, ALL }

	public enum BundlePolicy { BALANCED, MAXBUNDLE, MAXCOMPAT }

	public enum RtcpMuxPolicy { NEGOTIATE, REQUIRE }

	public enum SdpSemantics { PLAN_B, UNIFIED_PLAN }

	public enum SignalingState { STABLE, HAVE_LOCAL_OFFER, HAVE_LOCAL_PRANSWER, HAVE_REMOTE_OFFER, HAVE_REMOTE_PRANSWER, CLOSED }

	public enum IceGatheringState { NEW, GATHERING, COMPLETE }

	/** Only onIceConnectionChange is called here: without a network there is no gathering, no data
	 *  channel and no plan-B stream; the other callbacks are the interface an observer implements. */
	public interface Observer {
		void onSignalingChange(SignalingState newState);

		void onIceConnectionChange(IceConnectionState newState);

		void onIceConnectionReceivingChange(boolean receiving);

		void onIceGatheringChange(IceGatheringState newState);

		void onIceCandidate(IceCandidate candidate);

		void onIceCandidatesRemoved(IceCandidate[] candidates);

		void onAddStream(MediaStream stream);

		void onRemoveStream(MediaStream stream);

		void onDataChannel(DataChannel dataChannel);

		void onRenegotiationNeeded();

		default void onAddTrack(RtpReceiver receiver, MediaStream[] mediaStreams) {}
	}

	public static class IceServer {
		public final List<String> urls;
		public final String username;
		public final String password;

		private IceServer(List<String> urls, String username, String password) {
			this.urls = urls;
			this.username = username;
			this.password = password;
		}

		public static Builder builder(String url) { return new Builder(Arrays.asList(url)); }

		public static Builder builder(List<String> urls) { return new Builder(urls); }

		public static class Builder {
			private final List<String> urls;
			private String username = "";
			private String password = "";

			Builder(List<String> urls) { this.urls = urls; }

			public Builder setUsername(String username) {
				this.username = username;
				return this;
			}

			public Builder setPassword(String password) {
				this.password = password;
				return this;
			}

			public IceServer createIceServer() { return new IceServer(urls, username, password); }
		}
	}

	public static class RTCConfiguration {
		public List<IceServer> iceServers;
		public IceTransportsType iceTransportsType = IceTransportsType.ALL;
		public BundlePolicy bundlePolicy = BundlePolicy.BALANCED;
		public RtcpMuxPolicy rtcpMuxPolicy = RtcpMuxPolicy.REQUIRE;
		public SdpSemantics sdpSemantics = SdpSemantics.UNIFIED_PLAN;

		public RTCConfiguration(List<IceServer> iceServers) { this.iceServers = iceServers; }
	}

	private static final String TRANSPORT_CC = "http://www.ietf.org/id/draft-holmer-rmcat-transport-wide-cc-extensions-01";
	private static final String[] AUDIO_EXTS = {"1 urn:ietf:params:rtp-hdrext:ssrc-audio-level",
			"2 http://www.webrtc.org/experiments/rtp-hdrext/abs-send-time", "3 " + TRANSPORT_CC, "4 urn:ietf:params:rtp-hdrext:sdes:mid"};
	private static final String[] VIDEO_EXTS = {"2 http://www.webrtc.org/experiments/rtp-hdrext/abs-send-time", "3 " + TRANSPORT_CC,
			"4 urn:ietf:params:rtp-hdrext:sdes:mid", "13 urn:3gpp:video-orientation", "14 urn:ietf:params:rtp-hdrext:toffset"};
	private static final List<String> AUDIO_FB = Arrays.asList("transport-cc");
	private static final List<String> VIDEO_FB = Arrays.asList("goog-remb", "transport-cc", "ccm fir", "nack", "nack pli");
	private static final String OPUS_FMTP = "minptime=10;useinbandfec=1";
	private static final Map<String, String> VIDEO_FMTP = new HashMap<>();

	static {
		VIDEO_FMTP.put("VP9", "profile-id=0");
		VIDEO_FMTP.put("H264", "level-asymmetry-allowed=1;packetization-mode=1;profile-level-id=42e01f");
	}

	private static final SecureRandom RANDOM = new SecureRandom();

	private final PeerConnectionFactory factory;
	private final Observer observer;
	private final ExecutorService signalingThread = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "signaling_thread");
		t.setDaemon(true);
		return t;
	});
	private final List<RtpTransceiver> transceivers = new ArrayList<>();
	private final Map<RtpTransceiver, long[]> ssrcs = new HashMap<>();
	private final Map<RtpTransceiver, String> proposedMids = new HashMap<>();
	private final long sessionId = Math.abs(RANDOM.nextLong());
	private final String cname = token(16);
	private final String iceUfrag = token(4);
	private final String icePwd = token(24);
	private final String fingerprint = fingerprint();
	private RTCConfiguration configuration;
	private int sessionVersion = 1;
	private int nextMid;
	private volatile SessionDescription localDescription;
	private volatile SessionDescription remoteDescription;
	private volatile IceConnectionState iceConnectionState = IceConnectionState.NEW;
	private boolean remoteHasCandidates;
	private volatile boolean closed;
	private Integer[] bitrates = new Integer[3];

	PeerConnection(PeerConnectionFactory factory, RTCConfiguration configuration, Observer observer) {
		this.factory = factory;
		this.configuration = configuration;
		this.observer = observer;
	}

	public boolean setConfiguration(RTCConfiguration config) {
		this.configuration = config;
		return true;
	}

	public boolean setBitrate(Integer min, Integer current, Integer max) {
		bitrates = new Integer[] {min, current, max};
		return true;
	}

	public RtpTransceiver addTransceiver(MediaStreamTrack.MediaType mediaType) {
		return addTransceiver(mediaType, new RtpTransceiver.RtpTransceiverInit());
	}

	public synchronized RtpTransceiver addTransceiver(MediaStreamTrack.MediaType mediaType, RtpTransceiver.RtpTransceiverInit init) {
		return add(mediaType, null, init);
	}

	public synchronized RtpTransceiver addTransceiver(MediaStreamTrack track, RtpTransceiver.RtpTransceiverInit init) {
		MediaStreamTrack.MediaType type = track.kind().equals("audio") ? MediaStreamTrack.MediaType.MEDIA_TYPE_AUDIO
				: MediaStreamTrack.MediaType.MEDIA_TYPE_VIDEO;
		return add(type, track, init);
	}

	private RtpTransceiver add(MediaStreamTrack.MediaType type, MediaStreamTrack track, RtpTransceiver.RtpTransceiverInit init) {
		String kind = type == MediaStreamTrack.MediaType.MEDIA_TYPE_AUDIO ? "audio" : "video";
		RtpTransceiver t = new RtpTransceiver(type, new RtpSender(UUID.randomUUID().toString(), track),
				new RtpReceiver(UUID.randomUUID().toString(), factory.createRemoteTrack(kind, null)), init.getDirection(),
				init.getStreamIds());
		return track(t);
	}

	private RtpTransceiver track(RtpTransceiver t) {
		transceivers.add(t);
		ssrcs.put(t, new long[] {RANDOM.nextInt(Integer.MAX_VALUE), RANDOM.nextInt(Integer.MAX_VALUE)});
		return t;
	}

	public synchronized List<RtpTransceiver> getTransceivers() { return new ArrayList<>(transceivers); }

	public synchronized List<RtpSender> getSenders() {
		List<RtpSender> senders = new ArrayList<>();
		for (RtpTransceiver t : transceivers) senders.add(t.getSender());
		return senders;
	}

	public synchronized boolean removeTrack(RtpSender sender) {
		for (RtpTransceiver t : transceivers) {
			if (t.getSender() == sender) {
				sender.setTrack(null, false);
				t.setDirection(t.getDirection() == RtpTransceiver.RtpTransceiverDirection.SEND_RECV
						? RtpTransceiver.RtpTransceiverDirection.RECV_ONLY : RtpTransceiver.RtpTransceiverDirection.INACTIVE);
				return true;
			}
		}
		return false;
	}

	public SessionDescription getLocalDescription() { return localDescription; }

	public SessionDescription getRemoteDescription() { return remoteDescription; }

	public IceConnectionState iceConnectionState() { return iceConnectionState; }

	public void createOffer(SdpObserver sdpObserver, MediaConstraints constraints) {
		run(sdpObserver, true, () -> {
			StringBuilder media = new StringBuilder();
			List<String> bundle = new ArrayList<>();
			for (RtpTransceiver t : transceivers) {
				String mid = t.getMid() != null ? t.getMid() : proposedMids.computeIfAbsent(t, k -> newMid());
				if (!t.isStopped()) bundle.add(mid);
				List<String[]> codecs = localCodecs(t.kind());
				media.append(section(t, mid, t.isStopped() ? 0 : 9, codecs, t.kind().equals("audio") ? AUDIO_EXTS : VIDEO_EXTS,
						"actpass", direction(t.getDirection()), sending(t)));
			}
			sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER, header(bundle) + media));
		});
	}

	public void createAnswer(SdpObserver sdpObserver, MediaConstraints constraints) {
		run(sdpObserver, true, () -> {
			if (remoteDescription == null || remoteDescription.type != SessionDescription.Type.OFFER) {
				throw new IllegalStateException("CreateAnswer can't be called before SetRemoteDescription with an offer.");
			}
			StringBuilder media = new StringBuilder();
			List<String> bundle = new ArrayList<>();
			for (Section rs : Section.parse(remoteDescription.description)) {
				RtpTransceiver t = byMid(rs.mid);
				List<String[]> codecs = answerCodecs(rs);
				boolean rejected = rs.port == 0 || codecs.isEmpty() || t == null || t.isStopped();
				if (rejected) {
					media.append("m=").append(rs.kind).append(" 0 ").append(rs.proto).append(' ')
							.append(rs.pts.isEmpty() ? "0" : rs.pts.get(0)).append("\r\nc=IN IP4 0.0.0.0\r\na=mid:").append(rs.mid)
							.append("\r\na=inactive\r\n");
					continue;
				}
				bundle.add(rs.mid);
				List<String> exts = new ArrayList<>();
				List<String> local = Arrays.asList(rs.kind.equals("audio") ? AUDIO_EXTS : VIDEO_EXTS);
				for (String ext : rs.exts) {
					for (String l : local) {
						if (l.substring(l.indexOf(' ') + 1).equals(ext.substring(ext.indexOf(' ') + 1))) exts.add(ext);
					}
				}
				boolean hasTrack = t.getSender().track() != null;
				String dir = answerDirection(rs.direction, hasTrack);
				media.append(section(t, rs.mid, 9, codecs, exts.toArray(new String[0]), "active".equals(rs.setup) ? "passive" : "active",
						dir, dir.startsWith("send")));
			}
			sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.ANSWER, header(bundle) + media));
		});
	}

	public void setLocalDescription(SdpObserver sdpObserver, SessionDescription sdp) {
		run(sdpObserver, false, () -> {
			List<Section> sections = Section.parse(sdp.description);
			if (sdp.type == SessionDescription.Type.OFFER) {
				for (int i = 0; i < sections.size() && i < transceivers.size(); i++) {
					transceivers.get(i).setMid(sections.get(i).mid);
					proposedMids.remove(transceivers.get(i));
				}
			}
			for (Section s : sections) {
				RtpTransceiver t = byMid(s.mid);
				if (t != null && !s.primarySsrcs().isEmpty()) t.getSender().setSsrcs(s.primarySsrcs());
			}
			localDescription = sdp;
			sessionVersion++;
			sdpObserver.onSetSuccess();
			maybeConnect();
		});
	}

	public void setRemoteDescription(SdpObserver sdpObserver, SessionDescription sdp) {
		run(sdpObserver, false, () -> {
			List<Section> sections = Section.parse(sdp.description);
			boolean candidates = false;
			for (Section s : sections) {
				candidates |= s.candidates;
				RtpTransceiver t = byMid(s.mid);
				if (t == null && sdp.type == SessionDescription.Type.OFFER && s.port != 0) {
					MediaStreamTrack.MediaType type = s.kind.equals("audio") ? MediaStreamTrack.MediaType.MEDIA_TYPE_AUDIO
							: MediaStreamTrack.MediaType.MEDIA_TYPE_VIDEO;
					t = new RtpTransceiver(type, new RtpSender(UUID.randomUUID().toString(), null),
							new RtpReceiver(UUID.randomUUID().toString(), factory.createRemoteTrack(s.kind, s.trackId())),
							RtpTransceiver.RtpTransceiverDirection.RECV_ONLY, new ArrayList<>());
					t.setMid(s.mid);
					track(t);
				}
				if (t != null && s.port == 0 && !t.isStopped()) {
					t.stop();
					t.getReceiver().track().dispose();
				}
			}
			remoteHasCandidates = candidates;
			remoteDescription = sdp;
			sdpObserver.onSetSuccess();
			maybeConnect();
		});
	}

	public void getStats(RTCStatsCollectorCallback callback) {
		signalingThread.execute(() -> {
			long now = System.currentTimeMillis() * 1000;
			Map<String, RTCStats> stats = new LinkedHashMap<>();
			Map<String, Object> transport = new HashMap<>();
			transport.put("iceState", iceConnectionState.name().toLowerCase());
			stats.put("T01", new RTCStats(now, "transport", "T01", transport));
			synchronized (this) {
				for (RtpTransceiver t : transceivers) {
					if (t.getMid() == null) continue;
					Map<String, Object> members = new HashMap<>();
					members.put("kind", t.kind());
					members.put("mid", t.getMid());
					boolean out = t.getSender().track() != null;
					MediaStreamTrack track = out ? t.getSender().track() : t.getReceiver().track();
					members.put("trackIdentifier", track.id());
					if (out) members.put("ssrc", ssrcs.get(t)[0]);
					String id = (out ? "OT" : "IT") + t.getMid();
					stats.put(id, new RTCStats(now, out ? "outbound-rtp" : "inbound-rtp", id, members));
				}
			}
			callback.onStatsDelivered(new RTCStatsReport(now, stats));
		});
	}

	public void close() {
		if (closed) return;
		closed = true;
		synchronized (this) {
			for (RtpTransceiver t : transceivers) t.stop();
		}
		setIceState(IceConnectionState.CLOSED);
		signalingThread.shutdown();
	}

	public void dispose() { close(); }

	private interface Work {
		void run() throws Exception;
	}

	private void run(SdpObserver sdpObserver, boolean create, Work work) {
		if (closed) {
			fail(sdpObserver, create, "The peer connection is closed.");
			return;
		}
		signalingThread.execute(() -> {
			try {
				synchronized (this) {
					work.run();
				}
			} catch (Exception e) {
				fail(sdpObserver, create, String.valueOf(e.getMessage()));
			}
		});
	}

	private static void fail(SdpObserver sdpObserver, boolean create, String error) {
		if (create) sdpObserver.onCreateFailure(error);
		else sdpObserver.onSetFailure(error);
	}

	private void maybeConnect() {
		if (localDescription != null && remoteDescription != null && remoteHasCandidates && iceConnectionState == IceConnectionState.NEW) {
			setIceState(IceConnectionState.CHECKING);
			setIceState(IceConnectionState.CONNECTED);
		}
	}

	private void setIceState(IceConnectionState state) {
		iceConnectionState = state;
		if (observer != null) observer.onIceConnectionChange(state);
	}

	private RtpTransceiver byMid(String mid) {
		for (RtpTransceiver t : transceivers) {
			if (mid != null && mid.equals(t.getMid())) return t;
		}
		return null;
	}

	private String newMid() {
		while (true) {
			String mid = String.valueOf(nextMid++);
			if (byMid(mid) == null && !proposedMids.containsValue(mid)) return mid;
		}
	}

	private static boolean sending(RtpTransceiver t) {
		return t.getSender().track() != null && (t.getDirection() == RtpTransceiver.RtpTransceiverDirection.SEND_ONLY
				|| t.getDirection() == RtpTransceiver.RtpTransceiverDirection.SEND_RECV);
	}

	private static String direction(RtpTransceiver.RtpTransceiverDirection d) {
		switch (d) {
			case SEND_ONLY: return "sendonly";
			case RECV_ONLY: return "recvonly";
			case INACTIVE: return "inactive";
			default: return "sendrecv";
		}
	}

	private static String answerDirection(String offered, boolean hasTrack) {
		switch (offered) {
			case "sendonly": return "recvonly";
			case "recvonly": return hasTrack ? "sendonly" : "inactive";
			case "inactive": return "inactive";
			default: return hasTrack ? "sendrecv" : "recvonly";
		}
	}

	/** {payload type, rtpmap, fmtp or null, codec name} */
	private List<String[]> localCodecs(String kind) {
		List<String[]> codecs = new ArrayList<>();
		if (kind.equals("audio")) {
			codecs.add(new String[] {"111", "opus/48000/2", OPUS_FMTP, "OPUS"});
			return codecs;
		}
		int pt = 96;
		for (String name : factory.videoCodecNames()) {
			codecs.add(new String[] {String.valueOf(pt), name + "/90000", VIDEO_FMTP.get(name), name});
			codecs.add(new String[] {String.valueOf(pt + 1), "rtx/90000", "apt=" + pt, "RTX"});
			pt += 2;
		}
		return codecs;
	}

	/** the offered codecs this side can take, under the offered payload types */
	private List<String[]> answerCodecs(Section rs) {
		List<String> names = rs.kind.equals("audio") ? Arrays.asList("OPUS") : factory.videoCodecNames();
		List<String[]> codecs = new ArrayList<>();
		List<String> kept = new ArrayList<>();
		for (String pt : rs.pts) {
			String rtpmap = rs.rtpmap.get(pt);
			if (rtpmap == null) continue;
			String name = rtpmap.substring(0, rtpmap.indexOf('/')).toUpperCase();
			String fmtp = rs.fmtp.get(pt);
			if (names.contains(name)) {
				kept.add(pt);
				codecs.add(new String[] {pt, rtpmap, name.equals("OPUS") ? OPUS_FMTP : fmtp, name});
			} else if (name.equals("RTX") && fmtp != null && kept.contains(fmtp.replace("apt=", ""))) {
				codecs.add(new String[] {pt, rtpmap, fmtp, name});
			}
		}
		return codecs;
	}

	private String header(List<String> bundle) {
		return "v=0\r\no=- " + sessionId + " " + sessionVersion + " IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n"
				+ "a=msid-semantic: WMS\r\na=group:BUNDLE" + (bundle.isEmpty() ? "" : " " + String.join(" ", bundle)) + "\r\n";
	}

	private String section(RtpTransceiver t, String mid, int port, List<String[]> codecs, String[] exts, String setup,
			String direction, boolean send) {
		StringBuilder sb = new StringBuilder("m=").append(t.kind()).append(' ').append(port).append(" UDP/TLS/RTP/SAVPF");
		for (String[] c : codecs) sb.append(' ').append(c[0]);
		sb.append("\r\nc=IN IP4 0.0.0.0\r\n");
		for (String[] c : codecs) sb.append("a=rtpmap:").append(c[0]).append(' ').append(c[1]).append("\r\n");
		for (String[] c : codecs) {
			if (c[2] != null) sb.append("a=fmtp:").append(c[0]).append(' ').append(c[2]).append("\r\n");
		}
		for (String[] c : codecs) {
			if (c[3].equals("RTX")) continue;
			for (String fb : t.kind().equals("audio") ? AUDIO_FB : VIDEO_FB) sb.append("a=rtcp-fb:").append(c[0]).append(' ').append(fb).append("\r\n");
		}
		for (String ext : exts) sb.append("a=extmap:").append(ext).append("\r\n");
		sb.append("a=setup:").append(setup).append("\r\na=mid:").append(mid).append("\r\n");
		MediaStreamTrack track = t.getSender().track();
		String msid = send ? (t.getStreamIds().isEmpty() ? "-" : t.getStreamIds().get(0)) + " " + track.id() : null;
		if (msid != null) sb.append("a=msid:").append(msid).append("\r\n");
		sb.append("a=").append(direction).append("\r\na=ice-ufrag:").append(iceUfrag).append("\r\na=ice-pwd:").append(icePwd)
				.append("\r\na=fingerprint:sha-256 ").append(fingerprint).append("\r\na=ice-options:trickle\r\n");
		if (msid != null) {
			long ssrc = ssrcs.get(t)[0];
			long rtxSsrc = ssrcs.get(t)[1];
			boolean rtx = t.kind().equals("video");
			for (long s : rtx ? new long[] {ssrc, rtxSsrc} : new long[] {ssrc}) {
				sb.append("a=ssrc:").append(s).append(" cname:").append(cname).append("\r\na=ssrc:").append(s).append(" msid:")
						.append(msid).append("\r\n");
			}
			if (rtx) sb.append("a=ssrc-group:FID ").append(ssrc).append(' ').append(rtxSsrc).append("\r\n");
		}
		return sb.append("a=rtcp-mux\r\na=rtcp-rsize\r\n").toString();
	}

	private static String token(int length) {
		String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < length; i++) sb.append(chars.charAt(RANDOM.nextInt(chars.length())));
		return sb.toString();
	}

	private static String fingerprint() {
		try {
			byte[] key = new byte[64];
			RANDOM.nextBytes(key);
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-256").digest(key)) {
				sb.append(sb.length() == 0 ? "" : ":").append(String.format("%02X", b));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** what this side reads of one m-section */
	private static class Section {
		String kind;
		int port;
		String proto;
		String mid;
		String setup;
		String msid;
		String direction = "sendrecv";
		boolean candidates;
		final List<String> pts = new ArrayList<>();
		final Map<String, String> rtpmap = new HashMap<>();
		final Map<String, String> fmtp = new HashMap<>();
		final List<String> exts = new ArrayList<>();
		final Map<Long, String> ssrcMsid = new LinkedHashMap<>();
		final List<Long> fidRtx = new ArrayList<>();
		final List<Long> sim = new ArrayList<>();

		static List<Section> parse(String sdp) {
			List<Section> sections = new ArrayList<>();
			Section s = null;
			for (String line : sdp.split("\r\n|\n")) {
				if (line.startsWith("m=")) {
					String[] p = line.substring(2).split(" ");
					s = new Section();
					s.kind = p[0];
					s.port = Integer.parseInt(p[1].split("/")[0]);
					s.proto = p[2];
					s.pts.addAll(Arrays.asList(p).subList(3, p.length));
					sections.add(s);
				} else if (s != null && line.startsWith("a=")) {
					s.attribute(line.substring(2));
				}
			}
			return sections;
		}

		private void attribute(String a) {
			String name = a.contains(":") ? a.substring(0, a.indexOf(':')) : a;
			String value = a.substring(name.length() + (a.contains(":") ? 1 : 0));
			switch (name) {
				case "mid": mid = value; break;
				case "setup": setup = value; break;
				case "msid": msid = value; break;
				case "sendrecv": case "sendonly": case "recvonly": case "inactive": direction = name; break;
				case "candidate": candidates = true; break;
				case "extmap": exts.add(value); break;
				case "rtpmap": rtpmap.put(value.substring(0, value.indexOf(' ')), value.substring(value.indexOf(' ') + 1)); break;
				case "fmtp": fmtp.put(value.substring(0, value.indexOf(' ')), value.substring(value.indexOf(' ') + 1)); break;
				case "ssrc": {
					String[] p = value.split(" ", 2);
					long ssrc = Long.parseLong(p[0]);
					if (!ssrcMsid.containsKey(ssrc) || (p.length > 1 && p[1].startsWith("msid:"))) {
						ssrcMsid.put(ssrc, p.length > 1 && p[1].startsWith("msid:") ? p[1].substring(5) : null);
					}
					break;
				}
				case "ssrc-group": {
					String[] p = value.split(" ");
					if (p[0].equals("FID") && p.length > 2) fidRtx.add(Long.parseLong(p[2]));
					if (p[0].equals("SIM")) for (int i = 1; i < p.length; i++) sim.add(Long.parseLong(p[i]));
					break;
				}
				default: break;
			}
		}

		/** one SSRC per encoding: the SIM group's, else the SSRCs that are no RTX stream */
		List<Long> primarySsrcs() {
			if (!sim.isEmpty()) return sim;
			List<Long> primary = new ArrayList<>();
			for (Long ssrc : ssrcMsid.keySet()) {
				if (!fidRtx.contains(ssrc)) primary.add(ssrc);
			}
			return primary;
		}

		String trackId() {
			String m = msid;
			if (m == null) {
				for (String v : ssrcMsid.values()) {
					if (v != null) {
						m = v;
						break;
					}
				}
			}
			return m != null && m.contains(" ") ? m.substring(m.indexOf(' ') + 1) : null;
		}
	}
}
